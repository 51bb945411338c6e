/*
 * Shows a paged one-to-one chat between the current user and the receiver passed in the intent,
 * and lets the user send text messages. loadPage fetches one page for the sender and receiver
 * pair: page 1 replaces the list and scrolls to its end, while later pages are appended and the
 * whole list is re-sorted by time. Pull-to-refresh and the list's load-more both request page + 1.
 * The shared loading flag, set in onBefore and cleared in onAfter of every request, keeps these
 * from overlapping. A successful send reloads page 1, and the back button returns the last
 * message's content to the caller.
 */
package com.privitor.qnzs.act;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.privitor.app.R;
import com.privitor.qnzs.callback.ResultCallback;
import com.privitor.qnzs.dao.MessageDao;
import com.privitor.qnzs.entity.topic.ChatDetialBean;
import com.privitor.qnzs.entity.topic.ChatDetialBeanDao;
import com.privitor.qnzs.net.RequestSigner;
import com.privitor.qnzs.util.Const;
import com.privitor.qnzs.util.DateUtil;
import com.privitor.qnzs.util.LogUtil;
import com.privitor.qnzs.util.ToastUtils;
import com.privitor.qnzs.view.CircleTransform;
import com.privitor.qnzs.view.LoadingFooter;
import com.privitor.qnzs.view.TittleBarView;
import com.privitor.qnzs.view.XListView;
import com.privitor.qnzs.widget.ContainsEmojiEditText;
import com.zhy.http.okhttp.OkHttpUtils;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

public class ChatListAct extends BaseAct implements DialogInterface.OnCancelListener, View.OnClickListener, AdapterView.OnItemClickListener, XListView.OnLoadMoreListener, PtrHandler {

    private XListView listView;
    // 刷新控件
    private PtrClassicFrameLayout refreshLayout;
    private ChatAdapter adapter;
    EditText inputEdit;
    Button sendButton;
    /**
     * Most recent successful page response; loadMore reads its total as the upper limit for page.
     */
    private ChatDetialBeanDao lastResult;
    /**
     * Last page number that loaded with status 0; it starts at 1 and returns to 1 whenever page 1
     * reloads.
     */
    private int page = 1;
    /**
     * Set by onBefore and cleared by onAfter of both loadPage and sendMessage, so a send in flight
     * also blocks paging and refresh.
     */
    private boolean loading;
    /**
     * Read once from the reciverID extra and sent as reciverID in every request.
     */
    private String receiverId;//接受人id
    private String nickname;
    /**
     * The adapter holds this same list object, so every change here needs notifyDataSetChanged to
     * show.
     */
    private ArrayList<ChatDetialBean> messages = new ArrayList<>();

