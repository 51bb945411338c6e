/*
 * Asks for the permissions passed in its launch Intent, then finishes with a result code that
 * tells the caller whether all of them were granted. onResume checks which permissions are
 * missing, and either finishes at once or requests them. onRequestPermissionsResult finishes on a
 * full grant, or else shows a dialog that offers to quit or to open the app's system settings. The
 * granted flag links these steps: the resume right after a denial does not request again over the
 * dialog, and a later resume, such as coming back from settings, checks again.
 */
package com.privitor.qnzs.act;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.privitor.app.R;
import com.privitor.qnzs.util.PermissionHelper;
import com.privitor.qnzs.util.ToastUtils;

/**
 * 用于申请权限，并在申请到权限后自动结束. <p/>
 * <p>
 * 启动时须在 Intent 中传入 EXTRA_PERMISSION 权限数组参数.
 * <p/>
 */
public class PermissionsActivity extends AppCompatActivity {

    private static final String EXTRA_PERMISSION = "com.privitor.qnzs.permission.extra_permission";

    // 不能为 0: 按返回键退出时结果为 RESULT_CANCELED(0), 须视为未授权
    public static final int PERMISSIONS_GRANTED = RESULT_OK;

    public static final int PERMISSIONS_DENIED = 10;

    /**
     * False only between a denial and the next onResume; it starts true in onCreate so that the
     * first resume makes the request.
     */
    private boolean granted;

    /**
     * 启动权限申请页面, 结果码为 PERMISSIONS_GRANTED, 否则(PERMISSIONS_DENIED 或按返回键退出)均为未授权
     */
    public static void startActivityForResult(Activity activity, int requestCode, String... permissions) {
        Intent intent = new Intent(activity, PermissionsActivity.class);
        intent.putExtra(EXTRA_PERMISSION, permissions);
        activity.startActivityForResult(intent, requestCode);
    }

    private PermissionHelper permissionHelper;

    /**
     * 请求权限
     */
    private void requestPermissions(@NonNull String... permissions) {
        ActivityCompat.requestPermissions(this, permissions, GRANT_PERMISSION_REQUEST_CODE);
    }

    /**
     * A single PERMISSION_DENIED is enough to fail, and an empty array counts as all granted.
     */
    private boolean isAllGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    private String[] getRequestedPermissions() {
        Intent intent = getIntent();
        return intent.getStringArrayExtra(EXTRA_PERMISSION);
    }

    private void finishGranted() {
        setResult(PERMISSIONS_GRANTED);
        ToastUtils.showDebug(this, "get the permission.");
        finish();
    }

    /**
     * 显示缺少权限的提示对话框.
     */
    private void showPermissionDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("帮助");
        builder.setMessage("当前应用缺少必要权限");
        // Quit reports PERMISSIONS_DENIED; the settings button leaves this screen open, so when
        // the user comes back onResume checks the permissions again.
        builder.setNegativeButton(R.string.quit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setResult(PERMISSIONS_DENIED);
                finish();
            }
        });
        builder.setPositiveButton(R.string.settings,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openAppSettings();
                    }
                });
        builder.show();
    }

    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // 本应用的包名通过getPackageName()方法获取
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starting without the extra throws at once; only the static startActivityForResult sets
        // that extra.
        if (getIntent() == null || !getIntent().hasExtra(EXTRA_PERMISSION)) {
            throw new RuntimeException(
                    "PermissionsActivity需要使用静态startActivityForResult方法启动!");
        }

        setContentView(R.layout.activity_permissions);
        permissionHelper = new PermissionHelper(this);
        granted = true;
    }

    private static final int GRANT_PERMISSION_REQUEST_CODE = 0;

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 权限申请回调
        if (requestCode == GRANT_PERMISSION_REQUEST_CODE
                && isAllGranted(grantResults)) {
            granted = true;
            finishGranted();
        } else {
            // A denial, or a result for any other request code, leads to the help dialog, and
            // clearing the flag makes the next onResume skip its check.
            granted = false;
            showPermissionDialog();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (granted) {
            String[] permissions = getRequestedPermissions();
            // lacksPermissions decides whether a request is needed; if nothing is missing, the
            // screen finishes as granted without showing any prompt.
            boolean needToSettings = permissionHelper.lacksPermissions(permissions);
            if (needToSettings) {
                requestPermissions(permissions);
            } else {
                finishGranted();
            }
        } else {
            granted = true;
        }
    }
}
