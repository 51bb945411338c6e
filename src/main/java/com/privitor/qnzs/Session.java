/*
 * Collects device and package details and holds login and account state as a process-wide
 * singleton. Setters for persistent values call setChanged and then notifyObservers with a Pair of
 * a SessionManager key and the value. SessionManager, registered as the observer, queues these
 * pairs and writes them to preferences. That observer is added on a background thread started by
 * the constructor, so a notification sent before that thread runs reaches no one. Package and
 * telephony getters rerun getApplicationInfo while their field is empty.
 */
package com.privitor.qnzs;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.v4.util.Pair;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.privitor.qnzs.entity.login.User;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Observable;

public class Session extends Observable {
    private final static String TAG = Session.class.getSimpleName();
    private static Session mInstance;
    private Context mContext;
    private SessionManager mSessionManager;
    private String model;
    /** buildVersion */
    private String buildVersion;
    /** MANUFACTURER */
    private String MANUFACTURER;
    private boolean isLogin = false;

    private String versionName;
    private int versionCode;
    private String packageName;
    private String appName;
    private String imei;
    private String macAddress;
    private String sim;
    private String iccid;
    private String phoneNumber;
    private User user;

    private String mobile;
    private String uid;
    private String password;
    private int aid;

    /** Android Version SDK number */
    private int osVersion;
    private String debugType;

    public boolean isDebug;

    private Session(Context context) {
        synchronized (this) {
            mContext = context;
            osVersion = Build.VERSION.SDK_INT;
            buildVersion = Build.VERSION.RELEASE;

            MANUFACTURER = Build.MANUFACTURER;
            try {
                // UTF-8 is always supported, so the catch does not run in practice; spaces and
                // symbols in the model name are encoded for use in a URL.
                model = URLEncoder.encode(Build.MODEL, "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }

            readSettings();
        }
    }

    private void readSettings() {
        // Package and telephony lookups run off the calling thread; until that thread finishes,
        // getAppName returns null, while the other getters fill their fields on demand.
        Thread t = new Thread() {
            @Override
            public void run() {
                mSessionManager = SessionManager.get(mContext);
                addObserver(mSessionManager);
                getApplicationInfo();
                setChanged();
            }
        };
        t.start();
    }

    /**
     * Creates the instance on the first call and returns it on later calls, ignoring the context
     * passed to them.
     */
    public static Session get(Context context) {
        if (null == mInstance) {
            mInstance = new Session(context);
        }
        return mInstance;
    }

    /**
     * If NameNotFoundException is thrown, or SecurityException when the phone-state permission is
     * missing, the fields not yet reached keep their previous values.
     */
    private void getApplicationInfo() {
        PackageManager pm = mContext.getPackageManager();

        try {
            PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(),
                    0);
            versionName = pi.versionName;
            versionCode = pi.versionCode;

            ApplicationInfo ai = pm.getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            appName = String.valueOf(ai.loadLabel(pm));
            packageName = mContext.getPackageName();

            TelephonyManager telMgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            imei = telMgr.getDeviceId();
            iccid = telMgr.getSimSerialNumber();
            sim = telMgr.getSubscriberId();
            phoneNumber = telMgr.getLine1Number();
        } catch (PackageManager.NameNotFoundException | SecurityException e) {
            e.printStackTrace();
        }
    }

    public int getVersionCode() {
        // Zero means the value has not been read yet, so the lookup is retried; it stays zero if
        // the package lookup fails.
        if (versionCode <= 0) {
            getApplicationInfo();
        }
        return versionCode;
    }

    public String getPackageName() {
        if (TextUtils.isEmpty(packageName)) {
            getApplicationInfo();
        }
        return packageName;
    }

    public String getVersionName() {
        if (TextUtils.isEmpty(versionName)) {
            getApplicationInfo();
        }
        return versionName;
    }

    public String getAppName() {
        return appName;
    }

    public String getImei() {
        // With no SIM or without the permission the value stays null or empty, so the full lookup
        // is repeated on every call.
        if (TextUtils.isEmpty(imei)) {
            getApplicationInfo();
        }
        return imei;
    }

    public String getSim(){
        if (TextUtils.isEmpty(sim)) {
            getApplicationInfo();
        }
        return sim;
    }
    public String getIccid() {
        if (TextUtils.isEmpty(iccid)) {
            getApplicationInfo();
        }
        return iccid;
    }

    public String getMacAddress() {
        if (TextUtils.isEmpty(macAddress)) {
            // Read from the current Wi-Fi connection and cached once the result is non-empty.
            WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            macAddress = info.getMacAddress();
        }
        return macAddress;
    }

    public String getModel(){
        return model;
    }

    public String getBuildVersion(){
        return buildVersion;
    }

    public String getMANUFACTURER(){
        return MANUFACTURER;
    }

    /**
     * 登录状态与用户ID都存在MyApplication中, 全App共用一份
     */
    public boolean isLogin() {
        // Reads the shared flag, not this object's isLogin field, so a value set elsewhere through
        // MyApplication is seen here.
        return MyApplication.isLogin;
    }

    /**
     * 设置登录状态
     */
    public void setLogin(boolean isLogin) {
        // The shared flag is always updated, but observers hear only of real changes against the
        // local field, which starts false. Example: a first setLogin(false) sends nothing, and a
        // later setLogin(true) sends the pair (KEY_ISLOGIN, true).
        MyApplication.isLogin = isLogin;
        if (this.isLogin != isLogin) {
            this.isLogin = isLogin;
            super.setChanged();
            super.notifyObservers(new Pair<>(SessionManager.KEY_ISLOGIN, isLogin));
        }

    }

    public int getLastVersion() {
        // Read from preferences through the manager, not from this object.
        return SessionManager.get(mContext).getLastVersion();
    }

    /**
     * 设置最新版本号
     *
     * @param lastVersion
     */
    public void setLastVersion(int lastVersion) {
        // Nothing is kept here; the int is boxed to Integer and reaches preferences only through
        // the observer's putInt.
        super.setChanged();
        super.notifyObservers(new Pair<>(SessionManager.KEY_LASTVERSION, lastVersion));
    }



    public User getUser() {
        return user;
    }

    /**
     * 设置用户信息
     */
    public void setUser(User user) {
        this.user = user;
        // The app-wide ids come from the user, or are reset to the defaults when the user is null;
        // observers are notified in both cases.
        if (user != null) {
            MyApplication.setuID(user.getUid());
            MyApplication.setOrgID(user.getOrgid());
        } else {
            // 退出登录: 恢复为未登录的演示用户和根组织
            MyApplication.setuID(MyApplication.DEMO_UID);
            MyApplication.setOrgID(MyApplication.ROOT_ORGID);
        }
        super.setChanged();
        super.notifyObservers(new Pair<>(SessionManager.KEY_USERACCOUNTCHANGE, user));
    }

    public String getUid() {
        // Returns the shared id, not the uid field, so it reflects the last setUser call or the
        // demo default.
        return MyApplication.uID;
    }

    /**
     * 记住登录的账号(手机号)和密码, 由SessionManager保存
     */
    public void setUsername(String username) {
        this.mobile = username;
        super.setChanged();
        // The manager stores this value as a String under the mobile key.
        super.notifyObservers(new Pair<>(SessionManager.KEY_MOBILE, username));
    }

    public void setPassword(String password) {
        this.password = password;
        super.setChanged();
        super.notifyObservers(new Pair<>(SessionManager.KEY_PASSWORD, password));
    }

}