    public void loadPage(final int pageNo) {
        HashMap<String, String> params = new HashMap<>();

        params.put("reciverID", receiverId);
        params.put("senderID", session.getUid());
        params.put("pageNO", "" + pageNo);
        Gson jsonEncoder = new Gson();
        String json = jsonEncoder.toJson(params);
        OkHttpUtils
                .postString()
                .content(json)
                .headers(RequestSigner.getInstance().buildHeaders("", params))
                .url(Const.CHAT_LIST_URL)
                .tag(this)
                .build()
                .execute(new ResultCallback<ChatDetialBeanDao>() {
                    @Override
                    public void onBefore(Request request, int id) {
                        loading = true;
                        LogUtil.log(logTag, "onStart");
                    }

                    @Override
                    public void onAfter(int id) {
                        loading = false;
                        LogUtil.log(logTag, "onAfter");
                        // onAfter runs on success and error alike, so the refresh header always
                        // completes and the footer always returns to idle.
                        refreshLayout.refreshComplete();
                        listView.setFooterViewState(LoadingFooter.State.Idle);
                    }

                    @Override
                    public void onResponse(ChatDetialBeanDao response, int id) {
                        // Hides the keyboard on every page response, including the reload that
                        // follows a send.
                        InputMethodManager imm = (InputMethodManager) getSystemService(
                                INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(sendButton.getWindowToken(), 0); //强制隐藏键盘
                        // Page 1 clears the list before the status is checked, so a failed reload
                        // still leaves the list empty.
                        if (pageNo == 1) {
                            messages.clear();
                            adapter.notifyDataSetChanged();
                        }
                        if (response.status == 0) {
                            // page only moves on status 0, so after a failure the same page number
                            // is requested again next time.
                            page = pageNo;
                            lastResult = response;
                            showMessages(lastResult);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtil.log(logTag, "onError");
                        e.printStackTrace();
                    }


                });


    }

    public void showMessages(ChatDetialBeanDao dao) {
        this.lastResult = dao;
        // A null result adds nothing and leaves the list as it was.
        if (lastResult.result != null) {
            messages.addAll(lastResult.result);
            // page already equals this response's number here. Page 1 keeps server order and jumps
            // to the last row; for later pages the appended rows are sorted into place by added,
            // smallest first.
            if (page == 1) {
                adapter.notifyDataSetChanged();
                listView.setSelection(adapter.getCount() - 1);
            } else {
                MessageTimeComparator comparator = new MessageTimeComparator();
                Collections.sort(messages, comparator);
                adapter.notifyDataSetChanged();
            }
        }
    }


    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // Pulling down requests the next page number rather than page 1; a fresh page 1 comes only
        // from onCreate or a successful send.
        if (!loading) {
            loadPage(page + 1);
        }
    }

    public void sendMessage(String content) {
        HashMap<String, String> params = new HashMap<>();
        params.put("senderID", session.getUid());
        params.put("reciverID", receiverId);
        params.put("content", content);
        Gson jsonEncoder = new Gson();
        String json = jsonEncoder.toJson(params);
        OkHttpUtils
                .postString()
                .content(json)
                .url(Const.SEND_CHAT_URL)
                .headers(RequestSigner.getInstance().buildHeaders("", params))
                .tag(this)
                .build()
                .execute(new ResultCallback<MessageDao>() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(MessageDao response, int id) {
                        // Only status 0 clears the input and reloads page 1; on any other status
                        // or an error, the typed text stays.
                        if (response != null) {
                            if (response.status == 0) {
                                inputEdit.setText("");
                                loadPage(1);
                            }
                        }
                    }

                    @Override
                    public void onAfter(int id) {
                        loading = false;
                        LogUtil.log(logTag, "onAfter");
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        loading = true;
                        LogUtil.log(logTag, "onStart");
                    }
                });
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View content, View header) {
        // Refresh is allowed only when the list can be pulled down from its top and no request is
        // running.
        return PtrDefaultHandler.checkContentCanBePulledDown(ptrFrameLayout, content, header) && !loading;
    }

    @Override
    public void loadMore() {
        // Example: with total 3 and page 3 the check fails and the footer shows the end state;
        // with page 1 it loads page 2 and shows the loading footer, which onAfter later resets to
        // idle.
        if (!loading && lastResult != null && page < lastResult.total) {
            loadPage(page + 1);
            listView.setFooterViewState(LoadingFooter.State.Loading);
        } else {
            listView.setFooterViewState(LoadingFooter.State.TheEnd);
        }
    }

    public void initViews() {
        inputEdit = (EditText) this.findViewById(R.id.et_content);
        sendButton = (Button) this.findViewById(R.id.btn_send);
        sendButton.setOnClickListener(this);
    }

    @Override
    public void onCancel(DialogInterface dialog) {

    }

    @Override
    public void onClick(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(
                INPUT_METHOD_SERVICE);
        // The keyboard is hidden for every click before the view id is dispatched.
        imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0); //强制隐藏键盘
        switch (v.getId()) {
            case R.id.btn_back:
                // Puts the content of the last element of messages into the result; with no
                // messages the result carries no extra.
                if (messages.size() > 0) {
                    String content = messages.get(messages.size() - 1).content;
                    Intent intent = new Intent();
                    intent.putExtra("content", content);
                    setResult(RESULT_OK, intent);
                } else {
                    setResult(RESULT_OK);
                }
                finish();
                break;
            case R.id.btn_send:
                String content = inputEdit.getText().toString();

                // Blank input after trimming, and input containing emoji, are rejected with a
                // toast before any request is made.
                if (TextUtils.isEmpty(content.trim())) {
                    ToastUtils.showToastShort(this, R.string.text_isnull);
                    return;
                } else if (ContainsEmojiEditText.containsEmoji(content.trim())) {
                    Toast.makeText(this, getString(R.string.text_no_face), Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                // The untrimmed text is sent; trimming was only used for the checks above.
                sendMessage(content);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chatact);
        nickname = getIntent().getStringExtra("nickname");
        receiverId = getIntent().getStringExtra("reciverID");
        new TittleBarView(this)
                .setTxtTittleText(nickname)
                .setBtn_BackOnClickListener(this).setBtn_BackImg(R.drawable.back_up_white)
                .setBtn_SubmitOnClickListener(this)
                .setTittleBarBgColor(getResources().getColor(R.color.tittle_blue))
                .setTxtTittleColor(getResources().getColor(R.color.white));
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.ptr_frame);
        refreshLayout.setPtrHandler(this);
        listView = (XListView) this.findViewById(R.id.listview);
        listView.setOnItemClickListener(this);
        adapter = new ChatAdapter(this, messages);
        listView.setAdapter(adapter);
        // loading is still false on first creation, so page 1 always loads here.
        if (!loading) {
            loadPage(1);
        }
        initViews();
    }


