/*
 * Wraps a title bar found under the tittle_bar_view id in an activity layout or a given parent
 * view. It holds a back button, title and tag texts, and a text submit button inside
 * right_txt_btn_layout. It also has two right image buttons in right_img_btn_layout and a "more"
 * button in right_img_more_layout. Each setter returns this for chaining. The submit and
 * right-image visibility setters act on the enclosing layouts, while back, title, tag and the two
 * images are toggled one by one.
 */
package com.privitor.qnzs.view;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privitor.qnzs.R;

/**
 * 头部标题栏
 *
 */

public class TittleBarView {
    /**
     * btn_submit is a plain TextView used as a text button, so its text and text colour can be
     * set.
     */
    private TextView txt_tittle,txt_tag, btn_submit;
    private ImageView img_rgt_one,img_rgt_two,img_rgt_more, btn_back;
	/**
	 * Containers whose visibility the setters toggle instead of that of the buttons inside them.
	 */
	private LinearLayout right_txt_btn_layout,right_img_btn_layout,right_img_more_layout;
    private View viewTitle;
    private Activity act;

    public TittleBarView(Activity context) {
        act = context;
        // All child views are looked up through tittle_bar_view, so the activity layout must
        // include it.
        viewTitle = context.findViewById(R.id.tittle_bar_view);
        img_rgt_one = (ImageView) viewTitle.findViewById(R.id.img_rgt_one);
        img_rgt_two = (ImageView) viewTitle.findViewById(R.id.img_rgt_two);
        img_rgt_more = (ImageView) viewTitle.findViewById(R.id.img_rgt_more);
        btn_back = (ImageView) viewTitle.findViewById(R.id.btn_back);
        btn_submit = (TextView) viewTitle.findViewById(R.id.btn_submit);
        txt_tittle = (TextView) viewTitle.findViewById(R.id.txt_tittle);
        txt_tag = (TextView) viewTitle.findViewById(R.id.txt_tag);
        right_txt_btn_layout = (LinearLayout) viewTitle.findViewById(R.id.right_txt_btn_layout);
        right_img_btn_layout = (LinearLayout) viewTitle.findViewById(R.id.right_img_btn_layout);
        right_img_more_layout = (LinearLayout) viewTitle.findViewById(R.id.right_img_more_layout);
    }

    /**
     * @param context 父布局
     */
    public TittleBarView(View context,Activity act) {
        this.act = act;
        viewTitle = context.findViewById(R.id.tittle_bar_view);
        img_rgt_one = (ImageView) viewTitle.findViewById(R.id.img_rgt_one);
        img_rgt_two = (ImageView) viewTitle.findViewById(R.id.img_rgt_two);
        img_rgt_more = (ImageView) viewTitle.findViewById(R.id.img_rgt_more);
        btn_back = (ImageView) viewTitle.findViewById(R.id.btn_back);
        btn_submit = (TextView) viewTitle.findViewById(R.id.btn_submit);
        txt_tittle = (TextView) viewTitle.findViewById(R.id.txt_tittle);
        txt_tag = (TextView) viewTitle.findViewById(R.id.txt_tag);
        right_txt_btn_layout = (LinearLayout) viewTitle.findViewById(R.id.right_txt_btn_layout);
        right_img_btn_layout = (LinearLayout) viewTitle.findViewById(R.id.right_img_btn_layout);
        right_img_more_layout = (LinearLayout) viewTitle.findViewById(R.id.right_img_more_layout);
    }
    /**
     * Ignores the argument and returns this unchanged.
     */
    public TittleBarView setViewHeight(int heigt) {
        return this;
    }

    public TittleBarView setBackVisiable(boolean flag) {
        if (flag) {
            btn_back.setVisibility(View.VISIBLE);
        } else {
            btn_back.setVisibility(View.GONE);
        }
        return this;
    }

    /**
     * Toggles right_txt_btn_layout, the same container as setRightTxtBtnVisiable, so the two calls
     * are interchangeable.
     */
    public TittleBarView setSubmitVisiable(boolean flag) {
        if (flag) {
        	right_txt_btn_layout.setVisibility(View.VISIBLE);
        } else {
        	right_txt_btn_layout.setVisibility(View.GONE);
        }
        return this;
    }
    
    public TittleBarView setRightImgBtnVisiable(boolean flag){
    	if (flag) {
    		right_img_btn_layout.setVisibility(View.VISIBLE);
    	} else {
    		right_img_btn_layout.setVisibility(View.GONE);
    	}
    	return this;
    }
    
    public TittleBarView setRight_Img_MoreVisiable(boolean flag){
    	if(flag){
    		right_img_more_layout.setVisibility(View.VISIBLE);
    	}else{
    		right_img_more_layout.setVisibility(View.GONE);
    	}
    	return this;
    }
    
