/*
 * Shows a user profile header with three counts and three tabs, each tab a list page in a
 * ViewPager. Tapping a tab layout and swiping the pager both end in tagChange, which moves the
 * underline, recolours the titles, selects the page and records the matching type string. The
 * three pages are created once in onCreateView with the shared handler and MyApplication.uID, and
 * any UserDetailBean that reaches the handler is drawn into the header by update. The title bar's
 * right image opens the profile edit screen.
 */
package com.privitor.qnzs.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.privitor.qnzs.MyApplication;
import com.privitor.qnzs.R;
import com.privitor.qnzs.act.InfoEdtAct;
import com.privitor.qnzs.entity.UserDetailBean;
import com.privitor.qnzs.view.CircleImageView;
import com.privitor.qnzs.account.LoginActivity;
import com.privitor.qnzs.view.TittleBarView;

import java.util.ArrayList;
import java.util.List;

public class PersonFragment extends Fragment implements  View.OnClickListener {


	private RelativeLayout ques_layout,ask_layout,invite_layout;
	private DetailPagerAdapter adapter;
	private TextView ques_num,ques_tittle,ask_num,ask_tittle,invite_num,invite_tittle;
	private TextView nick_expert,content_expert,num_expert,tag_expert;
	private ViewPager pager;
	private CircleImageView head_expert;
	private LinearLayout tabs;
	private String userID;
	private static final String TAG = "PersonFragment";
	private View line_1px_ques,line_1px_ask,line_1px_invite;
	private View view;
	private Context context;
	/**
	 * Type string of the selected tab, "1" to "3", matching the type each page is built with for
	 * positions 0 to 2.
	 */
	private String curType = "1";

