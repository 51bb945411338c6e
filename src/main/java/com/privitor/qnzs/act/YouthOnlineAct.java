/*
 * Shows a set of channel tabs, one ChannelFragment per channel, in a ViewPager under a
 * PagerSlidingTabStrip. fetchChannels posts the organisation id to the channel-list endpoint, and
 * setChannels stores the reply and posts a Handler message that builds the pager and binds the tab
 * strip to it. The "more columns" button goes through the same Handler to loadMoreChannels, which
 * asks for the extended list and opens MoreNaviAct with it. Local broadcasts can reload the
 * channels or jump to a channel's tab, and onDestroy unregisters them and cancels tagged requests.
 */
package com.privitor.qnzs.act;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.privitor.app.R;
import com.privitor.qnzs.MyApplication;
import com.privitor.qnzs.callback.ResultCallback;
import com.privitor.qnzs.fragment.ChannelFragment;
import com.privitor.qnzs.entity.CategoryBean;
import com.privitor.qnzs.net.RequestSigner;
import com.privitor.qnzs.util.Const;
import com.privitor.qnzs.util.LogUtil;
import com.privitor.qnzs.util.ToastUtils;
import com.privitor.qnzs.view.PagerSlidingTabStrip;
import com.privitor.qnzs.view.TabFragmentAdapter;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostStringBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 在线
 */
public class YouthOnlineAct extends BaseAct implements View.OnClickListener{
    private PagerSlidingTabStrip tabStrip;	//定义tabStrip
    private ViewPager viewPager;//定义viewPager

    /**
     * Shared by the fragments made in setupPager and the tab titles in
     * ChannelPagerAdapter.getPageTitle. It must be replaced before the pager is rebuilt so that
     * titles and pages stay in the same order.
     */
    private ArrayList<CategoryBean.Channel> channels = new ArrayList<CategoryBean.Channel>();
    private TabFragmentAdapter pagerAdapter;
    private Activity activity;
    private String tag = getClass().getSimpleName();

