/*
 * Holds process-wide static state shared across the app: the login flag, the current user and
 * organisation ids, a refresh flag, and the application instance, which is set in onCreate.
 */
package com.privitor.qnzs;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.privitor.qnzs.util.LogUtil;

import org.afinal.simplecache.ACache;

import java.util.ArrayList;

/**
 * Application
 */
public class MyApplication extends Application {
	public static ArrayList<Activity> listActivity = new ArrayList<Activity>();
	public static MyApplication instance;
	public static Context context;
	/** 是否登陆 */
	public static boolean isLogin = false;

	/** 是否为正式版本 */
	public static boolean isRelease = false;

	public static String currentUser;// 当前用户

	/**
	 * DEMO_UID and ROOT_ORGID copy these starting values once at class load, so they keep "42245"
	 * and "2661" after the setters change uID and orgID.
	 */
	public static String uID = "42245";
	public static String orgID = "2661";
	/** 未登录时的默认值, 退出登录后恢复 */
	public static final String DEMO_UID = uID, ROOT_ORGID = orgID;
	public static String myName = "demoUser";
	/** 第三方登录的来源: 1 微博, 2 QQ, 3 微信 */
	public static int loginType;

	public static MyApplication getMyApplication() {
		return instance;
	}

	public static void setuID(String uID) {
		MyApplication.uID = uID;
	}

	public static void setOrgID(String orgID) {
		MyApplication.orgID = orgID;
	}

	/** 列表是否需要刷新; 发布或修改问题后置位 */
	public static boolean needRefresh;

	public static void setNeedRefresh(boolean needRefresh) {
		MyApplication.needRefresh = needRefresh;
	}

	public static String getuID() {
		return uID;
	}

	public static String getOrgID() {
		return orgID;
	}

	/** App的磁盘缓存(ASimpleCache), 设置界面可清除 */
	public static ACache getCache() {
		// Depends on onCreate having set instance, so it must not be called before the application
		// is created.
		return ACache.get(instance);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		LogUtil.i("MyApplication", "MyApplication");
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();

	}

}
