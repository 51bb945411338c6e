/*
 * Lets the user pick an organisation, drilling into child organisations, and applies the choice
 * across the app. onCreate registers the activity in MyApplication.listActivity, reads the applied
 * id into savedOrgId and loads page 1 of the root list. loadOrgans feeds each successful page to
 * addOrgans, which keeps 全国 first and ticks entries matching savedOrgId. Tapping an entry moves
 * the tick and, for a non-root entry with children, opens OrgSwitchAct for it. Submit applies the
 * ticked entry through MyApplication, sends three local broadcasts and closes all registered
 * screens.
 */
package com.privitor.qnzs.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.privitor.app.R;
import com.privitor.qnzs.MyApplication;
import com.privitor.qnzs.adapter.SwitcherAdapter;
import com.privitor.qnzs.callback.ResultCallback;
import com.privitor.qnzs.entity.organ.Organ;
import com.privitor.qnzs.entity.organ.Organlist;
import com.privitor.qnzs.net.RequestSigner;
import com.privitor.qnzs.util.Const;
import com.privitor.qnzs.util.LogUtil;
import com.privitor.qnzs.view.LoadingFooter;
import com.privitor.qnzs.view.TittleBarView;
import com.privitor.qnzs.view.XListView;
import com.zhy.http.okhttp.OkHttpUtils;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

/**
 * Organisation picker. It lists organisations under the root id, with a "全国" entry first.
 * Confirming stores the choice app-wide and finishes every activity registered in listActivity.
 */