	@Override
	public View onCreateView( LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
		view =  inflater.inflate(R.layout.activity_expert_detail, null);
		 pager = (ViewPager) view.findViewById(R.id.pager);
		// Swipes go through tagChange too, so the tab underline and colours follow the page shown.
		pager.addOnPageChangeListener(change);
		 tabs = (LinearLayout) view.findViewById(R.id.tabs);
		ques_layout = (RelativeLayout) view.findViewById(R.id.ques_layout);
		ques_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick( View v) {
				tagChange(0);

			}
		});
		ask_layout = (RelativeLayout) view.findViewById(R.id.ask_layout);
		ask_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick( View v) {
				tagChange(1);

			}
		});
		invite_layout = (RelativeLayout) view.findViewById(R.id.invite_layout);
		invite_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick( View v) {
				tagChange(2);
			}
		});

	  	ques_num = (TextView) view.findViewById(R.id.ques_num);
		ask_num = (TextView) view.findViewById(R.id.ask_num);
		invite_num = (TextView) view.findViewById(R.id.invite_num);
		invite_tittle = (TextView) view.findViewById(R.id.invite_tittle);
		ques_tittle = (TextView) view.findViewById(R.id.ques_tittle);
		ask_tittle = (TextView) view.findViewById(R.id.ask_tittle);
			line_1px_ques = view.findViewById(R.id.line_1px_ques);
		line_1px_ask = view.findViewById(R.id.line_1px_ask);
		line_1px_invite = view.findViewById(R.id.line_1px_invite);
		head_expert = (CircleImageView) view.findViewById(R.id.head_expert);
		nick_expert = (TextView) view.findViewById(R.id.nick_expert);
		content_expert = (TextView) view.findViewById(R.id.content_expert);
		num_expert = (TextView) view.findViewById(R.id.num_expert);
		tag_expert = (TextView) view.findViewById(R.id.tag_expert);
		new TittleBarView(view, getActivity()).setBtn_RightImgrOnClickListener(this);
		// Must run after all views above are found, because it writes the tab titles and shows
		// invite_layout.
		setViewPagerAdapter(0);
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void loadData() {
	}



	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	public void checkLogin(  ){
		if (MyApplication.isLogin){
			final Intent intent = new Intent(getActivity(), LoginActivity.class);
			startActivity(intent);
		}


	}


	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onAttach(Context context) {
		this.context = context;
		super.onAttach(context);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.img_rgt_one:
			Intent intent = new Intent(getActivity(), InfoEdtAct.class);
			startActivity(intent);
			break;
		}
	}


	public void initialView() {
		// The pages read MyApplication.uID when setViewPagerAdapter builds them, so this only
		// affects pages built after it runs.
		MyApplication.uID = userID;
	}






	private void setViewPagerAdapter(int curType) {
		List<String> tabStrings = new ArrayList<>();
		List<ExpertDetailListFragment> fragments = new ArrayList<>();
		// Each page gets the same handler, so a UserDetailBean sent by any of them updates this
		// header; the type strings "1", "2", "3" follow the tab order.
		ExpertDetailListFragment  fragment1 = new ExpertDetailListFragment(handler,MyApplication.uID,"1");
		ExpertDetailListFragment  fragment2 = new ExpertDetailListFragment(handler,MyApplication.uID,"2");
		ExpertDetailListFragment  fragment3 = new ExpertDetailListFragment(handler,MyApplication.uID,"3");

		fragments.add(fragment1);
		fragments.add(fragment2);
		fragments.add(fragment3);

			tabStrings.add(getString(R.string.M_ques));
			tabStrings.add(getString(R.string.M_ask));
			tabStrings.add(getString(R.string.INV_ask));
		ques_tittle.setText(tabStrings.get(0));
		ask_tittle.setText(tabStrings.get(1));
		invite_tittle.setText(tabStrings.get(2));

		invite_layout.setVisibility(View.VISIBLE);
		// The child fragment manager is used, so the pages are children of this fragment and go
		// with its view.
		adapter = new DetailPagerAdapter(getChildFragmentManager(), fragments);
		pager.setAdapter(adapter);
		pager.setCurrentItem(0);

	}
	/**
	 * Maps tab index 0, 1, 2 to the types "1", "2", "3"; any other index changes nothing.
	 */
	public void tagChange(int type) {
		switch (type) {
		case 0:
			view_ques();
			// Selecting the page already shown does not fire onPageSelected again, so the call
			// back from the page listener does not loop.
			pager.setCurrentItem(type);
			curType = "1" ;
			break;
		case 1:

			view_ask();
			pager.setCurrentItem(type);
			curType = "2" ;
			break;
		case 2:

			view_inv();
			pager.setCurrentItem(type);
			curType = "3" ;
			break;
		}
	}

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
	 * Each field is written only when its value is non-empty, so a partial bean keeps the earlier
	 * or layout text for the rest; counts arrive as strings and are shown as-is.
	 */
	public void update(UserDetailBean userDetailBean) {

		if (!TextUtils.isEmpty(userDetailBean.questionTotal)){
			ques_num.setText(userDetailBean.questionTotal);
		}
		if (!TextUtils.isEmpty(userDetailBean.answerTotal)){
			ask_num.setText(userDetailBean.answerTotal);
		}
		if (!TextUtils.isEmpty(userDetailBean.invitedTotal)){
			invite_num.setText(userDetailBean.invitedTotal);
		}
		if (!TextUtils.isEmpty(userDetailBean.getAlias())) {
			nick_expert.setText(userDetailBean.getAlias());// 专家姓名
		}
		if (!TextUtils.isEmpty(userDetailBean.agreeTotal)) {
			num_expert.setText(userDetailBean.agreeTotal);// 点赞数
		}

		if (!TextUtils.isEmpty(userDetailBean.getDescription())) {
			content_expert.setText(userDetailBean.getDescription());// 个人描述
		}

		if (!TextUtils.isEmpty(userDetailBean.getEducation())) {
			// The education tag is shown only when a value exists, and no later call hides it
			// again.
			tag_expert.setText(userDetailBean.getEducation());// 学历
			tag_expert.setVisibility(View.VISIBLE);
		}

		// An empty avatar string is passed as null rather than as an empty path; the launcher icon
		// is used while loading and on error, and the tag lets requests for this fragment be
		// grouped in Picasso.
		Picasso.with(getActivity())
				.load(TextUtils.isEmpty(userDetailBean.getAvatar()) ? null : userDetailBean.getAvatar())
				.tag(this)
				.error(R.drawable.ic_launcher)
				.placeholder(R.drawable.ic_launcher)
				.into(head_expert);

	}



	/**
	 * Returns the page list in the order given, so position 0 to 2 matches the tab index used by
	 * tagChange.
	 */
	public class DetailPagerAdapter extends FragmentPagerAdapter {

		List<ExpertDetailListFragment> fragments;

		public DetailPagerAdapter(FragmentManager fm, List<ExpertDetailListFragment> fragments) {
			super(fm);
			this.fragments = fragments;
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

	private ViewPager.OnPageChangeListener change = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			tagChange(position);
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

	};

	/**
	 * Built with no Looper, so it delivers on the thread that creates the fragment, which is where
	 * update's view changes must run; messages whose obj is not a UserDetailBean are ignored.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.obj instanceof UserDetailBean){
				UserDetailBean userDetailBean = (UserDetailBean) msg.obj;
				update(userDetailBean);
			}
		}
	};


}
