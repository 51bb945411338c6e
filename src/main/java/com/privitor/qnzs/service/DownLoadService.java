/*
 * Each start command runs a thread that streams the APK_URL address into a .part file beside the
 * target and renames that file on success. On any failure it deletes the partial file, and in both
 * cases it then stops for that start id. START_NOT_STICKY means a killed download is not
 * restarted.
 */
package com.privitor.qnzs.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.privitor.qnzs.util.LogUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 下载新版本的安装包: 把 "APK_URL" 指向的文件下载到应用的 files/ 下(文件名取网址的最后一段), 下载完结束自己
 */
public class DownLoadService extends Service {

	private static final String TAG = "DownLoadService";

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final String url = intent.getStringExtra("APK_URL");
		new Thread() {
			@Override
			public void run() {
				// The name is the text after the last '/'; e.g. .../app-2.apk gives app-2.apk.
				File apk = new File(getFilesDir(), url.substring(url.lastIndexOf('/') + 1));
				File part = new File(apk.getPath() + ".part");
				try (Response response = OkHttpUtils.getInstance().getOkHttpClient()
						.newCall(new Request.Builder().url(url).build()).execute()) {
					if (!response.isSuccessful()) {
						// A non-success status takes the same catch path as a network error, so an
						// error page is never kept as the file.
						throw new java.io.IOException("HTTP " + response.code());
					}
					try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(part)) {
						byte[] buffer = new byte[8192];
						for (int n; (n = in.read(buffer)) != -1; ) {
							out.write(buffer, 0, n);
						}
					}
					// 下载完整后才改成正式的文件名
					part.renameTo(apk);
					LogUtil.i(TAG, "downloaded " + apk);
				} catch (Exception e) {
					part.delete();
					LogUtil.e(TAG, e);
				}
				// stopSelf(startId) stops the service only if no later start command has arrived,
				// so an overlapping download keeps running.
				stopSelf(startId);
			}
		}.start();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
