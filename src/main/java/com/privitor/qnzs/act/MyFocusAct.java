/*
 * Lists the users the current user follows, paged with pull-to-refresh and load-more, and lets the
 * user unfollow one after a confirmation dialog. onCreate builds the title bar, the list and
 * FocusAdapter, then schedules autoRefresh, which reaches onRefreshBegin and loadPage(1). loadPage
 * posts the page number and user id; a reply with status "0" sets pageNo and page and appends its
 * results. A row's follow button stores the friend id in pendingFriendId and opens
 * showConfirmDialog; confirming calls unfollow with that id, and a status 0 reply reloads page 1
 * and toasts the server's message. The loading flag, set in onBefore and cleared in onAfter, keeps
 * page loads from overlapping.
 */
package com.privitor.qnzs.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bumptech.glide.Glide;
import com.privitor.app.R;
import com.privitor.qnzs.callback.ResultCallback;
import com.privitor.qnzs.dao.MessageDao;
import com.privitor.qnzs.entity.topic.HumanBean;
import com.privitor.qnzs.entity.topic.UserFocusDao;
import com.privitor.qnzs.net.RequestSigner;
import com.privitor.qnzs.util.Const;
import com.privitor.qnzs.util.LogUtil;
import com.privitor.qnzs.util.ToastUtils;
import com.privitor.qnzs.view.CircleTransform;
import com.privitor.qnzs.view.LoadingFooter;
import com.privitor.qnzs.view.TittleBarView;
import com.privitor.qnzs.view.XListView;
import com.zhy.http.okhttp.OkHttpUtils;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

