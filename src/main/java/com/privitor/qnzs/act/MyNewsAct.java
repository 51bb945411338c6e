/*
 * Hosts two tabs, notices and private messages, each backed by a fragment in a ViewPager and shown
 * with a custom tab view. onCreate registers a local receiver for the refresh_notify action,
 * builds the fragment list and links the TabLayout to the pager. It then gives every tab a
 * SelectedTextView from the adapter. A refresh_notify broadcast calls refresh on the notice
 * fragment. The receiver is removed in onDestroy, and finish plays the enter_left and exit_right
 * animations.
 */
package com.privitor.qnzs.act;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;

import com.privitor.app.R;
import com.privitor.qnzs.Session;
import com.privitor.qnzs.fragment.NewsNoticeFragment;
import com.privitor.qnzs.fragment.NewsPrivateFragment;
import com.privitor.qnzs.util.LogUtil;
import com.privitor.qnzs.widget.SelectedTextView;

import java.util.ArrayList;
import java.util.List;

/*
*我的消息界面
* */
public class MyNewsAct extends AppCompatActivity implements View.OnClickListener {
    /**
     * Log tag, taken from the runtime class's simple name.
     */
    String pageTag = this.getClass().getSimpleName();

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ImageButton backButton;

    /**
     * Obtained in onCreate with the application context.
     */
    Session messageManager;

    public static int REFRESH_REQUEST_CODE = 100;


    @Override
    public void finish() {
        super.finish();

        LogUtil.log(pageTag, "onfinish >>> ");
        // Called after super.finish, so these animations replace the default closing transition.
        overridePendingTransition(R.anim.enter_left, R.anim.exit_right);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back1:
                finish();
                break;
        }
    }


    //刷新界面
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter registers a single action, so broadcasts delivered here carry that action
            // string.
            if (intent != null) {
                String action = intent.getAction();
                switch (action) {
                    case "com.privitor.qnzs.refresh_notify":
                        refreshFirstFragment();
                        break;
                }
            }
        }
    };

    /**
     * Fragments in tab order: index 0 is the notice fragment and index 1 the private one. The list
     * is filled once in onCreate.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();


    private void refreshFirstFragment() {
        // Acts only once both fragments are in the list, which also guards the cast of index 0 to
        // NewsNoticeFragment.
        if (!fragments.isEmpty() && fragments.size() == 2) {
            ((NewsNoticeFragment) fragments.get(0)).refresh();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mynews);

        messageManager = Session.get(this.getApplicationContext());

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.privitor.qnzs.refresh_notify");
        // Local broadcasts stay inside this app's process. The registration is paired with
        // unregisterReceiver in onDestroy.
        LocalBroadcastManager.getInstance(MyNewsAct.this).registerReceiver(refreshReceiver, filter);

        List<String> mTitles = new ArrayList<>();
        // Titles are kept in the same order as the fragments, and createTabView reads them by
        // position.
        mTitles.add("通知");
        mTitles.add("私信");

        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        backButton = (ImageButton) findViewById(R.id.btn_back1);
        backButton.setOnClickListener(this);

        NewsNoticeFragment noticeFragment = new NewsNoticeFragment();
        NewsPrivateFragment privateFragment = new NewsPrivateFragment();

        fragments.add(noticeFragment);
        fragments.add(privateFragment);


        NewsPagerAdapter newsPagerAdapter = new NewsPagerAdapter(this, getSupportFragmentManager(), fragments, mTitles);
        viewPager.setAdapter(newsPagerAdapter);
        // setupWithViewPager creates one tab per adapter page, so the loop below finds two tabs.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // getPageTitle returns null, so the tab labels come only from these custom views.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            SelectedTextView sdv = (SelectedTextView) newsPagerAdapter.createTabView(i);
            tab.setCustomView(sdv);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
    }

    /**
     * Serves pages straight from the list the activity passes in. The titles are used only by
     * createTabView.
     */
    public class NewsPagerAdapter extends FragmentPagerAdapter {

        private Activity activity;
        private List<Fragment> fragments;
        private List<String> titles;

        public NewsPagerAdapter(Activity activity, FragmentManager fm, List<Fragment> fragments, List<String> titles) {
            super(fm);
            this.activity = activity;
            this.fragments = fragments;
            this.titles = titles;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }

        public View createTabView(int position) {
            // The text colour is a colour state list, so the label follows the tab's selected
            // state.
            SelectedTextView tab = new SelectedTextView(activity);
            tab.setTextColor(ContextCompat.getColorStateList(activity, R.color.tab_youth_textcolor_selector));
            tab.setGravity(Gravity.CENTER);
            tab.setText(titles.get(position));
            return tab;
        }
    }
}
