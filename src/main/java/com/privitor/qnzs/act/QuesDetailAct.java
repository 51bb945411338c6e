/*
 * Shows one question with its paged answers. onCreate reads qid and uid from the intent, builds a
 * header view for the question above an XListView of AnswerBean rows, and requests page 1.
 * loadData posts the page number and id, and its callback hands the reply to addData, which fills
 * the header and appends answers to the list shared with QuesAdapter. isLoading is set in onBefore
 * and cleared in onAfter, and it blocks pull-to-refresh and load-more while a request runs. A
 * popup from the title bar leads to editing, deleting or reporting the question, with editing and
 * deleting limited to the question's owner.
 */
package com.privitor.qnzs.act;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.squareup.okhttp.Request;
import com.privitor.qnzs.MyApplication;
import com.privitor.qnzs.R;
import com.privitor.qnzs.adapter.QuesAdapter;
import com.privitor.qnzs.dao.MessageDao;
import com.privitor.qnzs.dao.QuesDetailDao;
import com.privitor.qnzs.entity.AnswerBean;
import com.privitor.qnzs.entity.QuestionBean;
import com.privitor.qnzs.util.Const;
import com.privitor.qnzs.util.DateUtil;
import com.privitor.qnzs.util.OkHttpClientManager;
import com.privitor.qnzs.util.ToastUtils;
import com.privitor.qnzs.view.LoadingFooter;
import com.privitor.qnzs.posttex.QuizActivity_first;
import com.privitor.qnzs.view.TittleBarView;
import com.privitor.qnzs.view.XListView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 问题的详情链接
 */
