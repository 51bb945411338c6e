/*
 * Shows the photos passed in the launching intent as a swipeable gallery with one fragment per
 * photo, and can hand back the index of the photo on screen. onCreate reads the photo list and the
 * start index from the intent and builds PhotoPagerAdapter over pictureList. It also wires a
 * page-change listener that keeps the "n/total" counter and currentPosition in step with swipes.
 * finishWithResult returns currentPosition to the caller under "index", while the back button just
 * finishes.
 */
package com.privitor.qnzs.photowall;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.privitor.app.R;
import com.privitor.qnzs.MyApplication;
import com.privitor.qnzs.Session;
import com.privitor.qnzs.entity.PhotoBean;
import com.privitor.qnzs.entity.PhotoListBean;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;

public class ImagePagerActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Index of the photo in view. It is seeded from "image_index", updated by onPageSelected and
     * returned by finishWithResult.
     */
    int currentPosition = 0;

    int pageType;
    private String userId;


    /**
     * Returns RESULT_OK with the last selected index so the caller can act on that photo. For
     * example, after swiping from index 0 to index 2 the "index" extra is 2.
     */
    public void finishWithResult(){
        Intent intent = new Intent();
        intent.putExtra("index",currentPosition);
        setResult(RESULT_OK,intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        // Only the back and delete buttons act here. The delete button removes nothing itself; it
        // closes the gallery and reports the current index.
        switch (v.getId()){
            case R.id.imgbtn_left:
                finish();
                break;
            case R.id.imgbtn_del:
                finishWithResult();
                break;


        }
    }

    private HackyViewPager viewPager;
    private int currentIndex;
    private TextView indicatorView;
    private PhotoPagerAdapter pagerAdapter;

    private ArrayList<PhotoBean> pictureList = new ArrayList<PhotoBean>();
    private PhotoListBean photoListBean = new PhotoListBean();

    ImageButton rightButton;

    ImageButton leftButton;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_detail_pager);

        pageType = getIntent().getIntExtra("type",0);
        userId = getIntent().getStringExtra("userId");
        rightButton = (ImageButton) findViewById(R.id.imgbtn_right);
        rightButton.setOnClickListener(this);

        deleteButton = (ImageButton) findViewById(R.id.imgbtn_del);
        deleteButton.setOnClickListener(this);
        leftButton = (ImageButton) findViewById(R.id.imgbtn_left);
        leftButton.setOnClickListener(this);


        currentPageText = (TextView) findViewById(R.id.tv_title_current);
        totalPageText = (TextView) findViewById(R.id.tv_title_totle);

        rightTextButton = (TextView) findViewById(R.id.tv_rightbtn);
        rightTextButton.setOnClickListener(this);

        // The delete button is visible only when a user is logged in, the photos' owner id equals
        // the session uid and the type is not 201. In every other case it is INVISIBLE, so it
        // keeps its place in the title bar.
        if (Session.get(MyApplication.getMyApplication()).isLogin()){
            if (userId.equals(Session.get(this).getUid()) && pageType !=201){
                deleteButton.setVisibility(View.VISIBLE);
            }else {
                deleteButton.setVisibility(View.INVISIBLE);
            }
        }else {
            deleteButton.setVisibility(View.INVISIBLE);
        }

        // Type 200 removes the right icon button from the layout. Any other type shows the right
        // text button instead.
        if (pageType == 200){
            rightButton.setVisibility(View.GONE);
        }else {
            rightTextButton.setVisibility(View.VISIBLE);
        }

        currentIndex = getIntent().getIntExtra("image_index", 0);
        currentPosition = currentIndex;
        // The photos are copied out of the serialized PhotoListBean into pictureList, and the
        // adapter reads that same ArrayList.
        photoListBean = (PhotoListBean) getIntent().getSerializableExtra(
                "image_urls");
        pictureList.addAll(photoListBean.list);


        viewPager = (HackyViewPager) findViewById(R.id.pager);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager(), pictureList);
        viewPager.setAdapter(pagerAdapter);


        indicatorView = (TextView) findViewById(R.id.indicator);

        // The counter is 1-based. With five photos it starts as "1" and "/5", and onPageSelected(i) shows i + 1
        // when it gets index i.
        currentPageText.setText("1");
        totalPageText.setText("/"+viewPager.getAdapter().getCount());

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageSelected(int i) {
                currentPageText.setText(""+(i+1));
                totalPageText.setText("/"+viewPager.getAdapter().getCount());
                currentPosition = i;
            }
        });
        // A position saved by onSaveInstanceState wins over the intent's start index, so a
        // recreated activity reopens on the photo that was last visible.
        if (savedInstanceState != null) {
            currentIndex = savedInstanceState.getInt(STATE_POSITION);
        }

        viewPager.setCurrentItem(currentIndex);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the OkHttp requests tagged with this activity, so their callbacks do not run
        // after it is destroyed.
        OkHttpUtils.getInstance().cancelTag(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the visible page under STATE_POSITION for onCreate to restore.
        outState.putInt(STATE_POSITION, viewPager.getCurrentItem());
    }

    /**
     * FragmentStatePagerAdapter keeps only the fragments near the visible page and saves the state
     * of the others, which keeps a long gallery from holding every image at once.
     */
    private class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        public ArrayList<PhotoBean> photos;

        public PhotoPagerAdapter(FragmentManager fm, ArrayList<PhotoBean> photos) {
            super(fm);
            this.photos = photos;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page is a new PhotoFragment built from the picfilename of the photo at that
            // position.
            return PhotoFragment.newInstance(photos.get(position).picfilename);
        }

        @Override
        public int getCount() {
            // A null list counts as zero pages.
            return photos == null ? 0 : photos.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }
    }

    private static final String STATE_POSITION = "STATE_POSITION";


    private TextView currentPageText,totalPageText;
    private TextView rightTextButton;

    private ImageButton deleteButton;
}
