/*
 * An ImageView that loads a remote image by URL through Glide only while attached to a window, and
 * darkens its drawable while a finger is down. setImageUrl stores the URL, and onAttachedToWindow
 * replays it, so a URL set before attachment is loaded once the view is shown.
 * onDetachedFromWindow clears the bitmap.
 */
package com.pridalin;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class CustomImageView extends ImageView {
    /**
     * The last non-empty URL given, kept across detach so that reattaching loads it again.
     */
    private String imageUrl;
    /**
     * True between attach and detach, and it gates the Glide request in setImageUrl.
     */
    private boolean attached;

    public CustomImageView(Context context) {
        super(context);
    }

    public CustomImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onAttachedToWindow() {
        attached = true;
        setImageUrl(imageUrl);
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        attached = false;
        setImageBitmap(null);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Drawable drawable = this.getDrawable();
                if (drawable != null) {
                    // mutate() gives this view its own drawable state, so the gray multiply tint
                    // does not spread to other views that share the same drawable.
                    drawable.mutate().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                }
                break;
            // A cancelled gesture also removes the tint; otherwise the image would stay gray after
            // the finger leaves.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                Drawable drawable2 = this.getDrawable();
                if (drawable2 != null) {
                    drawable2.mutate().clearColorFilter();
                }

                break;
        }

        return super.onTouchEvent(event);

    }

    public void setImageUrl(String url) {
        // A null or empty URL is ignored, leaving any earlier URL and image in place.
        if (TextUtils.isEmpty(url)) return;
        this.imageUrl = url;
        if (attached) {
            Glide.with(getContext()).load(imageUrl).placeholder(new ColorDrawable(Color.parseColor("#f5f5f5")))
                    .into(this);
        }
    }

}