public class QuesDetailAct extends BaseAct implements PtrHandler,
        XListView.OnLoadMoreListener, DialogInterface.OnCancelListener, View.OnClickListener {
    private static final String TAG = "QuesDetailAct";
    private XListView mListview;
    private PtrClassicFrameLayout mPtrFrameLayout;
    /**
     * Answers shown by the adapter. The same instance is handed to QuesAdapter, so it is changed
     * in place with clear or addAll, followed by notifyDataSetChanged.
     */
    private ArrayList<AnswerBean> list = new ArrayList<AnswerBean>();
    /**
     * Question id from the intent extras, used for every fetch, for the adapter and for the child
     * screens.
     */
    private String qid;
    /**
     * Owner id of the question from the intent. It is compared with MyApplication.uID to allow
     * edit and delete and to block self-reports.
     */
    private String uid;
    /**
     * Last successful response. loadMore reads its total, so load-more stays disabled until the
     * first page arrives.
     */
    private QuesDetailDao dao;
    /**
     * Last page loaded with status 0. It changes only in onResponse, so a failed page is asked for
     * again on the next load-more.
     */
    private int curPage = 1;
    private QuesAdapter adapter;
    private View headView;
    private TextView title;
    private TextView date;
    private TextView content;
    private TextView careNum;
    private TextView commentNum;
    /**
     * True from a request's onBefore to its onAfter. Refresh and load-more do nothing while it is
     * set.
     */
    private boolean isLoading;
    /**
     * Set by the first pull-to-refresh and never cleared in this class. After that, onBefore no
     * longer shows the full-screen loading_view.
     */
    private boolean isDown;
    private View loading_view;
    private LinearLayout buttom_left;
    private LinearLayout buttom_right;
    private View img_rgt_more;
    /**
     * Latest popup opened from the more button, kept so onRestart can dismiss it.
     */
    PopupWindow window_more;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ques_detail);
        initialView();
        // isLoading is still false on a fresh create, so the first page is requested here.
        if (!isLoading) {
            loadData(1, qid);
        }
    }

    public void initialView() {

        Intent intent = getIntent();
        // getExtras() must be non-null, so callers have to start this screen with extras; a
        // missing qid or uid leaves that field null.
        qid = intent.getExtras().getString("qid");
        uid = intent.getExtras().getString("uid");
        img_rgt_more = findViewById(R.id.img_rgt_more);
        TittleBarView tittleBarView = new TittleBarView(this);
        tittleBarView.setBtn_BackOnClickListener(null).setBtn_MoreOnClickListener(this);
        // The header is inflated with no parent and added to the list before setAdapter, so it
        // scrolls together with the answers.
        headView = View.inflate(this, R.layout.activity_ques_headview, null);
        loading_view = findViewById(R.id.loading_view);
        title = (TextView) headView.findViewById(R.id.title);
        date = (TextView) headView.findViewById(R.id.date);
        content = (TextView) headView.findViewById(R.id.content);
        careNum = (TextView) headView.findViewById(R.id.careNum);
        commentNum = (TextView) headView.findViewById(R.id.commentNum);

        buttom_left = (LinearLayout) findViewById(R.id.buttom_left);
        buttom_left.setOnClickListener(this);
        buttom_right = (LinearLayout) findViewById(R.id.buttom_right);
        buttom_right.setOnClickListener(this);

        adapter = new QuesAdapter(this, list);

        mPtrFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.ptr_frame);
        mPtrFrameLayout.setPtrHandler(this);

        mListview = (XListView) findViewById(R.id.listview);
        mListview.setOnLoadMoreListener(this);
        mListview.addHeaderView(headView);
        mListview.setAdapter(adapter);

    }

    public void loadData(int page, String id) {
        String url = Const.URL_QUESTION_GETDETAIL;
        HashMap<String, String> params = new HashMap<String, String>();
        // Pages are 1-based and sent as strings; for example, page 2 becomes "2".
        params.put("pageNO", page + "");
        params.put("id", id);
        OkHttpClientManager.postAsyn(url, params, new OkHttpClientManager.ResultCallback<QuesDetailDao>() {
            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                isLoading = true;
                Log.i(TAG, "onStart");
                // The full-screen loading view appears only for a load into an empty list before
                // any pull; refreshes and later pages use the pull header and footer instead.
                if (list.isEmpty() && !isDown) {
                    loading_view.setVisibility(View.VISIBLE);
                } else {
                    loading_view.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAfter() {
                super.onAfter();
                isLoading = false;
                Log.i(TAG, "onAfter");
                // Runs after both success and failure, so the pull header and footer always return
                // to idle and isLoading is cleared.
                mPtrFrameLayout.refreshComplete();
                mListview.setFooterViewState(LoadingFooter.State.Idle);
                loading_view.setVisibility(View.GONE);
            }

            @Override
            public void onError(Request request, Exception e) {
                Log.i(TAG, "onError");
                e.printStackTrace();
            }

            @Override
            public void onResponse(QuesDetailDao response) {
                // A first-page reply replaces the answers. The list is cleared before the status
                // check, so a page-1 reply that fails the check leaves the answers empty while the
                // header keeps its old text.
                if (page == 1) {
                    list.clear();
                    adapter.notifyDataSetChanged();
                }
                if (response != null && response.status == 0) {
                    // curPage and dao change only on a status-0 reply. For example, after pages 1
                    // and 2 succeed, curPage is 2 and the next load-more asks for page 3.
                    curPage = page;
                    dao = response;
                } else {
                    return;
                }
                addData(dao);
            }

        });
    }

    /**
     * Fills the header from daoTemp.question and appends daoTemp.list. It never clears, so page-1
     * replacement relies on onResponse clearing first; empty header fields are skipped and the
     * previous text stays.
     */
    public void addData(QuesDetailDao daoTemp) {
        if (daoTemp.question != null) {
            QuestionBean bean = daoTemp.question;
            if (!TextUtils.isEmpty(bean.q_title)) {
                title.setText(bean.q_title);
            }
            if (!TextUtils.isEmpty(bean.q_description)) {
                content.setText(bean.q_description);
            }
            if (!TextUtils.isEmpty(bean.q_added)) {
                // q_added must be a numeric string, because Long.parseLong throws on anything
                // else; DateUtil.format_select formats the parsed number.
                date.setText(DateUtil
                        .format_select(Long.parseLong(bean.q_added)));
            }
            if (!TextUtils.isEmpty(bean.q_agree)) {
                careNum.setText(bean.q_agree);
            }
            if (!TextUtils.isEmpty(bean.q_answernum)) {
                commentNum.setText(bean.q_answernum);
            }
            // Passes the title and qid to the adapter even when q_title is empty.
            adapter.setQuesTittle(bean.q_title, qid);
        }
        if (daoTemp.list != null) {
            list.addAll(daoTemp.list);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // Opens InviteAct for this question.
            case R.id.buttom_left:
                intent = new Intent(this, InviteAct.class);
                intent.putExtra("qid", qid);
                startActivity(intent);
                break;
            case R.id.buttom_right:
                // Opens AnswerEdtAct to write an answer, passing REPORT_TYPE_QUS as its type.
                intent = new Intent(this, AnswerEdtAct.class);
                intent.putExtra("qid", qid);
                intent.putExtra("type", ReportEdtAct.REPORT_TYPE_QUS);
                intent.putExtra("tittle", getString(R.string.ask_tittle));
                startActivity(intent);
                break;
            case R.id.pop_edt:
                // Only the owner, whose id equals uid, may edit. The header's current title and
                // content text go along as extras, and request code 1 brings the result back to
                // onActivityResult.
                if (MyApplication.uID.equals(uid)) {
                    intent = new Intent(this, QuizActivity_first.class);
                    intent.putExtra("qid", qid);
                    intent.putExtra("tittle", getString(R.string.edt_ques_tittle));
                    intent.putExtra("tittle_str", title.getText().toString());
                    intent.putExtra("content", content.getText().toString());
                    intent.putExtra("type", "TYPE_EDT_QUES");
                    startActivityForResult(intent, 1);
                } else {
                    ToastUtils.showToastShort(this, getString(R.string.ques_modify_notself));
                }
                break;
            case R.id.pop_del:
                // Deletion also needs ownership, and it goes through a confirmation dialog before
                // postDel.
                if (MyApplication.uID.equals(uid)) {
                    showDialog(this, getString(R.string.option), getString(R.string.ques_del_confirm));
                } else {
                    ToastUtils.showToastShort(this, getString(R.string.ques_del_notself));
                }
                break;
            case R.id.pop_report:
                // Reporting is the reverse case: it is allowed only when the viewer is not the
                // owner. answerID is sent empty because the question, not an answer, is reported.
                if (!MyApplication.uID.equals(uid)) {
                    intent = new Intent(this, ReportEdtAct.class);
                    intent.putExtra("answerID", "");
                    intent.putExtra("questionID", qid);
                    intent.putExtra("type", ReportEdtAct.REPORT_TYPE_QUS);
                    startActivity(intent);
                } else {
                    ToastUtils.showToastShort(this, getString(R.string.ques_report_self));
                }
                break;
            case R.id.img_rgt_more:
                // Each tap builds a new popup whose three rows send their clicks back to this
                // onClick.
                window_more = makePopupWindow(this, this);
                window_more.showAsDropDown(img_rgt_more);
                break;
        }
    }

    /**
     * Posts the current user id and questionID to the delete endpoint. On status 0 it shows a
     * toast, sets result 1 for the caller and finishes; other statuses and errors only log, and
     * the screen stays open.
     */
    public void postDel(String questionID) {
        String url = Const.URL_QUESTION_DELETE;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userID", MyApplication.uID);
        params.put("questionID", questionID);
        OkHttpClientManager.postAsyn(url, params, new OkHttpClientManager.ResultCallback<MessageDao>() {
            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                Log.i(TAG, "onStart");
            }

            @Override
            public void onAfter() {
                super.onAfter();
                Log.i(TAG, "onAfter");
            }

            @Override
            public void onError(Request request, Exception e) {
                Log.i(TAG, "onError");
                e.printStackTrace();
            }

            @Override
            public void onResponse(MessageDao response) {
                if (response != null && response.status == 0) {
                    ToastUtils.showToastShort(QuesDetailAct.this, getString(R.string.toast_success));
                    setResult(1);
                    finish();
                }
            }

        });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Drops pending requests filed under this activity's tag through
        // OkHttpClientManager.cancelTag.
        OkHttpClientManager.cancelTag(this);
    }

    @Override
    public void loadMore() {
        // dao.total is compared with the page number, so it acts as a page count: with total 3 and
        // curPage 3, the footer shows TheEnd. Before the first successful reply dao is null, and
        // the footer also goes to TheEnd.
        boolean canAction = !isLoading && dao != null && curPage < dao.total;
        if (canAction) {
            loadData(curPage + 1, qid);
            // The footer turns to Loading after the request is queued, and onAfter sets it back to
            // Idle.
            mListview.setFooterViewState(LoadingFooter.State.Loading);
        } else {
            mListview.setFooterViewState(LoadingFooter.State.TheEnd);
        }
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
                                     View header) {

        // A pull starts only when the list can be pulled down from the top and no request is
        // running.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content,
                header) & !isLoading;
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // The isLoading check keeps a pull from starting a second request; isDown then records
        // that a pull has happened.
        if (!isLoading) {
            loadData(1, qid);
            isDown = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels requests filed under this activity's tag when the screen is destroyed.
        OkHttpClientManager.cancelTag(this);
    }

    // 弹出pop窗口
    private PopupWindow makePopupWindow(Context cx, View.OnClickListener listener) {
        // The popup's width and height come from dimension resources, cut to whole pixels by the
        // int cast.
        PopupWindow window = new PopupWindow(cx);
        View contentView = LayoutInflater.from(cx).inflate(
                R.layout.pop_window_more, null);
        window.setContentView(contentView);
        window.setWidth((int) getResources().getDimension(R.dimen.pop_more_w));
        window.setHeight((int) getResources().getDimension(R.dimen.pop_more_h));
        LinearLayout linearLayoutEdt = (LinearLayout) contentView
                .findViewById(R.id.pop_edt);
        LinearLayout linearLayoutDel = (LinearLayout) contentView
                .findViewById(R.id.pop_del);
        LinearLayout linearLayoutRep = (LinearLayout) contentView
                .findViewById(R.id.pop_report);
        linearLayoutEdt.setOnClickListener(listener);
        linearLayoutDel.setOnClickListener(listener);
        linearLayoutRep.setOnClickListener(listener);
        // Focusable and outside-touchable, so the popup takes input and can close on a touch
        // outside it.
        window.setFocusable(true);
        window.setTouchable(true);
        window.setOutsideTouchable(true);
        return window;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Clicking a popup row does not dismiss the popup, so it is dismissed here when the user
        // comes back from a child screen.
        if (window_more != null) {
            window_more.dismiss();
        }

    }

    // 子页面返回后的回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 1 from a child screen (such as an answer's deletion), or RESULT_OK after an edit,
        // reloads page 1 so the header and answers are current.
        if (resultCode == 1 || resultCode == RESULT_OK) {

            loadData(1, qid);
        }

    }

    public void showDialog(Context context, String title, String info) {
        // The positive button calls postDel with qid, and the negative button cancels the dialog.
        AlertDialog.Builder build = new AlertDialog.Builder(context).setTitle(title).setMessage(info)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        postDel(qid);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        AlertDialog dialog = build.create();
        // Touches outside do not close the dialog, so only its buttons or the back key dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
