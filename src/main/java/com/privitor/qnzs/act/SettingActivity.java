package com.privitor.qnzs.act;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.n;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privitor.app.ApiUrls;
import com.privitor.app.MyApplication;
import com.privitor.app.R;
import com.privitor.app.UserSession;
import com.privitor.qnzs.callback.ResultCallback;
import com.privitor.qnzs.entity.VersionBean;
import com.privitor.qnzs.entity.login.UserBase;
import com.privitor.qnzs.service.DownLoadService;
import com.privitor.qnzs.util.LogUtil;
import com.privitor.qnzs.util.ToastUtil;
import com.privitor.qnzs.view.TitleBar;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Call;

public class SettingActivity extends BaseAct implements View.OnClickListener {

    private static final String ACTION_LOGIN_OUT = "com.privitor.qnzs.login_out";

    RelativeLayout logoutItem, infoItem, clearCacheItem, aboutItem,updateItem;

    private String versionName;
    private String apkUrl;

    private Context context;

    private void initViews() {
        TitleBar tb = new TitleBar(this);
        tb.setLeftClickListener(null).setTitle(getString(R.string.action_settings))
                .setLeftIcon(R.drawable.back_up_white)
                .setBackgroundColor(getResources().getColor(R.color.tittle_blue))
                .setTitleColor(getResources().getColor(R.color.white));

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
        if (ApiUrls.environment == ApiUrls.versionedEnvironment) {
            buildInfo = "?androidversion=2.10";
        }

        OkHttpUtils.get().url(ApiUrls.versionUrl + buildInfo).tag(this)
                .build().execute(new ResultCallback<VersionBean>() {
            @Override
            public void onResponse(VersionBean response, int id) {
                String version = response.init.android.version;
                apkUrl = response.init.android.url;
                if (Double.compare(Double.parseDouble(versionName), Double.parseDouble(version)) == -1) {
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

    private void downloadApk() {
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
        mDialog.setCanceledOnTouchOutside(false);

        mDialog.show();// 显示
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.line0:
                UserSession.getInstance(SettingActivity.this).setLoggedIn(false);
                UserSession.getInstance(SettingActivity.this).setUserBase((UserBase) null);
                UserSession.getInstance(SettingActivity.this).setToken((String) null);

                n.a(this).a(new Intent(ACTION_LOGIN_OUT));
                finish();
                break;
            case R.id.line1:
                Intent it = new Intent(this, InfoEdtAct.class);
                startActivity(it);
                break;
            case R.id.line2:
                MyApplication.getCacheManager().clearCache();
                ToastUtil.show(this, "清除成功！");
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
        versionName = UserSession.getInstance(MyApplication.getInstance()).getVersionName();
        LogUtil.debug(TAG, versionName);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OkHttpUtils.getInstance().cancelTag(this);
    }

}
