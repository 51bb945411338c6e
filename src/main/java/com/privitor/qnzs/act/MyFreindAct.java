/*
 * Shows the session user's friends in a paged list with pull-to-refresh and load-more, and lets
 * the user remove a friend after confirming. onCreate wires the refresh layout and list to this
 * activity, then posts an auto-refresh that leads to loadFriends(1). loadFriends posts the page
 * and user id as JSON. Its callback holds the shared loading flag from onBefore to onAfter, clears
 * the list for page 1 and appends results through appendFriends. A row's button stores the friend
 * id in pendingFriendId and opens a dialog. The dialog's confirm button calls removeFriend, which
 * reloads page 1 on success.
 */
package com.privitor.qnzs.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bumptech.glide.Glide;
import com.privitor.app.R;
import com.privitor.qnzs.callback.ResultCallback;
import com.privitor.qnzs.dao.MessageDao;
import com.privitor.qnzs.entity.topic.HumanBean;
import com.privitor.qnzs.entity.topic.UserFocusDao;
import com.privitor.qnzs.net.RequestSigner;
import com.privitor.qnzs.util.Const;
import com.privitor.qnzs.util.LogUtil;
import com.privitor.qnzs.util.ToastUtils;
import com.privitor.qnzs.view.CircleTransform;
import com.privitor.qnzs.view.LoadingFooter;
import com.privitor.qnzs.view.TittleBarView;
import com.privitor.qnzs.view.XListView;
import com.zhy.http.okhttp.OkHttpUtils;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

/*
我的好友界面
 */
public class MyFreindAct extends BaseAct implements OnClickListener, DialogInterface.OnCancelListener, OnItemClickListener, XListView.OnLoadMoreListener, PtrHandler {
    /**
     * Adapter over friendList, created in onCreate and notified after every change to that list.
     */
    MyFreindAct.FriendAdapter friendAdapter;
    /**
     * Set by getView to the holder of the row being bound. Each row's listeners capture their own
     * friend, not this field.
     */
    MyFreindAct.FriendViewHolder holder;
    /**
     * Id of the friend whose button was tapped last, read when the dialog's confirm button is
     * pressed. A later tap before confirming replaces it.
     */
    String pendingFriendId;

    /**
     * Backing list shared by reference with friendAdapter. It is cleared or appended to, never
     * replaced, so the adapter keeps seeing the same data.
     */
    private ArrayList<HumanBean> friendList = new ArrayList<HumanBean>();

    /**
     * Context used by the adapter for image loading and for starting the detail screen.
     */
    Activity activity = this;

