/*
 * Reuses the NewsNoticeFragment list and changes only two things: the address the list is loaded
 * from, and what a tapped conversation opens. A tap opens the chat screen with that person,
 * started with MyNewsAct.REFRESH_REQUEST_CODE so a result comes back.
 */
package com.privitor.qnzs.fragment;

import android.content.Intent;

import com.privitor.qnzs.act.ChatListAct;
import com.privitor.qnzs.act.MyNewsAct;
import com.privitor.qnzs.entity.topic.ChatListBean;
import com.privitor.qnzs.util.Const;

/**
 * 我的消息 - 私信: 和每个人的会话(alias 对方, uid 对方id, content 最后一条), 有未读的带红点。
 * 点一条打开和对方的私信(ChatListAct), 返回时刷新。
 */
public class NewsPrivateFragment extends NewsNoticeFragment {

	@Override
	protected String url() {
		return Const.PRIVATE_LIST_URL;
	}

	@Override
	protected void open(ChatListBean item) {
		Intent intent = new Intent(getActivity(), ChatListAct.class);
		intent.putExtra("nickname", item.alias);
		intent.putExtra("reciverID", item.uid);
		startActivityForResult(intent, MyNewsAct.REFRESH_REQUEST_CODE);
	}
}
