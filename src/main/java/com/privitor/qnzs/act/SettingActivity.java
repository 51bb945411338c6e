/*
 * Settings screen with five rows: log out, edit info, clear cache, check for updates and about.
 * Log out clears the session's login state and user, sends a local broadcast with ACTION_LOGIN_OUT
 * and closes the screen. The update row fetches version info and compares its Android version with
 * the installed versionName one segment at a time. If a newer version exists, a dialog appears
 * whose accept button hands the returned APK URL to DownLoadService. Requests are tagged with the
 * activity and cancelled in onDestroy.
 */
package com.privitor.qnzs.act;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privitor.app.R;
import com.privitor.qnzs.MyApplication;
import com.privitor.qnzs.Session;
import com.privitor.qnzs.callback.ResultCallback;
import com.privitor.qnzs.entity.VersionBean;
import com.privitor.qnzs.service.DownLoadService;
import com.privitor.qnzs.util.Const;
import com.privitor.qnzs.util.LogUtil;
import com.privitor.qnzs.util.ToastUtils;
import com.privitor.qnzs.view.TittleBarView;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Call;

public class SettingActivity extends BaseAct implements View.OnClickListener {

    /**
     * Sent only through LocalBroadcastManager, so only receivers registered with that manager
     * inside this app get it.
     */
    private static final String ACTION_LOGIN_OUT = "com.privitor.qnzs.login_out";

    RelativeLayout logoutItem, infoItem, clearCacheItem, aboutItem,updateItem;

    private String versionName;
    /**
     * Set from the version response; downloadApk only runs from the dialog shown after that
     * response, so the value is filled in by then.
     */
    private String apkUrl;

    private Context context;

    private void initViews() {
        TittleBarView tb = new TittleBarView(this);
        tb.setBtn_BackOnClickListener(null).setTxtTittleText(getString(R.string.action_settings))
                .setBtn_BackImg(R.drawable.back_up_white)
                .setTittleBarBgColor(getResources().getColor(R.color.tittle_blue))
                .setTxtTittleColor(getResources().getColor(R.color.white));

        logoutItem = (RelativeLayout) findViewById(R.id.line0);
        infoItem = (RelativeLayout) findViewById(R.id.line1);
        clearCacheItem = (RelativeLayout) findViewById(R.id.line2);
        updateItem = (RelativeLayout) findViewById(R.id.line3);
        aboutItem = (RelativeLayout) findViewById(R.id.line4);

        TextView versionTxt = (TextView) findViewById(R.id.version);
        versionTxt.setText(versionName);

        logoutItem.setOnClickListener(this);
        infoItem.setOnClickListener(this);
        clearCacheItem.setOnClickListener(this);
        updateItem.setOnClickListener(this);
        aboutItem.setOnClickListener(this);
    }

    private void checkVersion() {
        String buildInfo = "";
        // The query string is added only when environment equals versionedEnvironment; otherwise
        // the bare URL is requested.
        if (Const.environment == Const.versionedEnvironment) {
            buildInfo = "?androidversion=2.10";
        }

        OkHttpUtils.get().url(Const.versionUrl + buildInfo).tag(this)
                .build().execute(new ResultCallback<VersionBean>() {
            @Override
            public void onResponse(VersionBean response, int id) {
                String version = response.init.android.version;
                apkUrl = response.init.android.url;
                // A negative result means the server's version is newer; an equal or older version
                // only gets a toast.
                if (compareVersion(versionName, version) < 0) {
                    showUpdateDialog(context, "发现新版本 v" + version, "立刻下载更新？");
                } else {
                    Toast.makeText(context, "已是最新版本", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {

            }
        });
    }

    /**
     * 按段比较版本号, 如 "2.9" 低于 "2.10"
     */
    private static int compareVersion(String a, String b) {
        // Segments are compared as integers, a missing segment counts as 0, and the first non-zero
        // difference is returned. For "3.1" against "3.0.5": 3-3=0, then 1-0=1, so the result is
        // 1. "2.10" against "2.10.0" gives 0. A segment that is not a number makes
        // Integer.parseInt throw NumberFormatException.
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.parseInt(i < x.length ? x[i] : "0") - Integer.parseInt(i < y.length ? y[i] : "0");
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private void downloadApk() {
        // The URL travels to the service as the APK_URL extra, and the service does the download.
        Intent intent = new Intent(context, DownLoadService.class);
        intent.putExtra("APK_URL", apkUrl);
        context.startService(intent);
    }

    public void showUpdateDialog(Context context, String title, String message) {
        // 提示对话框
        AlertDialog mDialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(context.getString(R.string.update_toast_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        downloadApk();
                        dialog.dismiss();
                    }

                })
                .setNegativeButton(context.getString(R.string.update_toast_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).create();// 创建
        // Touching outside the dialog does not close it; only its two buttons do.
        mDialog.setCanceledOnTouchOutside(false);

        mDialog.show();// 显示
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.line0:
                // The session is cleared before the broadcast goes out, so receivers already see
                // the logged-out state.
                Session.get(SettingActivity.this).setLogin(false);
                Session.get(SettingActivity.this).setUser(null);

                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_LOGIN_OUT));
                finish();
                break;
            case R.id.line1:
                Intent it = new Intent(this, InfoEdtAct.class);
                startActivity(it);
                break;
            case R.id.line2:
                // Clears the application-wide cache while the screen stays open.
                MyApplication.getCache().clear();
                ToastUtils.showToastShort(this, "清除成功！");
                break;
            case R.id.line3:
                checkVersion();
                break;
            case R.id.line4:
                Intent intent = new Intent(this, AboutAct.class);
                intent.putExtra("title", "关于青年之声");
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        context = this;
        // versionName must be set before initViews, which displays it, and before checkVersion
        // compares against it.
        versionName = Session.get(MyApplication.getMyApplication()).getVersionName();
        LogUtil.log(logTag, versionName);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels pending calls tagged with this activity, such as the version check, so their
        // callbacks do not reach a destroyed screen.
        OkHttpUtils.getInstance().cancelTag(this);
    }

}
