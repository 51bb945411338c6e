/*
 * Shows a list of navigation items as clickable text tags. The tags either wrap over several rows
 * or, when collapsible, sit in one row with an optional trailing "more" tag and a right arrow.
 * setTags or setTagsForAddTag inflates one TextView per item and adds it as a child. onMeasure
 * then measures the children, re-creates the arrow and "more" views, and positions every child
 * itself. Taps reach an OnTagClickListener with the item's index, or -1 for the "more" view. Tag
 * views are told apart from the arrow and "more" views by the shared tagMarker object they carry
 * as their view tag.
 */
package me.next.tagview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.privitor.app.R;
import com.privitor.qnzs.act.MoreNaviAct;
import com.privitor.qnzs.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class NaviTagView extends ViewGroup {
    private static final String logTag = NaviTagView.class.getSimpleName();

    /**
     * Inflates itemLayoutResId for every tag and for the "more" view.
     */
    private LayoutInflater inflater;

    // 容器的宽度和高度
    private int width, height;
    private float textSize;
    private int textColor;
    private int tagBackground;
    /**
     * Gap added next to each tag, and at the row edges and below the row.
     */
    private int tagMargin;
    /**
     * In multi-line mode this is added to each tag's left edge, so every row is indented by it; in
     * single-line mode it is the gap between tags.
     */
    private int tagSpacing;
    /**
     * Vertical gap between wrapped rows; in single-line mode it is also added to the x coordinate
     * of each tag and of the "more" view.
     */
    private int rowSpacing;
    /**
     * When false and collapsible is true, onInterceptTouchEvent takes every touch event, so the
     * tags never see taps.
     */
    private boolean interceptTouch;
    /**
     * Holds the caller's list itself, so the click handler in setTags writes the selected flags
     * into the caller's items.
     */
    private List<MoreNaviAct.NaviItem> tags;
    private OnTagClickListener onTagClickListener;

    /**
     * Size in sp for names longer than four characters; it applies only with the default item
     * layout.
     */
    private float longTextSize = 11.0f;

    private int arrowResId;
    private int itemLayoutResId;
    /**
     * True selects the single-row layout with arrow and "more" views; false selects wrapping rows.
     */
    private boolean collapsible;
    private boolean showArrow;
    private boolean showMore;

    private String moreText;
    private int arrowWidth;
    private int arrowHeight;

    private ImageView arrowView = null;
    /**
     * Stays zero when there is no "more" view, so the single-line fit test reserves no room for
     * it.
     */
    private int moreWidth = 0;
    private int moreHeight = 0;
    private TextView moreView = null;

    /**
     * 标签视图的标记
     */
    private static final Integer tagMarker = 1;
    /**
     * Tag TextViews in item order, rebuilt together with the children on each setTags call.
     */
    ArrayList<TextView> tagViews = new ArrayList<TextView>();

    public NaviTagView(Context context) {
        this(context, null);
    }

    public NaviTagView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NaviTagView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LogUtil.log(logTag, logTag + "  >>>>>>>>>>>>>>>>>>>>  ");
        this.inflater = LayoutInflater.from(context);

        // Every option comes from the TagCloudView attribute set; the array is recycled once all
        // values are read.
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.TagCloudView, defStyle, defStyle);
        // getDimension gives pixels; textSize is kept in sp, the unit the setTextSize calls take.
        textSize = ta.getDimension(R.styleable.TagCloudView_tcvTextSize,
                14 * getResources().getDisplayMetrics().scaledDensity) / getResources().getDisplayMetrics().scaledDensity;
        textColor = ta.getColor(R.styleable.TagCloudView_tcvTextColor,
                0xFFFFFFFF);
        tagBackground = ta.getResourceId(
                R.styleable.TagCloudView_tcvBackground,
                R.drawable.tag_background);
        // The fallbacks 1, 8 and 5 are raw pixels, because getDimensionPixelSize returns its
        // default unconverted.
        tagMargin = ta.getDimensionPixelSize(
                R.styleable.TagCloudView_tcvBorder, 1);

        tagSpacing = ta.getDimensionPixelSize(
                R.styleable.TagCloudView_tcvItemBorderHorizontal, 8);
        rowSpacing = ta.getDimensionPixelSize(
                R.styleable.TagCloudView_tcvItemBorderVertical, 5);

        interceptTouch = ta.getBoolean(
                R.styleable.TagCloudView_tcvCanTagClick, true);

        arrowResId = ta.getResourceId(
                R.styleable.TagCloudView_tcvRightResId,
                R.drawable.arrow_right_tag);

        collapsible = ta.getBoolean(
                R.styleable.TagCloudView_tcvSingleLine, false);


        showArrow = ta.getBoolean(
                R.styleable.TagCloudView_tcvShowRightImg, false);
        showMore = ta.getBoolean(
                R.styleable.TagCloudView_tcvShowEndText, true);
        // May be null when the attribute is absent; addArrowAndMore then uses its built-in label.
        moreText = ta
                .getString(R.styleable.TagCloudView_tcvEndText);
        // A custom layout must have a TextView as its root, because the inflated view is cast to
        // TextView; the built-in styling is applied only for the default layout.
        itemLayoutResId = ta.getResourceId(
                R.styleable.TagCloudView_tcvTagResId,
                R.layout.item_tag);
        ta.recycle();
    }

    /**
     * Runs on every measure pass, so each pass has at most one fresh arrow and one fresh "more"
     * view. Each view is measured with the parent's specs before being added, so arrowWidth and
     * moreWidth are ready for layoutSingleLine.
     */
    private void addArrowAndMore(int widthMeasureSpec, int heightMeasureSpec) {
        // The views of the last pass go first, so each pass holds one arrow and one "more" view.
        removeViewInLayout(arrowView);
        removeViewInLayout(moreView);
        if (collapsible) {
            if (showArrow) {
                arrowView = new ImageView(getContext());
                arrowView.setImageResource(arrowResId);
                LayoutParams params = new LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                arrowView.setLayoutParams(params);
                arrowView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                measureChild(arrowView, widthMeasureSpec, heightMeasureSpec);
                arrowWidth = arrowView.getMeasuredWidth();
                arrowHeight = arrowView.getMeasuredHeight();
                // Index -1 appends after the tags, so the layout loops reach the arrow and then
                // the "more" view last.
                addViewInLayout(arrowView, -1, params);
            }
            if (showMore) {
                // Inflated without a parent, so WRAP_CONTENT params are set on it by hand below.
                moreView = (TextView) inflater.inflate(itemLayoutResId,
                        null);

                if (itemLayoutResId == R.layout.item_tag) {
                    moreView.setBackgroundResource(tagBackground);
                    moreView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                    moreView.setTextColor(textColor);
                }
                LayoutParams params = new LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                moreView.setLayoutParams(params);
                if (moreText != null && !moreText.equals(""))
                    moreView.setText(moreText);
                else
                    moreView.setText(" 更多 ");
                measureChild(moreView, widthMeasureSpec, heightMeasureSpec);
                moreHeight = moreView.getMeasuredHeight();
                moreWidth = moreView.getMeasuredWidth();
                addViewInLayout(moreView, -1, params);
                // Position -1 tells the listener that the "more" view was tapped, not a tag.
                moreView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (onTagClickListener != null)
                            onTagClickListener.onTagClick(-1);
                    }
                });
            }
        }
    }

    /**
     * Lays out one row and returns its height. Example with width 300, arrowWidth 20, moreWidth
     * 40, tagMargin 1, tagSpacing 8, rowSpacing 5 and tags 60 wide: paddingLeft runs 61, 129, 197,
     * and the fit sums 131, 199, 267 are each under 300, so three tags are laid out. The fourth
     * gives 265 and a sum of 335, so paddingLeft drops to 204 and the loop stops. "More" then
     * spans 210 to 250 and the arrow 279 to 299.
     */
    private int layoutSingleLine(int paddingLeft, int paddingTop) {
        paddingLeft += tagMargin;
        // The "more" view is dropped only when the summed tag widths fit beside the arrow; zeroing
        // moreWidth stops the loop from reserving room for it.
        if (getTextTotalWidth() < width - arrowWidth) {
            removeViewInLayout(moreView);
            moreView = null;
            moreWidth = 0;
        }

        // Children come in the order tags, arrow, "more"; the last two still advance paddingLeft
        // before the tag check skips them.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);

            int cw = child.getMeasuredWidth();
            int ch = child.getMeasuredHeight();

            // 先移动一次坐标再布局
            if (i == 0) {
                paddingLeft += cw;
                // The first child's height plus tagMargin becomes the bottom edge shared by every
                // child in the row.
                paddingTop = ch + tagMargin;
            } else {
                paddingLeft += tagSpacing + cw;
            }

            // A reference comparison works because each tag view gets the same tagMarker object;
            // the arrow and "more" views carry no tag.
            if (child.getTag() == null || child.getTag() != tagMarker)
                continue;

            // 初始宽度也需要判断
            // 小于容器宽度则布局，否则不再布局剩下的View
            if (paddingLeft + tagSpacing + tagMargin + tagMargin + moreWidth + arrowWidth < width) {
                child.layout(paddingLeft - cw + rowSpacing, paddingTop - ch,
                        paddingLeft + rowSpacing, paddingTop);
            } else {
                // After this break the tag and every later one get no layout call in this pass,
                // and paddingLeft marks where "more" starts.
                paddingLeft -= tagMargin + cw;
                break;
            }
        }
        if (moreView != null) {
            moreView.layout(paddingLeft + tagMargin + rowSpacing, paddingTop
                    - moreHeight, paddingLeft + tagMargin + rowSpacing
                    + moreWidth, paddingTop);
        }
        // paddingTop is now the full row height, which onMeasure uses as the measured height
        // unless the height is EXACTLY.
        paddingTop += tagMargin;

        if (arrowView != null) {
            // The arrow is pinned to the right edge and centred vertically within the row height.
            arrowView.layout(width - arrowWidth - tagMargin, (paddingTop - arrowHeight) / 2,
                    width - tagMargin, (paddingTop - arrowHeight) / 2
                            + arrowHeight);
        }
        return paddingTop;
    }

    /**
     * Wraps tags into rows and returns the bottom of the last row. Example with width 200,
     * tagMargin 1, tagSpacing 8, rowSpacing 5 and tags 80 wide and 30 tall: the first tag spans 9
     * to 89 and the second 90 to 170. The third reaches 243, so it wraps to 9 to 89 with bottom
     * 66, and the method returns 67.
     */
    private int layoutMultiLine(int paddingLeft, int paddingTop) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);

            int cw = child.getMeasuredWidth();
            int ch = child.getMeasuredHeight();

            paddingLeft += tagMargin + cw;
            if (i == 0) {
                paddingTop = ch + tagMargin;
            }

            // On a wrap the row bottom moves down by this child's height plus rowSpacing. A tag
            // wider than the whole row is still placed on its new row.
            if (paddingLeft + tagSpacing + tagMargin > width) {
                paddingLeft = tagMargin;
                paddingTop += ch + rowSpacing;
                child.layout(paddingLeft + tagSpacing, paddingTop - ch,
                        paddingLeft + cw + tagSpacing, paddingTop);
                paddingLeft += cw;
            } else {
                child.layout(paddingLeft - cw + tagSpacing,
                        paddingTop - ch, paddingLeft + tagSpacing,
                        paddingTop);
            }
        }

        // With no children the loop never runs, so the result is rowSpacing plus tagMargin.
        return paddingTop + tagMargin;

    }

    /**
     * Sums the tag widths plus one tagMargin each, then adds 2 * tagSpacing. It returns 0 only
     * when there are no children at all; the arrow and "more" views add nothing.
     */
    private int getTextTotalWidth() {
        if (getChildCount() == 0)
            return 0;

        int totalWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getTag() == null || child.getTag() != tagMarker)
                continue;
            totalWidth += child.getMeasuredWidth() + tagMargin;
        }
        totalWidth += 2 * tagSpacing;

        return totalWidth;
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return super.generateLayoutParams(attrs);
    }

    /**
     * When the result is true, taps go to this view's own touch handling instead of the tag views.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (interceptTouch || !collapsible) {
            return super.onInterceptTouchEvent(ev);
        }
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // 子视图已在 onMeasure 中布局
    }

    /**
     * Children are positioned here rather than in onLayout, right after they are measured. Width
     * is always the spec size; height follows the laid-out rows unless the parent fixes it.
     */
    @SuppressLint("DrawAllocation")
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);

        // Tags must be measured before the arrow and "more" views are added, because the layout
        // methods read their measured widths.
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        addArrowAndMore(widthMeasureSpec, heightMeasureSpec);

        int paddingLeft = 0;
        // Both layout methods overwrite this start value when they reach the first child.
        int paddingTop = rowSpacing;

        if (collapsible) {
            paddingTop = layoutSingleLine(paddingLeft, paddingTop);
        } else {
            paddingTop = layoutMultiLine(paddingLeft, paddingTop);
        }

        int measureWidth, measureHeight;

        measureWidth = width;
        measureHeight = (modeHeight == MeasureSpec.EXACTLY) ? height
                : paddingTop;

        setMeasuredDimension(measureWidth, measureHeight);
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        this.onTagClickListener = onTagClickListener;
    }

    @SuppressWarnings("boxing")
    public void setTags(final List<MoreNaviAct.NaviItem> tags) {

        this.tags = tags;

        // Clearing the old children first keeps the list and the children in step, index for
        // index.
        removeAllViews();
        tagViews.clear();

        if (this.tags != null && this.tags.size() > 0) {
            for (int i = 0; i < this.tags.size(); i++) {
                final TextView item = (TextView) inflater.inflate(itemLayoutResId,
                        null);

                if (itemLayoutResId == R.layout.item_tag) {
                    // 根据字符的长短设置字体大小
                    if (this.tags.get(i).name.length() > 4) {
                        // A five-character name, for example, uses longTextSize; a four-character
                        // name uses textSize.
                        item.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                                longTextSize);
                    } else {
                        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                    }
                    item.setTag(i);

                    // 被选中则使用选中的样式
                    if (this.tags.get(i).selected) {
                        // Selected and unselected tags share one background and differ only in the
                        // selected state and the text color.
                        item.setSelected(true);
                        item.setGravity(Gravity.CENTER);
                        item.setBackgroundDrawable(this.getResources()
                                .getDrawable(R.drawable.btn_tag_bg));
                        item.setTextColor(getResources().getColor(R.color.tittle_blue));
                    } else {
                        item.setTextColor(textColor);
                        item.setGravity(Gravity.CENTER);
                        item.setBackgroundDrawable(this.getResources()
                                .getDrawable(R.drawable.btn_tag_bg));
                    }
                }

                android.view.ViewGroup.LayoutParams params = new android.view.ViewGroup.LayoutParams(
                        android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                        android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
                item.setLayoutParams(params);
                item.setText(this.tags.get(i).name);
                item.setTag(tagMarker);
                final int position = i;
                item.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Single selection: the tapped item flips, and every other item is
                        // cleared, so tapping the selected tag leaves none selected.
                        for (int i = 0; i < NaviTagView.this.tags.size(); i++) {
                            if (position == i) {
                                if (NaviTagView.this.tags.get(i).selected) {
                                    NaviTagView.this.tags.get(i).selected = false;
                                } else {
                                    NaviTagView.this.tags.get(i).selected = true;
                                }
                            } else {
                                NaviTagView.this.tags.get(i).selected = false;
                            }
                        }

                        // The listener runs after the flags change but before the views are
                        // rebuilt.
                        if (onTagClickListener != null)
                            onTagClickListener.onTagClick(position);
                        // 重新生成标签以刷新选中状态
                        setTags(NaviTagView.this.tags);
                    }
                });

                tagViews.add(item);
                // addView triggers a new layout, so onMeasure runs again and re-adds the arrow and
                // "more" views after these tags.
                addView(item);

            }
        }
        postInvalidate();
    }

    /**
     * 设置标签，点击时不切换选中状态
     */
    public void setTagsForAddTag(final List<MoreNaviAct.NaviItem> tags) {

        // Builds the tags the same way as setTags, but all of them use the plain tagBackground
        // style and no selected flags are read or changed.
        this.tags = tags;

        removeAllViews();
        tagViews.clear();

        if (this.tags != null && this.tags.size() > 0) {
            for (int i = 0; i < this.tags.size(); i++) {
                final TextView item = (TextView) inflater.inflate(itemLayoutResId,
                        null);

                if (itemLayoutResId == R.layout.item_tag) {
                    item.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                    item.setTag(i);
                    item.setBackgroundResource(tagBackground);
                    item.setTextColor(textColor);
                }

                android.view.ViewGroup.LayoutParams params = new android.view.ViewGroup.LayoutParams(
                        android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                        android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
                item.setLayoutParams(params);
                item.setText(this.tags.get(i).name);
                item.setTag(tagMarker);
                final int position = i;
                item.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (onTagClickListener != null)
                            onTagClickListener.onTagClick(position);
                    }
                });

                tagViews.add(item);
                addView(item);

            }
        }
        postInvalidate();
    }

    /**
     * position is the item's index in the list passed to setTags, or -1 for the "more" view.
     */
    public interface OnTagClickListener {
        void onTagClick(int position);
    }

}
