/*
 * Stand-in for me.next.tagview.TagCloudView (kingideayou TagCloudView 1.0.x), which is not served
 * by Maven Central. Written from the app's callers: it lays out the given strings (or the names of
 * the app's dao.TagDao topic tags, setTagsForAddTag) as tags in rows,
 * or in one row ending with an end text ("…") that reports position -1, and reports tag taps by
 * position. Styled by the tcv* attributes of R.styleable.TagCloudView.
 */
package me.next.tagview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privitor.qnzs.R;
import com.privitor.qnzs.dao.TagDao;

import java.util.ArrayList;
import java.util.List;

public class TagCloudView extends ViewGroup {

    public interface OnTagClickListener {
        void onTagClick(int position);
    }

    private OnTagClickListener onTagClickListener;

    private int background;
    private int textColor;
    private float textSize;
    private int border;
    private int borderItem;
    private int itemBorderVertical;
    private int itemBorderHorizontal;
    private boolean singleLine;
    private boolean showEndText;
    private String endText;
    private boolean canTagClick;
    private int tagResId;

    /** Tag views come first, then the end text view when showEndText is set. */
    private int tagCount;
    private TextView endView;
    private boolean[] shown = new boolean[0];
    private int[] lefts = new int[0];
    private int[] tops = new int[0];

    public TagCloudView(Context context) {
        this(context, null);
    }

    public TagCloudView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagCloudView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TagCloudView, defStyleAttr, 0);
        background = a.getResourceId(R.styleable.TagCloudView_tcvBackground, 0);
        textColor = a.getColor(R.styleable.TagCloudView_tcvTextColor, Color.DKGRAY);
        textSize = a.getDimension(R.styleable.TagCloudView_tcvTextSize, dp(14));
        border = a.getDimensionPixelSize(R.styleable.TagCloudView_tcvBorder, (int) dp(6));
        borderItem = a.getDimensionPixelSize(R.styleable.TagCloudView_tcvBorderItem, (int) dp(8));
        itemBorderVertical = a.getDimensionPixelSize(R.styleable.TagCloudView_tcvItemBorderVertical, (int) dp(3));
        itemBorderHorizontal = a.getDimensionPixelSize(R.styleable.TagCloudView_tcvItemBorderHorizontal, (int) dp(8));
        singleLine = a.getBoolean(R.styleable.TagCloudView_tcvSingleLine, false);
        showEndText = a.getBoolean(R.styleable.TagCloudView_tcvShowEndText, true);
        endText = a.getString(R.styleable.TagCloudView_tcvEndText);
        if (endText == null) {
            endText = "…";
        }
        canTagClick = a.getBoolean(R.styleable.TagCloudView_tcvCanTagClick, true);
        tagResId = a.getResourceId(R.styleable.TagCloudView_tcvTagResId, 0);
        a.recycle();
    }

    private float dp(int value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        this.onTagClickListener = onTagClickListener;
    }

    /**
     * Replaces all tags with the given strings.
     */
    public void setTags(List<String> tags) {
        removeAllViews();
        endView = null;
        tagCount = tags == null ? 0 : tags.size();
        for (int i = 0; i < tagCount; i++) {
            addView(newItem(tags.get(i), i));
        }
        if (showEndText) {
            endView = newItem(endText, -1);
            addView(endView);
        }
        requestLayout();
    }

    /**
     * Replaces all tags with the names of the given topic tags; a tap reports the tag's position.
     */
    public void setTagsForAddTag(List<TagDao> tags) {
        List<String> names = new ArrayList<String>();
        for (TagDao tag : tags) {
            names.add(tag.tagName);
        }
        setTags(names);
    }

    /**
     * true: one row, with the end text when the tags do not fit; false: as many rows as needed.
     */
    public void singleLine(boolean singleLine) {
        this.singleLine = singleLine;
        requestLayout();
    }

    private TextView newItem(String text, final int position) {
        TextView item;
        if (tagResId != 0) {
            item = (TextView) LayoutInflater.from(getContext()).inflate(tagResId, this, false);
        } else {
            item = new TextView(getContext());
            item.setTextColor(textColor);
            item.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            item.setPadding(itemBorderHorizontal, itemBorderVertical, itemBorderHorizontal, itemBorderVertical);
            if (background != 0) {
                item.setBackgroundResource(background);
            }
        }
        item.setText(text);
        item.setSingleLine(true);
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onTagClickListener != null) {
                    onTagClickListener.onTagClick(position);
                }
            }
        });
        return item;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Without tag clicks the whole cloud takes the touch (its own OnClickListener).
        return !canTagClick || super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int left = getPaddingLeft() + border;
        int right = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE / 2 : widthSize - getPaddingRight() - border;

        int count = getChildCount();
        shown = new boolean[count];
        lefts = new int[count];
        tops = new int[count];
        int childWidthSpec = MeasureSpec.makeMeasureSpec(Math.max(0, right - left), MeasureSpec.AT_MOST);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(childWidthSpec, childHeightSpec);
        }

        int top = getPaddingTop() + border;
        int x = left;
        int lineHeight = 0;
        int maxX = left;
        if (singleLine) {
            int all = left;
            for (int i = 0; i < tagCount; i++) {
                all += getChildAt(i).getMeasuredWidth() + (i > 0 ? borderItem : 0);
            }
            boolean fits = all <= right;
            int limit = right;
            if (!fits && endView != null) {
                limit -= endView.getMeasuredWidth() + borderItem;
            }
            for (int i = 0; i < tagCount; i++) {
                View child = getChildAt(i);
                if (x + child.getMeasuredWidth() > limit && !fits) {
                    break;
                }
                place(i, x, top);
                x += child.getMeasuredWidth() + borderItem;
                lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
            }
            if (!fits && endView != null) {
                place(tagCount, x, top);
                x += endView.getMeasuredWidth() + borderItem;
                lineHeight = Math.max(lineHeight, endView.getMeasuredHeight());
            }
            maxX = Math.max(left, x - borderItem);
        } else {
            for (int i = 0; i < tagCount; i++) {
                View child = getChildAt(i);
                if (x > left && x + child.getMeasuredWidth() > right) {
                    x = left;
                    top += lineHeight + borderItem;
                    lineHeight = 0;
                }
                place(i, x, top);
                x += child.getMeasuredWidth() + borderItem;
                maxX = Math.max(maxX, x - borderItem);
                lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
            }
        }

        int width = widthMode == MeasureSpec.UNSPECIFIED ? maxX + border + getPaddingRight() : widthSize;
        int height = top + lineHeight + border + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    private void place(int index, int left, int top) {
        shown[index] = true;
        lefts[index] = left;
        tops[index] = top;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount() && i < shown.length; i++) {
            View child = getChildAt(i);
            if (shown[i]) {
                child.layout(lefts[i], tops[i], lefts[i] + child.getMeasuredWidth(), tops[i] + child.getMeasuredHeight());
            } else {
                child.layout(0, 0, 0, 0);
            }
        }
    }
}