public class FirstSwitchAct extends BaseAct implements View.OnClickListener,
        XListView.OnLoadMoreListener, PtrHandler {
    private String logTag = "< OrganSwitch >";
    private Activity activity;

    private PtrClassicFrameLayout ptrFrame;
    private XListView listView;
    private View loadingView;

    private SwitcherAdapter adapter;
    private ArrayList<Organ> organs = new ArrayList<Organ>();

    /**
     * savedOrgId is the id ticked when pages arrive. It holds the applied id from MyApplication at
     * start and on resume, or the id last tapped.
     */
    private String savedOrgId;
    /**
     * selectedOrgId holds the root id, set to 2661 in onCreate. It is sent as the parent in
     * loadOrgans, and the tap handler uses it to recognise the 全国 entry.
     */
    private String selectedOrgId;

    private boolean refreshing = false;
	private boolean loading;
    /**
     * loadedPage and curPage are both set to the page of the last successful reply. totalPages
     * comes from that reply and stops loadMore.
     */
    private int loadedPage = 0;

	private int curPage = 1; // 第一页
	private int totalPages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_switch);
        activity = this;
        // Registered so that submit can finish this screen together with the other registered
        // ones.
        MyApplication.listActivity.add(this);
        selectedOrgId = "2661";
        savedOrgId = MyApplication.getOrgID();
        initViews();
        loadInitialPages();
    }

    private void loadOrgans(final int page) {
        String url = Const.URL_SWITCH_GETLIST;
        Map<String, String> params = new HashMap<String, String>();
        // The parent id and page number go into the JSON body, and the same map is passed to the
        // header signer.
        params.put("orgID", selectedOrgId);
        LogUtil.log(logTag, "orgID" + selectedOrgId);
        params.put("pageNO", "" + page);
        Gson gson = new Gson();
        String jsonParam = gson.toJson(params);
        OkHttpUtils.postString().content(jsonParam).url(url).headers(RequestSigner.getInstance().buildHeaders("", params)).tag(this).build().execute(new ResultCallback<Organlist>() {

            @Override
            public void onResponse(Organlist organlist, int arg1) {
                handleResponse(organlist, arg1);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // An error only clears the flag. The page counters stay put, so the same page can
                // be requested again.
                loading = false;
            }

            protected void handleResponse(Organlist organlist, int id) {
                if (organlist.getStatus() == 0) {
                    // Both fields follow the latest successful reply.
                    loadedPage = page;
                    curPage = page;
                    totalPages = organlist.getTotal();

                    // Each entry is copied into a new Organ holding only its id and name, so no
                    // tick state from the reply is kept. Ticks are applied in addOrgans.
                    ArrayList<Organ> list = (ArrayList<Organ>) organlist.getList();
                    ArrayList<Organ> listOrgan = new ArrayList<Organ>();

                    for (int i = 0; i < list.size(); i++) {
                        listOrgan.add(i, new Organ(list.get(i).getOrg_id(), list.get(i).getOrg_name()));
                    }

                    addOrgans(listOrgan);

                    LogUtil.log(logTag, "organ(i) = " + organlist.getList().size());

                }
            }

            @Override
            public void onBefore(Request request, int id) {
                loading = true;
                // The full-screen loading view shows only while the list is still empty.
                if (organs.isEmpty() && !refreshing) {
                    loadingView.setVisibility(View.VISIBLE);
                } else {
                    loadingView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAfter(int id) {
                loading = false;
                LogUtil.log(logTag, "onAfter");
                ptrFrame.refreshComplete();
                listView.setFooterViewState(LoadingFooter.State.Idle);
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    private void addOrgans(ArrayList<Organ> list) {
        LogUtil.log(logTag, "addData()");
        try {
            if (organs.isEmpty()) {
                // The 全国 entry is added only into an empty list. It therefore sits at index 0,
                // ahead of the first page, and is never duplicated.
                organs.add(0, new Organ("2661", "全国"));
		   }
            if(!list.isEmpty()) {
                LogUtil.log(logTag, "this is addData() addAll(list)");
                organs.addAll(list);
        	}
            // Each call ticks every entry matching savedOrgId, including 全国 when the saved id is
            // 2661. This loop never clears a tick; the tap handler does that.
            for (int i = 0; i < organs.size(); i++) {
                Organ val = organs.get(i);
                if (val.getOrg_id().equals(savedOrgId)) {
                    val.setIsCheck(true);
                }
            }
            // Guards against a call before initViews has created the adapter.
            if (adapter != null) {
                LogUtil.log(logTag, "this is addData() notifydataset");
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels this activity's tagged requests, including the child probes started from the tap
        // handler.
        OkHttpUtils.getInstance().cancelTag(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Picks up an id applied while another screen was on top. It affects ticks on pages that
        // arrive later, not entries already shown.
        savedOrgId = MyApplication.getOrgID();
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
        // Requests the current page. checkCanDoRefresh allows this only while the list is empty.
        loadOrgans(curPage);
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return organs.isEmpty();
    }

    @Override
    public void loadMore() {
        // After page 1 of 3 has loaded, loadedPage 1 < 3, so page 2 is requested. Once page 3 is
        // in, or while a request runs, the footer shows the end.
        if (!loading && loadedPage < totalPages) {
            LogUtil.log(logTag, "isloading: " + loading);
            LogUtil.log(logTag, "pageNO: " + curPage);
            loadOrgans(curPage + 1);
            listView.setFooterViewState(LoadingFooter.State.Loading);
        } else {
            listView.setFooterViewState(LoadingFooter.State.TheEnd);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                String orgID = "";
                String locaName = "全国";
                // All entries are scanned and the last ticked one wins. With none ticked, orgID
                // keeps its empty start value and the tip toast is shown instead.
                for (int j = 0; j < organs.size(); j++) {
                    if (organs.get(j).getIsCheck() == true) {
                        orgID = organs.get(j).getOrg_id();
                        locaName = organs.get(j).getOrg_name();
                    }
                }
                if (orgID != "") {
                    LogUtil.log(logTag, "提交orgID。。。");
                    // The id is stored before the broadcasts are sent, so the new value is already
                    // in place when they are delivered.
                    MyApplication.setOrgID(orgID);
                    LocalBroadcastManager.getInstance(activity)
                            .sendBroadcast(new Intent("com.privitor.qnzs.youth_navi_refresh"));
                    LogUtil.log(logTag, "提交 orgid ");
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(
                            new Intent("com.privitor.qnzs.organ_compelete"));
                    LocalBroadcastManager.getInstance(activity)
                            .sendBroadcast(new Intent("com.privitor.qnzs.newsub_refresh"));
                    Toast.makeText(getApplicationContext(), locaName, Toast.LENGTH_SHORT).show();
                    // 结束所有已记录的activity
                    for (Activity act: MyApplication.listActivity) {
                        act.finish();
                    }
                    // Clearing drops the references to the finished screens, this one included.
                    MyApplication.listActivity.clear();
                } else {
                    Toast.makeText(activity, R.string.tips_switch, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    private void initViews() {
        ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.ptr_frameLayout);
        listView = (XListView) findViewById(R.id.listOrg);
        loadingView = findViewById(R.id.loading_layout);
        ptrFrame.setPtrHandler(this);
        ptrFrame.setPullToRefresh(false);
        listView.setOnLoadMoreListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {
                // Only one entry is ticked at a time: all ticks are cleared before the tapped
                // entry is set.
                for (int x = 0; x < organs
			.size(); x++) {
                    organs.get(x)
                            .setIsCheck(false);
                }
                organs.get(position)
                        .setIsCheck(true);
                // Pages that arrive later mark the tapped entry, not the one saved before.
                savedOrgId = organs.get(position).getOrg_id();
                adapter.notifyDataSetChanged();

		   // The item is read again through the list's own adapter to decide whether to drill
		   // down.
		   Object object=parent.getAdapter().getItem(position);

		   if (object instanceof Organ) {
			final Organ organ=(Organ)object;
			if (!organ.getOrg_id().equals(selectedOrgId)) { // 点击的不是全国
				// The list is disabled while the probe for child entries runs, so a second tap
				// cannot start another. onAfter re-enables it after success or error.
				listView.setEnabled(false);
				String url = Const.URL_SWITCH_GETLIST;
		        Map<String, String> params = new HashMap<String, String>();
		        params.put("orgID", organ.getOrg_id());
		        LogUtil.log(logTag, organ.getOrg_id());
		        params.put("pageNO", "1");
		        Gson gson = new Gson();
		        String jsonParam = gson.toJson(params);
		        OkHttpUtils.postString().content(jsonParam).url(url).headers(RequestSigner.getInstance().buildHeaders("", params)).tag(activity).build().execute(new ResultCallback<Organlist>() {
		            @Override
		            public void onResponse(Organlist arg0, int arg1) {
		                handleResponse(arg0, arg1);
		            }

		            @Override
		            public void onError(Call arg0, Exception arg1, int arg2) {	
		            }
		            
		            protected void handleResponse(Organlist organlist, int id) {
		            	// A child screen opens only when the tapped organisation has at least one
		            	// child on page 1. Otherwise the tap just leaves it ticked.
		            	if (organlist.getStatus() == 0 && !organlist.getList().isEmpty()) {
		            		Intent newInt = new Intent(activity, OrgSwitchAct.class);
		            		newInt.putExtra("title", organ.getOrg_name());
				   			newInt.putExtra("orgID", organ.getOrg_id());
				   			startActivity(newInt);
		        		}
		            }
		            
		            @Override
		            public void onAfter(int id) {
		            	listView.setEnabled(true);
        		    }
        		});
			   }
		   }
		}
        });

        TittleBarView tBar = new TittleBarView(activity);
        tBar.setTxtTittleText("切换")
            .setTxtTittleColor(getResources().getColor(R.color.white))
            .setBtn_BackOnClickListener(null)
            .setBtn_BackImg(R.drawable.back_up_white)
            .setBtn_SubmitText("确定")
            .setBtn_SubmitTextColor(getResources().getColor(R.color.white))
            .setBtn_SubmitOnClickListener(this)
            .setTittleBarBgColor(getResources().getColor(R.color.tittle_blue));

        // The adapter shares the organs list, so addOrgans and the tap handler update it in place
        // and then notify.
        adapter = new SwitcherAdapter(activity, organs);
        LogUtil.log(logTag, "mAdapter  " + adapter);
        listView.setAdapter(adapter);
    }

    private void loadInitialPages() {
        // Starts with page 1 of the root list, since curPage is still 1 here.
        loadOrgans(curPage);
    }
}