public class MyFocusAct extends BaseAct implements DialogInterface.OnCancelListener, View.OnClickListener
        , AdapterView.OnItemClickListener, XListView.OnLoadMoreListener, PtrHandler {
    private PtrClassicFrameLayout ptrFrame;
    private XListView listView;
    /**
     * Stays 0 until the first reply with status "0" sets it to the loaded page.
     */
    private int pageNo;
    private boolean loading;
    /**
     * Last successful reply; loadMore reads its total and shows the end footer while it is null.
     */
    private UserFocusDao page;
    private ArrayList<HumanBean> focusList = new ArrayList<>();
    /**
     * Written by a row's follow button just before the dialog opens and read when the dialog is
     * confirmed; one field serves all rows, so the most recently tapped row is the one unfollowed.
     */
    String pendingFriendId;
    /**
     * holder is a single field that getView reassigns for each row it binds.
     */
    FocusAdapter adapter;FocusViewHolder holder;Activity activity = this;

    public void loadPage(final int i) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("pageNO", "" + i);
        map.put("userID", session.getUid());
        OkHttpUtils
                .postString()
                .content(new Gson().toJson(map))
                .url(Const.focusListUrl)
                .headers(RequestSigner.getInstance().buildHeaders("", map))
                .tag(this)
                .build()
                .execute(new ResultCallback<UserFocusDao>() {
                    @Override
                    public void onResponse(UserFocusDao object, int id) {
                        // Page 1 empties the list before the status check, so a refresh with a
                        // status other than "0" leaves the list empty.
                        if (i == 1) {
                            focusList.clear();
                            adapter.notifyDataSetChanged();
                        }
                        // status is compared as the string "0" here, while unfollow compares
                        // MessageDao's status with the int 0.
                        if (object.status.equals("0")) {
                            pageNo = i;
                            page = object;
                            appendPage(page);
                        }
                    }
                    @Override
                    public void onAfter(int id) {
                        loading = false;
                        LogUtil.log(logTag, "onAfter");
                        ptrFrame.refreshComplete();
                        listView.setFooterViewState(LoadingFooter.State.Idle);
                    }
                    @Override
                    public void onBefore(Request request, int id) {
                        // loading guards onRefreshBegin, checkCanDoRefresh and loadMore against
                        // starting a second page load.
                        loading = true;
                        LogUtil.log(logTag, "onStart");
                    }
                    // Errors only log; the list and pageNo stay as they were, and onAfter still
                    // resets loading and the footer.
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtil.log(logTag, "onError");
                        e.printStackTrace();
                    }
                });
    }

    /**
     * Returns without showing anything when the context is a finishing Activity; a context that is
     * not an Activity skips that check.
     */
    public void showConfirmDialog(Context context, String title, String message) {
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return;
            }
        }
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // pendingFriendId is read at click time, so the id unfollowed is the one
                        // stored when the row button was last tapped.
                        unfollow(pendingFriendId);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .create();
        // Touches outside the dialog do not dismiss it.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * When result is null nothing is added, but page is still stored, so its total still governs
     * loadMore.
     */
    public void appendPage(UserFocusDao page) {
        this.page = page;
        if (this.page.result != null) {
            focusList.addAll(page.result);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        if (!loading) {
            loadPage(1);
        }
    }

    /**
     * Does not read or set loading, so a page load can already be running; a status 0 reply
     * reloads page 1 instead of removing the row locally, and an error only logs.
     */
    public void unfollow(String friendId) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("friendID", friendId);
        map.put("userID", session.getUid());
        OkHttpUtils
                .postString()
                .content(new Gson().toJson(map))
                .url(Const.unfollowUrl)
                .headers(RequestSigner.getInstance().buildHeaders("", map))
                .tag(this)
                .build()
                .execute(new ResultCallback<MessageDao>() {
                    @Override
                    public void onResponse(MessageDao object, int id) {
                        if (object.status == 0) {
                            // Reloading page 1 clears the list when that reply arrives, so the
                            // rows match what the server now returns.
                            loadPage(1);
                            ToastUtils.showToastShort(getApplicationContext(), object.result);
                        }
                    }
                    @Override
                    public void onAfter(int id) {
                        LogUtil.log(logTag, "onAfter");
                    }
                    @Override
                    public void onBefore(Request request, int id) {
                        LogUtil.log(logTag, "onStart");
                    }
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtil.log(logTag, "onError");
                        e.printStackTrace();
                    }
                });
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header) && !loading;
    }

    @Override
    public void loadMore() {
        // With pageNo 2 and total 5 this asks for page 3; when pageNo has reached total, or no
        // reply has set page, the footer shows TheEnd.
        if (!loading && page != null && pageNo < page.total) {
            loadPage(pageNo + 1);
            listView.setFooterViewState(LoadingFooter.State.Loading);
        } else {
            listView.setFooterViewState(LoadingFooter.State.TheEnd);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_topic);
        TittleBarView bar = new TittleBarView(this);
        bar.setTxtTittleText(this.getString(R.string.myfocus)).setBtn_BackOnClickListener(null).setBtn_BackImg(R.drawable.back_up_white)
                .setTittleBarBgColor(getResources().getColor(R.color.tittle_blue))
                .setTxtTittleColor(getResources().getColor(R.color.white));
        ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.ptr_frame);
        ptrFrame.setPtrHandler(this);
        listView = (XListView) findViewById(R.id.listview);
        listView.setOnLoadMoreListener(this);
        adapter = new FocusAdapter(focusList);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);
        // loading is false at this point; the 100 ms post runs autoRefresh after onCreate returns,
        // which leads to onRefreshBegin and page 1.
        if (!loading) {
            ptrFrame.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ptrFrame.autoRefresh();
                }
            }, 100);
        }
    }

    /**
     * Reads focusList directly, the same list loadPage and appendPage change.
     */
    class FocusAdapter extends BaseAdapter {
        ArrayList<HumanBean> humans;

        public FocusAdapter(ArrayList<HumanBean> humans) {
            this.humans = humans;
        }

        @Override
        public int getCount() {
            return humans.size();
        }

        @Override
        public Object getItem(int position) {
            return humans.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0l;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // human is captured by both click listeners; they are set again on every bind, so a
            // recycled row always acts on its current item.
            final HumanBean human = humans.get(position);
            if (convertView == null) {
                holder = new FocusViewHolder();
                convertView = View.inflate(MyFocusAct.this, R.layout.list_item_focus, null);
                holder.nickText = (TextView) convertView.findViewById(R.id.txt_nick);
                holder.headImage = (ImageView) convertView.findViewById(R.id.img_head);
                holder.focusButton = (TextView) convertView.findViewById(R.id.btn_focus);
                convertView.setTag(holder);
            } else {
                holder = (FocusViewHolder) convertView.getTag();
            }
            holder.nickText.setText(human.nickname);
            // Every row is a followed user, so the button always shows the same fixed label.
            holder.focusButton.setText("已关注");
            // Avatar is loaded with a circular crop and a default placeholder image
            Glide.with(activity).load(human.avatar)
                    .placeholder(R.drawable.header_personal)
                    .transform(new CircleTransform(activity))
                    .error(R.drawable.header_personal)
                    .into(holder.headImage);
            // The avatar tap sends the friend's friendID as the "userID" extra to ExpertDetailAct.
            holder.headImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent i = new Intent(activity, ExpertDetailAct.class);
                    i.putExtra("userID", human.friendID);
                    activity.startActivity(i);

                }
            });
            holder.focusButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The id must be stored before the dialog opens because the confirm button
                    // only reads pendingFriendId.
                    pendingFriendId = human.friendID;
                    showConfirmDialog(MyFocusAct.this, getString(R.string.operate),
                            getString(R.string.cancelFocus));

                }
            });

            return convertView;
        }
    }

    /**
     * Holds the row's views, tagged on the row when it is first inflated, so recycled rows skip
     * findViewById.
     */
    class FocusViewHolder {
        ImageView headImage;
        TextView nickText, focusButton;
    }
}
