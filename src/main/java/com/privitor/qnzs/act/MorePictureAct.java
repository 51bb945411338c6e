/*
 * Shows a news photo album as swipeable pages with a title, description and position counter, plus
 * like and share buttons. onCreate reads the picture list and article data from the Intent, then
 * initViews builds one ImageView per picture, which PictureAdapter adds to the ViewPager and fills
 * through Glide. Each page change updates the captions through showPicInfo. The like button posts
 * a signed vote request. The share button opens ShareHelper, whose callback shares the article
 * link or a shrunken thumbnail image.
 */
package com.privitor.qnzs.act;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.privitor.qnzs.MyApplication;
import com.privitor.app.R;
import com.privitor.qnzs.Session;
import com.privitor.qnzs.callback.ResultCallback;
import com.privitor.qnzs.entity.ContentBean;
import com.privitor.qnzs.entity.VoteBean;
import com.privitor.qnzs.net.RequestSigner;
import com.privitor.qnzs.util.Const;
import com.privitor.qnzs.util.LogUtil;
import com.privitor.qnzs.util.ShareHelper;
import com.privitor.qnzs.util.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

/**
 * @Description: 图集新闻页面
 */
public class MorePictureAct extends BaseAct implements
    ViewPager.OnPageChangeListener, View.OnClickListener, ShareHelper.ShareListener {
    private ImageButton backButton;
    private ImageView likeButton, shareButton;
    private TextView titleView, numView, descView, sumView;
    private ViewPager viewPager;
    private PictureAdapter pagerAdapter;
    private ArrayList<ContentBean.Pic_info> picList;
    /**
     * One view per picture, made up front in initViews; the adapter adds and removes these same
     * views, so position i always shows picture i.
     */
    private ImageView[] imageViews;
    private String userId;
    private String indexId;
    private String title;
    private ShareHelper shareHelper;
    private String indexUrl;
    private String thumbnail;
    
    /**
     * 提供（上）当前新闻图片数量及介绍
     * 
     * @param i : 图片序号
     */
    private void showPicInfo(int i) {
        // numView shows a 1-based position, so page index 0 reads "1" beside the "/N" total in
        // sumView.
        titleView.setText(picList.get(i).pic_title);
        numView.setText((i + 1) + "");
        descView.setText(picList.get(i).pic_desc);
    }

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.back_btn);
        likeButton = (ImageView) findViewById(R.id.like_btn);
        shareButton = (ImageView) findViewById(R.id.share_btn);
        backButton.setOnClickListener(this);
        likeButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // Sized from picList, which must already be read from the Intent before initViews runs.
        imageViews = new ImageView[picList.size()];
        for (int i = 0; i < imageViews.length; i++) {
            ImageView imageView = new ImageView(this);
            imageViews[i] = imageView;
        }
        pagerAdapter = new PictureAdapter();
        viewPager.setAdapter(pagerAdapter); 
        viewPager.addOnPageChangeListener(this);
        // The captions below are filled for picture 0 by hand, so the album must hold at least one
        // picture.
        viewPager.setCurrentItem(0);
      
        titleView = (TextView) findViewById(R.id.title);
        numView = (TextView) findViewById(R.id.num);
        sumView = (TextView) findViewById(R.id.sum);
        descView = (TextView) findViewById(R.id.pic_descp);
        titleView.setText(picList.get(0).pic_title);
        numView.setText("1");
        // With 8 pictures on the first page, the counter reads "1" and "/8".
        sumView.setText("/" + picList.size());
        descView.setText(picList.get(0).pic_desc);
    }
    
    /**
     * 提交点赞信息
     */
    private void likePicture() {
        // The vote is sent for the article indexId by the logged-in user read from Session in
        // onCreate.
        HashMap<Object, Object> map = new HashMap<Object, Object>();
        map.put("indexId", indexId);
        map.put("userID", userId);
        LogUtil.log(logTag,"loadData()");
        OkHttpUtils.postString().content(new Gson().toJson(map)).url(Const.VOTE_URL)
                .headers(RequestSigner.getInstance().buildHeaders("", map)).tag(this)
                .build().execute(new ResultCallback<VoteBean>(){
                    @Override
                    public void onBefore(Request request,int id){
                        LogUtil.log(logTag, "onStart");
                    }

                    @Override
                    public void onAfter(int id){
                        LogUtil.log(logTag, "onAfter");
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }
                    @Override
                    public void onResponse(VoteBean response, int id) {
                        handleResult(response, id);
                    }
                    
                    public void handleResult(VoteBean response, int id){
                        LogUtil.log(logTag, "onResponse()");
                        // Only status 0 shows a toast, with the vote count from the reply, such as
                        // "12个点赞".
                        if (response.getStatus() == 0) {
                            String votes = response.getResult().votes;
                            ToastUtils.showToastLong(MorePictureAct.this, votes + "个点赞");
                            }
                    }
                });
    }
    
    /**
     * 压缩Bitmap使其大小尽可能保持在32KB左右，并返回
     * 
     * @param bm
     * @return
     */
    protected Bitmap compressBitmap(Bitmap bm) {
        // Returns the bitmap unchanged if its JPEG at quality 100 fits in 32 KB; otherwise it
        // returns a bitmap decoded from a smaller JPEG of at most 32 KB.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        if (baos.toByteArray().length > 32 * 1024) { // 如果100%的质量已经大于32KB，那就进行比例压缩
            bm.compress(Bitmap.CompressFormat.JPEG, 85, baos);
            // ratio is 32 KB divided by the number of bytes now in the buffer, so it is below 1
            // whenever this branch runs.
            float ratio = (float)(32 * 1024) / baos.toByteArray().length;

            // Scaling width and height by the square root of ratio scales the pixel count by
            // ratio: with ratio 0.25, sx is 0.5, and a 1000x800 image becomes 500x400, a quarter
            // of the pixels.
            float sx = (float)Math.sqrt(ratio);
            Matrix matrix = new Matrix();
            matrix.setScale(sx, sx);
            Bitmap bm2 = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
            baos.reset();
            bm2.compress(Bitmap.CompressFormat.JPEG, 85, baos);

            // Each pass shrinks both sides to 90%, about 81% of the pixels, and encodes again at
            // quality 85 until the JPEG fits in 32 KB.
            while (baos.toByteArray().length > 32 * 1024) {
                System.out.println(baos.toByteArray().length);
                matrix.setScale(0.9f, 0.9f);
                bm2 = Bitmap.createBitmap(bm2, 0, 0, bm2.getWidth(), bm2.getHeight(), matrix, true);
                baos.reset();
                bm2.compress(Bitmap.CompressFormat.JPEG, 85, baos);
            }
            // The result is decoded from the final JPEG bytes, so it shows the compression at
            // quality 85 as well as the smaller size.
            bm = BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.size());
        }
        return bm;
    }
    
    /**
     * Serves the prebuilt imageViews; the number of pages is the size of picList.
     */
    public class PictureAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView(imageViews[position]);
        }

        @Override
        public int getCount() {//根据ViewPager的item数量
            return picList.size();
        }
        
        @Override
        //判断VIew是否是由对象生成的
        public boolean isViewFromObject(View arg0, Object arg1) {
            // The object returned by instantiateItem is the page view itself, so both are compared
            // by identity.
            return arg0 == arg1;
        }
        
        @Override   
        public Object instantiateItem(ViewGroup container, int position) {
            ((ViewPager) container).addView(imageViews[position], 0);
            // Glide loads the picture asynchronously into the view that has just been added, so a
            // page may appear before its image arrives.
            Glide.with(MorePictureAct.this).
                load(picList.get(position).pic_path).into(imageViews[position]);

            return imageViews[position];
        }

    }

    @Override
    public void onPageScrollStateChanged(int arg0) { 
        
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
      
    }

    @Override
    public void onPageSelected(int position) {
        showPicInfo(position);
    }
    
    @Override
    public void onShareSelected(int type) {
        if(indexUrl == "") {
            indexUrl = thumbnail;
        }
        // Type 0 shares an image, types 1 and 2 share the web page with the flag true or false, 3
        // shares a feed post and 4 a link; all of them, and any other type, close the share panel.
        switch (type) {
            // 图片分享需要获取到分享图片
            case 0:
                // The thumbnail is fetched as a Bitmap first, so for this choice the panel closes
                // only after the download finishes and the bitmap has been compressed to about 32
                // KB.
                Glide.with(this).load(thumbnail).asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> transition) {
                        shareHelper.shareImage(title, thumbnail, compressBitmap(bitmap));
                        shareHelper.dismiss();
                    }
                });
                break;
            case 1:
                shareHelper.shareWebPage(true, title, indexUrl, thumbnail);
                shareHelper.dismiss();
                break;
            case 2:
                shareHelper.shareWebPage(false, title, indexUrl, thumbnail);
                shareHelper.dismiss();
                break;
            case 3:
                shareHelper.shareFeedWithIcon(title, "", indexUrl, thumbnail);
                shareHelper.dismiss();
                break;
            case 4:
                shareHelper.shareLinkWithIcon(title, "", indexUrl, thumbnail);
                shareHelper.dismiss();
                break;
            default:
                shareHelper.dismiss();
                break;
        }
    }

    @Override
    public void onMoreSelected(int type) {
        switch (type) {
            default:
                break;
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.like_btn:
                // The pressed icon is set before the request is sent and stays even if the vote
                // fails.
                likeButton.setImageDrawable(getResources().getDrawable(R.drawable.like_down));
                likePicture();  // 点赞信息提交服务器
                break;
            case R.id.share_btn:
                shareHelper.show();
                break;
            default:
                break;
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youth_more_pic);
       
        Bundle data = getIntent().getExtras(); 
        // The list_url extra must be a non-empty list of Pic_info, because initViews reads its
        // first element.
        picList = (ArrayList<ContentBean.Pic_info>) getIntent().getExtras().get("list_url");
        
        userId = Session.get(MyApplication.getMyApplication()).getUid();
        indexId = data.getString("indexId");
        title = data.getString("title");
        indexUrl = data.getString("indexUrl");
        LogUtil.log("MorePicture >>>", "(" + indexUrl + ")");
        thumbnail = data.getString("thumbnail");
        
        // ShareHelper is given savedInstanceState along with this activity, which receives the
        // share choices through onShareSelected.
        shareHelper = new ShareHelper(this, savedInstanceState);
        initViews();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the requests tagged with this activity stops a pending vote reply from
        // showing a toast after the screen is gone.
        OkHttpUtils.getInstance().cancelTag(this);
    }
    
}
