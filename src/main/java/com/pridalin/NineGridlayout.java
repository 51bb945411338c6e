/*
 * A view group that arranges image views in a grid of at most three rows and three columns, sized
 * from the screen width. setImagesData picks the grid shape with calculateGrid and grows or
 * shrinks the set of CustomImageView children to match the list. layoutChildren then sets the
 * group's height, hands each child its URL and places it using positionOf. rows, columns,
 * contentWidth and the stored imageList are shared by these steps, so calculateGrid must run
 * before layoutChildren.
 */
package com.pridalin;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.privitor.qnzs.util.ScreenUtil;
import com.privitor.qnzs.util.ToastUtils;

import java.util.List;

public class NineGridlayout extends ViewGroup implements AdapterView.OnItemClickListener {

    /**
     * Spacing in pixels between cells, used both between columns and between rows.
     */
    private int gap = 5;
    /**
     * Set only in the two-argument constructor, to the screen width minus 80dp converted to
     * pixels.
     */
    private int contentWidth;//内容的宽度
    private int rows;//行数
    private int columns;//列数

    /**
     * The last list passed to setImagesData; on the next call its size is taken as the current
     * child count.
     */
    private List imageList;

    public NineGridlayout(Context context) {
        super(context);
    }

    public NineGridlayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ScreenUtil screenUtil = ScreenUtil.getInstance(getContext());
        contentWidth = screenUtil.getScreenWidth() - screenUtil.dip2px(80);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        parent.getAdapter().getItem(position);
        ToastUtils.showToastShort(getContext(), "this is pictures");
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public int getGap() {
        return gap;
    }

    public void setGap(int gap) {
        this.gap = gap;
    }

    private void layoutChildren() {
        int count = imageList.size();
        // The width is always split into three columns. For example, contentWidth 1000 and gap 5
        // give (1000 - 10) / 3 = 330 pixels per square cell, even when columns is 1 or 2.
        int imgWidth = (contentWidth - gap * 2) / 3;//图片的宽度
        // For 2 rows of 330-pixel cells with gap 5, the height is 2 * 330 + 1 * 5 = 665.
        int height = rows * imgWidth + (rows - 1) * gap;//布局的高度
        LayoutParams layoutParams = getLayoutParams();
        layoutParams.height = height;
        // Assigning the params again requests a new layout with the computed height.
        setLayoutParams(layoutParams);
        for (int i = 0; i < count; i++) {
            CustomImageView child = (CustomImageView) getChildAt(i);
            child.setImageUrl(((NineGridImage) imageList.get(i)).getUrl());
            int[] position = positionOf(i);//位置
            // The column sets x and the row sets y. With 330-pixel cells and gap 5, index 4 in a 2
            // by 3 grid is row 1, column 1, so it is placed at (335, 335).
            int x = position[1] * (imgWidth + gap);
            int y = position[0] * (imgWidth + gap);
            child.layout(x, y, x + imgWidth, y + imgWidth);
        }
    }

    private int[] positionOf(int index) {
        int[] position = new int[2];//0:行  1:列
        // Scans the cells row by row for index = r * columns + c. The break leaves only the inner
        // loop. An index past rows * columns keeps the default of row 0, column 0.
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < columns; c++) {
                if (r * columns + c == index) {
                    position[0] = r;
                    position[1] = c;
                    break;
                }
            }
        }
        return position;
    }

    private CustomImageView createImageView() {
        CustomImageView iv = new CustomImageView(getContext());
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //监听图片点击事件
            }
        });
        iv.setBackgroundColor(Color.parseColor("#f5f5f5"));
        return iv;
    }

    /**
     * One to three images go in a single row with one column each. Four images use a 2 by 2 grid,
     * five or six use 2 by 3, and seven or more use 3 by 3.
     */
    private void calculateGrid(int count) {
        if (count <= 3) {//第一行显示
            rows = 1;//行数
            columns = count;//列数
        } else if (count <= 6) {//显示两行
            rows = 2;
            columns = 3;
            if (count == 4) {
                columns = 2;
            }

        } else {//显示多行
            rows = 3;
            columns = 3;
        }
    }

    public void setImagesData(List<NineGridImage> imageList) {
        // A null or empty list leaves the grid and its children as they were.
        if (imageList == null || imageList.isEmpty()) {
            return;
        }

        calculateGrid(imageList.size());

        // On the first call, one new child is added per image.
        if (this.imageList == null) {
            for (int i = 0; i < imageList.size(); i++) {
                addView(createImageView(), generateDefaultLayoutParams());
            }
        } else {
            // On later calls, children are added or removed so the count follows the new list size
            // before layoutChildren reads them by index.
            int oldViewCount = this.imageList.size();
            int newViewCount = imageList.size();
            if (oldViewCount > newViewCount) {
                removeViews(newViewCount - 1, oldViewCount - newViewCount);
            } else if (oldViewCount < newViewCount) {
                for (int i = 0; i < newViewCount - oldViewCount; i++) {
                    addView(createImageView(), generateDefaultLayoutParams());
                }
            }
        }

        this.imageList = imageList;
        // Runs after the child count is adjusted, because layoutChildren casts getChildAt(i) for
        // every image in the list.
        layoutChildren();
    }
}
