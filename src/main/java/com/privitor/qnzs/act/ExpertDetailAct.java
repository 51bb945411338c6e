/*
 * Profile screen for the user whose id arrives in the "userID" extra, with a tabbed pager of list
 * fragments under the header. setViewPagerAdapter builds three fragments, of types "1", "2" and
 * "3", when that id equals the logged-in uID; otherwise it builds two. Every fragment gets the
 * shared handler. Posting a UserDetailBean to the handler fills the counts, alias, description and
 * avatar through update. Tab header clicks and pager swipes both go through tagChange, which
 * highlights the tab, moves the pager and records curType. The title bar button opens the question
 * form with this user as invitee.
 */
package com.privitor.qnzs.act;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.privitor.qnzs.MyApplication;
import com.privitor.qnzs.R;
import com.privitor.qnzs.entity.UserDetailBean;
import com.privitor.qnzs.fragment.ExpertDetailListFragment;
import com.privitor.qnzs.posttex.QuizActivity_first;
import com.privitor.qnzs.view.CircleImageView;
import com.privitor.qnzs.view.TittleBarView;

import java.util.ArrayList;
import java.util.List;

public class ExpertDetailAct extends BaseAct implements View.OnClickListener {
	private static final String TAG = "ExpertDetailAct";
	private ViewPager pager;
	private LinearLayout tabs;
	private DetailPagerAdapter adapter;
	private RelativeLayout ques_layout, ask_layout, invite_layout;
	private TextView ques_num, ask_num, invite_num, ques_tittle, ask_tittle, invite_tittle;
	private View line_1px_ques, line_1px_ask, line_1px_invite;
	public static final int TYPE_QUES = 1, TYPE_ASK = 2, TYPE_INV = 3;
	private TextView nick_expert, content_expert, num_expert;
	private CircleImageView head_expert;
	private String userID;
	/**
	 * Holds "1", "2" or "3" for tab positions 0, 1 and 2, the same strings passed to the
	 * fragments. tagChange keeps it in step.
	 */
	private String curType = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_expert_detail);
		initialView();
	}

	public void initialView() {
		Intent intent = getIntent();
		userID = intent.getExtras().getString("userID");

		// This button is the only title bar click routed to this activity's onClick.
		new TittleBarView(this).setBtn_BackOnClickListener(null).setBtn_SubmitText(getString(R.string.ask_to_him)).setBtn_SubmitOnClickListener(this);

		pager = (ViewPager) this.findViewById(R.id.pager);
		// Swiping pages calls tagChange, so the tab highlight follows the pager as well as the
		// header clicks.
		pager.addOnPageChangeListener(change);

		tabs = (LinearLayout) this.findViewById(R.id.tabs);

		ques_layout = (RelativeLayout) this.findViewById(R.id.ques_layout);
		ques_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Positions 0, 1 and 2 match the order in which setViewPagerAdapter adds the
				// fragments.
				tagChange(0);
			}
		});
		ask_layout = (RelativeLayout) this.findViewById(R.id.ask_layout);
		ask_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				tagChange(1);
			}
		});
		invite_layout = (RelativeLayout) this.findViewById(R.id.invite_layout);
		invite_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				tagChange(2);
			}
		});

		ques_num = (TextView) this.findViewById(R.id.ques_num);
		ask_num = (TextView) this.findViewById(R.id.ask_num);
		invite_num = (TextView) this.findViewById(R.id.invite_num);

		invite_tittle = (TextView) this.findViewById(R.id.invite_tittle);
		ques_tittle = (TextView) this.findViewById(R.id.ques_tittle);
		ask_tittle = (TextView) this.findViewById(R.id.ask_tittle);

		line_1px_ques = this.findViewById(R.id.line_1px_ques);
		line_1px_ask = this.findViewById(R.id.line_1px_ask);
		line_1px_invite = this.findViewById(R.id.line_1px_invite);

		head_expert = (CircleImageView) this.findViewById(R.id.head_expert);
		nick_expert = (TextView) this.findViewById(R.id.nick_expert);
		content_expert = (TextView) this.findViewById(R.id.content_expert);
		num_expert = (TextView) this.findViewById(R.id.num_expert);
		// Runs after every header view is found, because setViewPagerAdapter writes the tab titles
		// into them.
		setViewPagerAdapter(0);
	}

	private void setViewPagerAdapter(int total) {
		List<String> tabStrings = new ArrayList<String>();
		List<ExpertDetailListFragment> fragments = new ArrayList<ExpertDetailListFragment>();
		// A null uID, for example when not logged in, is treated as viewing someone else's
		// profile.
		if (MyApplication.uID != null && MyApplication.uID.equals(userID)) {
			// Each fragment receives the handler, so it can post the UserDetailBean that fills the
			// header.
			ExpertDetailListFragment fragment1 = new ExpertDetailListFragment(handler, userID, "1");
			ExpertDetailListFragment fragment2 = new ExpertDetailListFragment(handler, userID, "2");
			ExpertDetailListFragment fragment3 = new ExpertDetailListFragment(handler, userID, "3");
			fragments.add(fragment1);
			fragments.add(fragment2);
			fragments.add(fragment3);

			tabStrings.add(getString(R.string.M_ques));
			tabStrings.add(getString(R.string.M_ask));
			tabStrings.add(getString(R.string.INV_ask));

			ques_tittle.setText(tabStrings.get(0));
			ask_tittle.setText(tabStrings.get(1));
			invite_tittle.setText(tabStrings.get(2));
			// The invite tab is shown only on one's own profile. Otherwise its visibility is left
			// as the layout sets it.
			invite_layout.setVisibility(View.VISIBLE);
		} else {
			ExpertDetailListFragment fragment1 = new ExpertDetailListFragment(handler, userID, "1");
			ExpertDetailListFragment fragment2 = new ExpertDetailListFragment(handler, userID, "2");
			fragments.add(fragment1);
			fragments.add(fragment2);

			// Other users' profiles use the T_ titles and a two-page adapter, so the pager has no
			// position 2.
			tabStrings.add(getString(R.string.T_ques));
			tabStrings.add(getString(R.string.T_ask));
			ques_tittle.setText(tabStrings.get(0));
			ask_tittle.setText(tabStrings.get(1));

		}
		adapter = new DetailPagerAdapter(getSupportFragmentManager(), fragments);
		pager.setAdapter(adapter);
		// Opens on the first page. The tab highlight comes from the layout until the first page
		// change or tab click.
		pager.setCurrentItem(0);
	}

	/**
	 * Created in a field initializer on the main thread, so update runs on the UI thread. A
	 * message whose obj is not a UserDetailBean is ignored.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg.obj instanceof UserDetailBean) {
				update((UserDetailBean) msg.obj);
			}
		}
	};

	private ViewPager.OnPageChangeListener change = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// tagChange then calls setCurrentItem with the page that is already selected.
			tagChange(arg0);
		}
	};

	/**
	 * Positions other than 0, 1 and 2 do nothing. Each case restyles the headers first, then moves
	 * the pager, then stores curType.
	 */
	public void tagChange(int pos) {
		switch (pos) {
		case 0:
			view_ques();
			pager.setCurrentItem(pos);
			curType = "1";
			break;
		case 1:
			view_ask();
			pager.setCurrentItem(pos);
			curType = "2";
			break;
		case 2:
			view_inv();
			pager.setCurrentItem(pos);
			curType = "3";
			break;
		}
	}

	/**
	 * Exactly one underline is visible at a time. The selected title is black and the other two
	 * are gray; view_ask and view_inv follow the same pattern.
	 */
	public void view_ques() {
		line_1px_ques.setVisibility(View.VISIBLE);
		line_1px_ask.setVisibility(View.GONE);
		line_1px_invite.setVisibility(View.GONE);

		ques_tittle.setTextColor(getResources().getColor(R.color.title_expert_black));
		ask_tittle.setTextColor(getResources().getColor(R.color.title_expert_gray));
		invite_tittle.setTextColor(getResources().getColor(R.color.title_expert_gray));
	}

	public void view_ask() {
		line_1px_ques.setVisibility(View.GONE);
		line_1px_ask.setVisibility(View.VISIBLE);
		line_1px_invite.setVisibility(View.GONE);

		ques_tittle.setTextColor(getResources().getColor(R.color.title_expert_gray));
		ask_tittle.setTextColor(getResources().getColor(R.color.title_expert_black));
		invite_tittle.setTextColor(getResources().getColor(R.color.title_expert_gray));
	}

	public void view_inv() {
		line_1px_ques.setVisibility(View.GONE);
		line_1px_ask.setVisibility(View.GONE);
		line_1px_invite.setVisibility(View.VISIBLE);

		ques_tittle.setTextColor(getResources().getColor(R.color.title_expert_gray));
		ask_tittle.setTextColor(getResources().getColor(R.color.title_expert_gray));
		invite_tittle.setTextColor(getResources().getColor(R.color.title_expert_black));
	}

	/**
	 * 标题栏的"向他提问": 打开提问页面, 问题发布时邀请这位专家回答.
	 */
	@Override
	public void onClick(View view) {
		Intent intent = new Intent(this, QuizActivity_first.class);
		// A string type that the question form reads, along with inviteUID, to invite this user.
		intent.putExtra("type", "TYPE_ASK_TO_EXPERT_QUES");
		intent.putExtra("tittle", getString(R.string.ask_to_him));
		intent.putExtra("inviteUID", userID);
		startActivity(intent);
	}

	/**
	 * Empty values leave the previous text in place. The avatar is reloaded on every call, with
	 * ic_launcher as placeholder, on error and for an empty avatar.
	 */
	public void update(UserDetailBean user) {
		if (!TextUtils.isEmpty(user.questionTotal)) {
			ques_num.setText(user.questionTotal);
		}
		if (!TextUtils.isEmpty(user.answerTotal)) {
			ask_num.setText(user.answerTotal);
		}
		if (!TextUtils.isEmpty(user.invitedTotal)) {
			invite_num.setText(user.invitedTotal);
		}
		if (!TextUtils.isEmpty(user.getAlias())) {
			nick_expert.setText(user.getAlias());
		}
		if (!TextUtils.isEmpty(user.agreeTotal)) {
			num_expert.setText(user.agreeTotal);
		}
		if (!TextUtils.isEmpty(user.getDescription())) {
			content_expert.setText(user.getDescription());
		}
		Picasso.with(this).load(TextUtils.isEmpty(user.getAvatar()) ? null : user.getAvatar()).tag(this).error(R.drawable.ic_launcher).placeholder(R.drawable.ic_launcher).into(head_expert);

	}

	/**
	 * Serves the prebuilt fragments by position, and the page count equals the list size, either
	 * two or three. FragmentPagerAdapter asks getItem only for pages the FragmentManager does not
	 * already hold, so a rebuilt list is not seen for those pages.
	 */
	public class DetailPagerAdapter extends FragmentPagerAdapter {
		List<ExpertDetailListFragment> fragments;

		public DetailPagerAdapter(FragmentManager fm, List<ExpertDetailListFragment> fragmentsTemp) {
			super(fm);
			fragments = fragmentsTemp;
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}
}