    /**
     * Request type for loadChannels that selects the extended list.
     */
    private final String showMoreAction = "showMore";
    /**
     * "com.privitor.qnzs.youth_navi_refresh" reloads the channels and returns to the first tab.
     * "com.privitor.qnzs.youth_select_navi" selects the tab of the channel whose id is its "c_id" extra.
     */
    private BroadcastReceiver receiver  = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equalsIgnoreCase("com.privitor.qnzs.youth_navi_refresh")){
                // The reload is asynchronous, so setCurrentItem(0) here acts on the current pager;
                // setupPager selects page 0 again once the new list arrives.
                loadChannels(null);
                viewPager.setCurrentItem(0);
            }else if(action.equalsIgnoreCase("com.privitor.qnzs.youth_select_navi")){
                // Every channel with a matching c_id selects its tab, so the last match wins. With
                // no match the pager stays where it is.
                int c_id = intent.getExtras().getInt("c_id");
                String c_name = intent.getExtras().getString("c_name");
                for (int i = 0; i < channels.size(); i++)
                    if (channels.get(i).c_id == c_id)
                        viewPager.setCurrentItem(i);
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_youth);
        activity = this;
        IntentFilter filter = new IntentFilter();
        // Both actions are handled by receiver; broadcasts must be sent through
        // LocalBroadcastManager to arrive.
        filter.addAction("com.privitor.qnzs.youth_select_navi");
        filter.addAction("com.privitor.qnzs.youth_navi_refresh");
        LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, filter);
        initViews();
    }

    private void loadChannels(String type) {
        // null fetches the normal list and showMoreAction fetches the extended one; any other
        // value does nothing. The type is compared with ==, so callers pass the field itself.
        if (type == null) {
            fetchChannels();
        } else if (type == showMoreAction) {
            loadMoreChannels();
        }
    }

    /**
     * Created in a field initializer on the main thread, so messages run there. Message 1 builds
     * the pager the first time, 2 requests the extended list, and 3 drops the old adapter and
     * rebuilds after a reload.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                setupPager();
                tabStrip.setViewPager(viewPager);
            } else if (msg.what == 2) {
                loadChannels(showMoreAction);
            } else if (msg.what == 3) {
                pagerAdapter = null;
                setupPager();
                tabStrip.setViewPager(viewPager);
            }
        }
    };

    private void setChannels(ArrayList<CategoryBean.Channel> channels) {
        // The first non-empty reply takes path 1 and later replies take path 3. An empty first
        // reply leaves channels empty, so the next reply still takes path 1. Example: 5 channels
        // at start build the pager through message 1; a refresh broadcast returning 6 rebuilds it
        // through message 3.
        if (this.channels.isEmpty()) {
            this.channels = channels;
            handler.sendEmptyMessage(1);
        } else {
            this.channels.clear();
            this.channels=channels;
            handler.sendEmptyMessage(3);
        }
    }

    private void initViews() {
        findViewById(R.id.btn_back).setOnClickListener(this);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tab_category);
        tabStrip.setStyle(tabStrip.defaultStyle).apply();
        findViewById(R.id.button_more_columns).setOnClickListener(this);
        viewPager = (ViewPager) findViewById(R.id.mViewPager);
        // Computed before loadChannels because setupPager uses it as the page margin; it is 4 dp
        // converted to pixels for the device density.
        tabPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                4, getResources().getDisplayMetrics());//设置边距
        loadChannels(null);
    }

    private void loadMoreChannels() {
        String orgId = MyApplication.getOrgID();
        // Falls back to a fixed organisation id when the application has none.
        if(TextUtils.isEmpty(orgId))
            orgId = "2661";
        Map<String, String> params = new HashMap<String, String>();
        params.put("orgID", orgId);//组织机构
        // This request differs from fetchChannels only in isShowMore, and its result never enters
        // the pager.
        params.put("isShowMore","showMore");
        PostStringBuilder postStringBuilder = OkHttpUtils.postString();
        String requestBody = new Gson().toJson(params);
        PostStringBuilder requestBuilder = postStringBuilder.content(requestBody).url(Const.CHANNEL_LIST);
        // The same params map forms the JSON body and the signed headers, so both are built from
        // it.
        Map<String, String> header = RequestSigner.getInstance().buildHeaders("", params);
        requestBuilder.headers(header).tag(this).build().execute(new ResultCallback<CategoryBean>() {
            @Override
            public void onResponse(CategoryBean response, int id) {
                if (response.getStatus() == 0) {
                    // The extended list goes straight to MoreNaviAct; the tabs here are unchanged.
                    openMoreNavi(response.result);
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                if (!isFinishing()) {
                    ToastUtils.showToastShort(activity, R.string.load_data_fail);
                }
            }
        });
    }

    /**
     * 从服务端获取栏目列表
     */
    private void fetchChannels() {
        String orgId = MyApplication.getOrgID();
        if(TextUtils.isEmpty(orgId))
            orgId = "2661";
        Map<String, String> params = new HashMap<String, String>();
        params.put("orgID", orgId);//组织机构
        // "0" asks for the normal list, as against "showMore" in loadMoreChannels.
        params.put("isShowMore","0");
        PostStringBuilder postStringBuilder = OkHttpUtils.postString();
        String requestBody = new Gson().toJson(params);
        PostStringBuilder requestBuilder = postStringBuilder.content(requestBody).url(Const.CHANNEL_LIST);
        Map<String, String> header = RequestSigner.getInstance().buildHeaders("", params);
        requestBuilder.headers(header).tag(this).build().execute(new ResultCallback<CategoryBean>() {
            @Override
            public void onResponse(CategoryBean response, int id) {
                if (response.getStatus() == 0) {
                    // Only status 0 updates the channels; any other status leaves the current tabs
                    // as they are and sends no message.
                    setChannels(response.result);
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                if (!isFinishing()) {// 页面关闭时取消的请求也会回调onError
                    ToastUtils.showToastShort(activity, R.string.load_data_fail);
                }
            }
        });
    }

    private void setupPager() {
        ArrayList<Fragment> mFragmentList = new ArrayList<>();//新建一个Fragment的数组，后面添加的时候需要这个容器
        LogUtil.log(tag, channels.toString());
        // One fragment per channel, in list order, each given its channel id.
        for (int i = 0; i < channels.size(); i++) {
            int channelId = channels.get(i).c_id;

            Fragment fragment = new ChannelFragment(channelId);//创建栏目内容展示Fragment
            mFragmentList.add(fragment);//添加新创建的Fragment对象
        }

        // A fresh adapter is built each time, so the pager drops the previous page set.
        pagerAdapter = new ChannelPagerAdapter(getSupportFragmentManager(), mFragmentList);//通过Fragment列表创建一个pageAdapter对象
        viewPager.setAdapter(pagerAdapter);//设置Adapter到ViewPager中

        viewPager.setPageMargin(tabPadding);                        // "页与页之间的间距"
        viewPager.setCurrentItem(0);//设置默认显示第一个
    }

    protected void openMoreNavi(ArrayList<CategoryBean.Channel> response) {
        Intent intent = new Intent(activity, MoreNaviAct.class);
        // The list is passed as a Serializable extra, so each Channel must be serializable for the
        // intent to be written.
        intent.putExtra("channelList", response);
        startActivity(intent);
    }


    class ChannelPagerAdapter extends TabFragmentAdapter {
        /**
         * Has the same size and order as channels after setupPager, which getCount and
         * getPageTitle depend on.
         */
        ArrayList<Fragment> fragments = new ArrayList<Fragment>();//所有Fragment的容器

        public ChannelPagerAdapter(FragmentManager supportFragmentManager, ArrayList<Fragment> fragments) {
            super(supportFragmentManager);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return super.isViewFromObject(view, object);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles come from the activity's channels list, not from the fragments.
            return channels.get(position).c_name;
        }
    }

    private int tabPadding;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.button_more_columns:
                // Goes through the Handler, which calls loadChannels with showMoreAction, rather
                // than starting the request here.
                handler.sendEmptyMessage(2);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver added in onCreate and cancels every request tagged with this
        // activity.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
        OkHttpUtils.getInstance().cancelTag(this);
    }
}