    /**
     * Last status "0" response. Its total bounds loadMore, and it stays null until the first
     * successful load.
     */
    private UserFocusDao friendData;
    private PtrClassicFrameLayout refreshLayout;
    private XListView listView;
    /**
     * Page of the last successful load. It starts at 0 and becomes 1 once the first refresh
     * succeeds.
     */
    private int currentPage;
    /**
     * True from onBefore to onAfter of a friends request. Refresh, pull-down and load-more check
     * it, so none of them starts another request while one is in flight.
     */
    private boolean loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_topic);

        new TittleBarView(this)
                .setTxtTittleText(getString(R.string.myfreind))
                .setBtn_BackOnClickListener(null)
                .setBtn_BackImg(R.drawable.back_up_white)
                .setTittleBarBgColor(getResources().getColor(R.color.tittle_blue))
                .setTxtTittleColor(getResources().getColor(R.color.white));


        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.ptr_frame);
        // A pull first asks checkCanDoRefresh and then calls onRefreshBegin on this activity.
        refreshLayout.setPtrHandler(this);
        listView = (XListView) findViewById(R.id.listview);
        listView.setOnLoadMoreListener(this);

        friendAdapter = new MyFreindAct.FriendAdapter(friendList);

        listView.setOnLoadMoreListener(this);
        listView.setOnItemClickListener(this);
        listView.setAdapter(friendAdapter);

        // loading is still false in onCreate, so the auto-refresh is posted here. It runs 100 ms
        // later on the view's queue, after onCreate has returned.
        if (!loading) {
            refreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // autoRefresh makes the layout call onRefreshBegin, which loads page 1.
                    refreshLayout.autoRefresh();
                }
            }, 100);
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }

    /**
     * 获取好友数据
     */
    public void loadFriends(final int page) {

        // The page is sent as text, so page 2 becomes "2". The same map is given to RequestSigner
        // for the headers, so the body and the headers come from identical values.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("pageNO", page + "");
        params.put("userID", session.getUid());

        String jsonString = new Gson().toJson(params);
        OkHttpUtils.postString().content(jsonString).url(Const.MY_FRIENDS).headers(RequestSigner.getInstance().buildHeaders("", params))
                .tag(this)
                .build()
                .execute(new ResultCallback<UserFocusDao>() {
                    @Override
                    public void onBefore(Request request, int id) {
                        // Set before the request goes out, so a refresh or loadMore that arrives
                        // in the meantime is refused.
                        loading = true;
                        LogUtil.log(logTag, "onStart");
                    }

                    @Override
                    public void onAfter(int id) {
                        // Reset whether the request succeeded or failed, so an error does not
                        // leave refresh and load-more blocked.
                        loading = false;
                        LogUtil.log(logTag, "onAfter");

                        // This runs after every request, so the footer goes back to Idle and
                        // replaces the Loading state set in loadMore.
                        refreshLayout.refreshComplete();
                        listView.setFooterViewState(LoadingFooter.State.Idle);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Failures are only logged. The rows stay and currentPage does not
                        // advance, so the next loadMore asks for the same page again.
                        LogUtil.log(logTag, "onError");
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(UserFocusDao response, int id) {
                        // Page 1 replaces the list. The list is emptied before the status check,
                        // so a page 1 response with another status leaves it empty.
                        if (page == 1) {
                            friendList.clear();
                            friendAdapter.notifyDataSetChanged();
                        }

                        // Only status "0" counts as success, and only then does currentPage move.
                        // For example, after page 2 loads, currentPage is 2 and the next loadMore
                        // asks for page 3.
                        if (response.status.equals("0")) {
                            currentPage = page;
                            MyFreindAct.this.friendData = response;
                            appendFriends(friendData);
                        }
                    }
                });
    }

    /**
     * Returns without a dialog when the context is an Activity that is finishing.
     */
    public void showConfirmDialog(Context context, String title, String message) {
        if ((context instanceof Activity) && ((Activity) context).isFinishing()) {
            return;
        }
        // The confirm button removes whichever id pendingFriendId holds at the moment it is
        // pressed.
        AlertDialog alertDialog = new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                removeFriend(MyFreindAct.this.pendingFriendId);
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel only closes the dialog. Nothing is removed and no cancel listener is set.
                dialog.cancel();
            }
        }).create();
        // Only taps outside the dialog are blocked, and the back key can still cancel it.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * Adds one page of results to the end of friendList and notifies the adapter. It is called
     * only after the status check, so rows build up page by page; for example, two pages of 10
     * give 20 rows.
     */
    public void appendFriends(UserFocusDao data) {
        friendData = data;
        // A null result keeps the list as it is. On page 1 it was already cleared in onResponse.
        if (friendData.result != null) {
            friendList.addAll(friendData.result);
            friendAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefreshBegin(final PtrFrameLayout ptrFrameLayout) {
        // A pull during a running load starts nothing. The header then closes when that load's
        // onAfter calls refreshComplete.
        if (!loading) {
            loadFriends(1);
        }
    }

    //删除好友
    public void removeFriend(String friendId) {

        // The body pairs the friend id with the session user id. The same map is passed to
        // RequestSigner for the headers.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("friendID", friendId);
        params.put("userID", session.getUid());
        String jsonString = new Gson().toJson(params);
        OkHttpUtils.postString().content(jsonString).url(Const.REMOVE_FRIEND)
                .headers(RequestSigner.getInstance().buildHeaders("", params))
                .tag(this)
                .build()
                .execute(new ResultCallback<MessageDao>() {
                    @Override
                    public void onBefore(Request request, int id) {
                        LogUtil.log(logTag, "onStart");
                    }

                    @Override
                    public void onAfter(int id) {
                        LogUtil.log(logTag, "onAfter");
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtil.log(logTag, "onError");
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(MessageDao response, int id) {
                        // Status is compared as a number here. On success the list reloads from
                        // page 1 and the server's result text is shown as a toast.
                        if (response.status == 0) {
                            loadFriends(1);
                            ToastUtils.showToastShort(getApplicationContext(), response.result);
                        }
                    }
                });

    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // A pull is allowed only when the list can be pulled down from the top and no load is
        // running.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header) && !loading;
    }

    /**
     * 继续加载更多好友
     */
    @Override
    public void loadMore() {
        // Until a successful load has set friendData, the footer shows TheEnd.
        if (!loading && friendData != null && currentPage < friendData.total) {
            // total is compared with page numbers. For example, currentPage 1 with total 3
            // requests page 2, and at currentPage 3 the footer shows TheEnd.
            loadFriends(currentPage + 1);
            listView.setFooterViewState(LoadingFooter.State.Loading);
        } else {
            // Also reached while a load is running, so the footer can read TheEnd even when more
            // pages remain.
            listView.setFooterViewState(LoadingFooter.State.TheEnd);
        }
    }


    //我的好友adapter
    class FriendAdapter extends BaseAdapter {
        /**
         * The same object as friendList, so changes made there show here after
         * notifyDataSetChanged.
         */
        ArrayList<HumanBean> friends;

        public FriendAdapter(ArrayList<HumanBean> friends) {
            this.friends = friends;
        }

        @Override
        public int getCount() {
            return friends.size();
        }

        @Override
        public Object getItem(int position) {
            return friends.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }


        /**
         * Reuses a recycled row's holder from its tag, or inflates a new row and stores its holder
         * in the tag. Listeners are set again on each bind, so they always refer to the friend at
         * this position and not to the row's earlier use.
         */
        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            final HumanBean friend = friends.get(i);


            if (view == null) {
                holder = new FriendViewHolder();
                view = View.inflate(MyFreindAct.this, R.layout.list_item_focus, null);
                holder.nickText = (TextView) view.findViewById(R.id.txt_nick);
                holder.headImage = (ImageView) view.findViewById(R.id.img_head);
                holder.focusButton = (TextView) view.findViewById(R.id.btn_focus);
                view.setTag(holder);
            } else {
                holder = (FriendViewHolder) view.getTag();
            }

            holder.nickText.setText(friend.nickname);
            // Glide shows the default header image while loading and on failure, and applies
            // CircleTransform to the avatar.
            Glide.with(activity).load(friend.avatar).placeholder(R.drawable.header_personal).transform(new CircleTransform(activity)).error(R.drawable.header_personal).into(holder.headImage);

            holder.headImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, ExpertDetailAct.class);
                    // Opens the detail screen with the friend's friendID, passed as userID.
                    intent.putExtra("userID", friend.friendID);
                    activity.startActivity(intent);
                }
            });

            holder.focusButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The id is stored before the dialog opens because the dialog's confirm button
                    // reads it from the activity, not from this row.
                    pendingFriendId = friend.friendID;
                    showConfirmDialog(MyFreindAct.this, getString(R.string.operate), getString(R.string.cancelFocus));
                }
            });

            return view;
        }

    }

    /**
     * Keeps a row's views in its tag, so findViewById runs only when a row is inflated.
     */
    class FriendViewHolder {
        ImageView headImage;
        TextView nickText;
        TextView focusButton;
    }
}