    /**
     * 设置文字（编辑、保存）的布局是否可见
     */
    public TittleBarView setRightTxtBtnVisiable(boolean flag){
    	if (flag) {
    		right_txt_btn_layout.setVisibility(View.VISIBLE);
    	} else {
    		right_txt_btn_layout.setVisibility(View.GONE);
    	}
    	return this;
    }


    public TittleBarView setBtn_SubmitText(String str) {
        setSubmitVisiable(true);
        // Shows the submit container first; a null string is shown as empty text.
        btn_submit.setText(str == null ? "" : str);
        return this;
    }

    public TittleBarView setTxtTittleText(String str) {
        // Each title setter makes the title visible, so setting text or a background is enough to
        // show it.
        txt_tittle.setVisibility(View.VISIBLE);
        txt_tittle.setText(str);
        return this;
    }

    public TittleBarView setTxtTittleColor(int color) {
        txt_tittle.setTextColor(color);
        return this;
    }

    public TittleBarView setTittleBarBgColor(int color) {
        viewTitle.setBackgroundColor(color);
        return this;
    }

    public TittleBarView setBtn_SubmitTextColor(int color) {
        btn_submit.setTextColor(color);
        return this;
    }

    public TittleBarView setTxtTittleBg(int Res) {
        txt_tittle.setVisibility(View.VISIBLE);
        txt_tittle.setBackgroundResource(Res);
        return this;
    }

    public TittleBarView setTxtTagText(String str) {
        // Shows the tag view with text; the int overload below sets a background instead.
        txt_tag.setVisibility(View.VISIBLE);
        txt_tag.setText(str);
        return this;
    }

    /**
     * 设置标签的图片
     */
    public TittleBarView setTxtTagText(int resid){
    	txt_tag.setVisibility(View.VISIBLE);
    	txt_tag.setBackgroundResource(resid);
    	return this;
    }

    //updating the bgr of the img_bar
    public TittleBarView setImg_Rgt_MoreBgr(int resid){
    	// Unlike the One and Two setters, this changes no visibility; setRight_Img_MoreVisiable or
    	// setBtn_MoreOnClickListener must show the button.
    	img_rgt_more.setBackgroundResource(resid);
    	return this;
    }
    
    public TittleBarView setImg_Rgt_OneBgr(int resId) {
        // Resource id 0 hides the first right image; any other id shows it with that background.
        img_rgt_one.setVisibility(resId == 0 ? View.GONE : View.VISIBLE);
        img_rgt_one.setBackgroundResource(resId);
        return this;
    }

    public TittleBarView setImg_Rgt_TwoBgr(int resId) {
    	// Same 0-hides rule, for the second right image.
    	img_rgt_two.setVisibility(resId == 0 ? View.GONE : View.VISIBLE);
    	img_rgt_two.setBackgroundResource(resId);
    	return this;
    }

    public TittleBarView setBtn_SubmitBgr(int resId) {
        // Always shows the submit container, even for resId 0, unlike the image setters above.
        setSubmitVisiable(true);
        btn_submit.setBackgroundResource(resId);
        return this;
    }

    public TittleBarView setBtn_BackImg(int resId) {
        btn_back.setImageResource(resId);
        return this;
    }

    /**
     * 设置“返回”按钮的监听事件
     */
    public TittleBarView setBtn_BackOnClickListener(View.OnClickListener listener) {
        // Shows the back button; a null listener installs a default one that finishes act, as
        // QuizActivity_second relies on.
        setBackVisiable(true);
        if (listener == null) {
            btn_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    act.finish();
                }
            });
        } else {
            btn_back.setOnClickListener(listener);
        }

        return this;
    }

    
    /**
     * 设置文字（编辑、保存）对应的监听事件
     */
    public TittleBarView setBtn_SubmitOnClickListener(View.OnClickListener listener) {
        // Shows the submit container before attaching the listener; QuizActivity_second passes
        // itself and tells buttons apart by view id.
        setSubmitVisiable(true);
        btn_submit.setOnClickListener(listener);
        return this;
    }


    /**
     * 右侧两个按钮的监听事件
     */
    public TittleBarView setBtn_RightImgrOnClickListener(View.OnClickListener listener){
    	 // Shows the container and gives both right images the same listener, which must tell them
    	 // apart by view id.
    	 right_img_btn_layout.setVisibility(View.VISIBLE);
    	 img_rgt_one.setOnClickListener(listener);
         img_rgt_two.setOnClickListener(listener);
         return this;
    }
    
    /**
     * 右侧 “更多”按钮的监听事件
     */
    public TittleBarView setBtn_MoreOnClickListener(View.OnClickListener listener){
    	// Shows the "more" container before attaching the listener.
    	setRight_Img_MoreVisiable(true);
    	img_rgt_more.setOnClickListener(listener);
    	return this;
    }
    public View build() {
        // Root of the bar, for callers that need the container itself.
        return viewTitle;
    }
}
