/*
 * Shows the navigation channels passed in by the caller as a tag cloud and reports the one the
 * user taps. onCreate turns each Channel into a NaviItem holding its id and name, and initViews
 * hands these items to NaviTagView. A tap on a new tag sends a local broadcast with the channel id
 * and name, then closes the screen, so listeners of that broadcast action receive the choice.
 */
package com.privitor.qnzs.act;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.privitor.app.R;
import com.privitor.qnzs.entity.CategoryBean;
import com.privitor.qnzs.util.LogUtil;

import java.util.ArrayList;

import me.next.tagview.NaviTagView;

public class MoreNaviAct extends BaseAct implements View.OnClickListener, NaviTagView.OnTagClickListener {

    private NaviTagView naviTagView;
    private ArrayList<CategoryBean.Channel> channelList;
    /**
     * Built in onCreate, in the same order as channelList, so a tag index from NaviTagView is also
     * an index into this list.
     */
    private ArrayList<NaviItem> navItems = new ArrayList<MoreNaviAct.NaviItem>();  
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 6) {
                
            }
        }
    };
    /**
     * -2 means nothing is selected; it can never equal a real tag index.
     */
    private int selectedIndex = -2;
    private String selectedName;

    private void initViews() {
        Button testButton = (Button) findViewById(R.id.test_btn);
        testButton.setOnClickListener(this);
        ImageButton imgBtn = (ImageButton) findViewById(R.id.img_button);
        imgBtn.setOnClickListener(this);

        naviTagView = (NaviTagView) findViewById(R.id.tagCloud);
        naviTagView.setOnTagClickListener(this);
        // Tags are set only when there is at least one item.
        if (!navItems.isEmpty()) {
            naviTagView.setTags(navItems);
        }
    }

    @Override
    public void onTagClick(int index) {
        // Tapping the selected tag again clears the selection and keeps the screen open.
        if (selectedIndex == index) {
            selectedIndex = -2;
            selectedName = "";
        } else {
            selectedIndex = index;
            int selectedId = navItems.get(index).id;
            String selected_name = navItems.get(index).name;
            // 发送本地广播，通知所选的导航项
            Intent intent = new Intent("com.privitor.qnzs.youth_select_navi");
            intent.putExtra("c_id", selectedId);
            intent.putExtra("c_name", selected_name);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            
            // The screen closes right after broadcasting, so each visit reports at most one
            // choice.
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View v) {

        // Only img_button closes the screen; clicks on test_btn reach this method and do nothing.
        switch (v.getId()) {
        
            case R.id.img_button:
                finish();
                break;
          }
    }
    
   
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_navi);
        
        Intent intent = getIntent();
        // The caller must pass a non-empty channelList extra; reading element 0 for the log throws
        // on an empty list.
        channelList = (ArrayList<CategoryBean.Channel>) intent.getExtras().get("channelList");
        LogUtil.log(logTag,channelList.get(0).c_name + "// " +channelList.get(0).c_name.length());
        for (int i = 0; i < channelList.size(); i++) {
            int v = channelList.get(i).c_id;
            String tag_name = channelList.get(i).c_name;
            NaviItem item = new NaviItem(v, tag_name);
            navItems.add(item);
        }
        LogUtil.log(logTag,channelList.toString());
        initViews();
    }

    /**
     * Pairs a channel id with its display name for the tag cloud; selected is always false when an
     * item is built.
     */
    public class NaviItem {
        public int id;
        public boolean selected = false;
        public String name = "";
        
        public NaviItem(int i, String n) {
            this.id = i;
            this.selected = false;
            this.name = n;
        }
    }
}
