/*
 * Wraps a search bar found in an activity layout or a given parent view, under the search_view id.
 * It looks up the edit box and the clear, back and submit buttons once, in the constructor.
 * Chained setters that return this then adjust visibility, images, hints and listeners. A keyboard
 * search action hands non-empty text to an OnKeyEvents callback and toggles the soft keyboard;
 * build returns the bar's root view.
 */
package com.privitor.qnzs.view;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.privitor.qnzs.R;
import com.privitor.qnzs.util.ToastUtils;

/**
 * 头部搜索栏
 */


public class SearchView {

    private Button btn_submit;
    private ImageView btn_clear, btn_back;
    /**
     * Public so callers can read or change the search text directly.
     */
    public EditText edt;
    private View viewTitle;
    private Activity act;
    /**
     * Stored on registration, but the editor listener calls the final parameter it captured rather
     * than this field.
     */
    private OnKeyEvents onKeys;


    /**
     * The activity's layout must contain search_view, because every child lookup goes through it.
     */
    public SearchView(Activity context) {
        this.act = context;
        viewTitle = context.findViewById(R.id.search_view);
        edt = (EditText) viewTitle.findViewById(R.id.edt_searchview);
        btn_clear = (ImageView) viewTitle.findViewById(R.id.btn_clear);
        btn_back = (ImageView) viewTitle.findViewById(R.id.btn_back);
        btn_submit = (Button) viewTitle.findViewById(R.id.btn_submit);
    }

    /**
     * @param context 父布局
     */
    public SearchView(View context, Activity act) {
        this.act = act;
        viewTitle = context.findViewById(R.id.search_view);
        edt = (EditText) viewTitle.findViewById(R.id.edt_searchview);
        btn_clear = (ImageView) viewTitle.findViewById(R.id.btn_clear);
        btn_back = (ImageView) viewTitle.findViewById(R.id.btn_back);
        btn_submit = (Button) viewTitle.findViewById(R.id.btn_submit);
    }

    /**
     * Ignores the argument and returns this unchanged.
     */
    public SearchView setViewHeight(int heigt) {
        return this;
    }

    public SearchView setBackVisiable(boolean flag) {
        if (flag) {
            btn_back.setVisibility(View.VISIBLE);
        } else {
            btn_back.setVisibility(View.GONE);
        }
        return this;
    }

    public SearchView setSubmitVisiable(boolean flag) {
        if (flag) {
            btn_submit.setVisibility(View.VISIBLE);
        } else {
            btn_submit.setVisibility(View.GONE);
        }
        return this;
    }

    public SearchView setClearVisiable(boolean flag) {
        if (flag) {
            btn_clear.setVisibility(View.VISIBLE);
        } else {
            btn_clear.setVisibility(View.GONE);
        }
        return this;
    }

    public SearchView sestHint(String str) {
        // A null or empty hint keeps the hint already set in the layout.
        if (!TextUtils.isEmpty(str)) {
            edt.setHint(str);
        }
        return this;
    }


    public SearchView setEdtText(String str) {
        edt.setText(str);
        return this;
    }

    public SearchView setBtn_BackImg(int resId) {
        btn_back.setImageResource(resId);
        return this;
    }

    public SearchView setBtn_ClearSrc(int resId) {
        // Resource id 0 hides the clear button; any other id shows it and sets its image.
        btn_clear.setVisibility(resId == 0 ? View.GONE : View.VISIBLE);
        btn_clear.setImageResource(resId);
        return this;
    }

    public SearchView setBtn_ClearBgr(int resId) {
        // Same 0-hides rule as setBtn_ClearSrc, applied to the background instead of the image.
        btn_clear.setVisibility(resId == 0 ? View.GONE : View.VISIBLE);
        btn_clear.setBackgroundResource(resId);
        return this;
    }

    public SearchView setBtn_SubmitBgr(int resId) {
        // Same 0-hides rule, for the submit button's background.
        btn_submit.setVisibility(resId == 0 ? View.GONE : View.VISIBLE);
        btn_submit.setBackgroundResource(resId);
        return this;
    }

    public SearchView setBtn_BackOnClickListener(View.OnClickListener listener) {
        // Shows the back button first; a null listener installs a default one that finishes act.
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


    public SearchView setBtn_SubmitOnClickListener(View.OnClickListener listener) {
        // The submit button is made visible even when the listener passed is null.
        setSubmitVisiable(true);
        btn_submit.setOnClickListener(listener);
        return this;
    }

    public SearchView setBtn_ClearOnClickListener(View.OnClickListener listener) {
        setClearVisiable(true);
        btn_clear.setOnClickListener(listener);
        return this;
    }

    /**
     * 键盘搜索键监听
     */
    public SearchView setOnEditorActionListener(final OnKeyEvents onKeys) {
        this.onKeys = onKeys;
        edt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Only the search action is handled. Non-empty text goes to the callback and the
                // keyboard is toggled; empty text shows a toast and calls nothing.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!TextUtils.isEmpty(v.getText().toString())) {
                        onKeys.getEdtString(v.getText().toString());
                        //隐藏软键盘
                        InputMethodManager imm = (InputMethodManager) act
                                .getSystemService(Activity.INPUT_METHOD_SERVICE);
                        // toggleSoftInput switches the keyboard state, and HIDE_NOT_ALWAYS limits
                        // hiding to a keyboard that was not forced open.
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    } else {
                        ToastUtils.showToastShort(act, act.getString(R.string.edt_expert_search_toast));
                    }

                }
                Log.e("SearchView", "==========" + v.getText().toString());
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs after this.
                return false;
            }

        });
        return this;
    }

    /**
     * key监听
     */
    public interface OnKeyEvents {
        public void getEdtString(String edtText);
    }

    public View build() {
        // Root of the bar, for callers that need the container itself.
        return viewTitle;
    }


}