    /**
     * Tapping any row only hides the keyboard.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        InputMethodManager imm = (InputMethodManager) getSystemService(
                INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0); //强制隐藏键盘
    }

    /**
     * Binds the shared messages list to rows; each row layout holds both an incoming and an
     * outgoing bubble, and the sender decides which one shows.
     */
    public class ChatAdapter extends BaseAdapter {
        /**
         * 可以复用的View
         */
        ViewHolder holder;
        ArrayList<ChatDetialBean> messageList;
        Activity activity;

        public ChatAdapter(Activity activity, ArrayList<ChatDetialBean> messageList) {
            this.messageList = messageList;
            this.activity = activity;
        }

        public int getCount() {
            return messageList.size();
        }

        public Object getItem(int position) {
            return messageList.get(position);
        }

        /**
         * Every row reports id 0; onItemClick ignores the id.
         */
        public long getItemId(int position) {

            return 0;
        }

        /**
         * Only the visible bubble gets its avatar, click listener and text. The date view is
         * shared by both bubbles and is set for every row. Because rows are recycled, each branch
         * must also hide the other bubble.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = activity.getLayoutInflater().inflate(
                        R.layout.chatdetail_item, null);
                holder.headExpert = (ImageView) convertView
                        .findViewById(R.id.head_expert);
                holder.ansContent = (TextView) convertView
                        .findViewById(R.id.ans_content);
                holder.ansDate = (TextView) convertView
                        .findViewById(R.id.ans_date);

                holder.headExpert1 = (ImageView) convertView
                        .findViewById(R.id.head_expert1);
                holder.ansContent1 = (TextView) convertView
                        .findViewById(R.id.ans_content1);

                holder.otherLayout = (RelativeLayout) convertView.findViewById(R.id.layout_other);
                holder.otherLayout1 = (RelativeLayout) convertView.findViewById(R.id.layout_other1);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ChatDetialBean message = messageList.get(position);
            // Messages from the current uid use layout_other1 and all others use layout_other;
            // senderID must be non-null or equals throws.
            if (message.senderID.equals(session.getUid())) {
                holder.otherLayout1.setVisibility(View.VISIBLE);
                holder.otherLayout.setVisibility(View.GONE);

                Glide.with(activity).load(message.avatar)
                        .placeholder(R.drawable.header_list)
                        .transform(new CircleTransform(activity))
                        .error(R.drawable.header_list)
                        .into(holder.headExpert1);
                holder.headExpert1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(
                                INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0); //强制隐藏键盘
                    }
                });
                holder.ansContent1.setText(message.content == null ? "" : message.content);
            } else {
                holder.otherLayout.setVisibility(View.VISIBLE);
                holder.otherLayout1.setVisibility(View.GONE);
                Glide.with(activity).load(message.avatar)
                        .placeholder(R.drawable.header_list)
                        .transform(new CircleTransform(activity))
                        .error(R.drawable.header_list)
                        .into(holder.headExpert);
                holder.headExpert.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(
                                INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0); //强制隐藏键盘
                    }
                });
                holder.ansContent.setText(message.content == null ? "" : message.content);
            }

            // added must parse as a long, or Long.parseLong throws while the row is being bound.
            holder.ansDate.setText(DateUtil.format_select(Long.parseLong(message.added)));

            return convertView;
        }

        class ViewHolder {
            ImageView headExpert;
            TextView ansDate;
            TextView ansContent;
            ImageView headExpert1;
            TextView ansContent1;
            RelativeLayout otherLayout1;
            RelativeLayout otherLayout;
        }
    }

    /**
     * 根据消息的时间重新排序
     */
    public class MessageTimeComparator implements Comparator {

        /**
         * Orders by added ascending: added values 1000 and 2500 give -1500, so the first message
         * sorts before the second.
         */
        public int compare(Object arg0, Object arg1) {
            ChatDetialBean p0 = (ChatDetialBean) arg0;
            ChatDetialBean p1 = (ChatDetialBean) arg1;
            return (int) (Long.parseLong(p0.added) - Long.parseLong(p1.added));
        }

    }
}
