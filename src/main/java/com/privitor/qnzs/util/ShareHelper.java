/*
 * Creates the WeChat, QQ and Weibo handles and the bottom share dialog up front, so show only
 * displays the dialog. Clicks go back to the hosting activity, which then calls one of the share
 * methods. The WeChat and Weibo senders show a toast only when their send call returns false,
 * while QQ reports completion, error or cancel through its listener. shareWebPage is the only user
 * of the description that setShareContent stores, so setShareContent must run first.
 */
package com.privitor.qnzs.util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

import com.privitor.qnzs.R;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

/**
 * 分享: 底部弹出的分享对话框, 分享到微信、QQ和微博
 * The dialog's five share items are handed to the activity's ShareListener by index (0 图片,
 * 1 微信好友, 2 朋友圈, 3 QQ好友, 4 新浪微博), its "more" row by view id (R.id.report); the
 * activity then calls the share method of that item. Each share reports its outcome as a toast.
 * An activity that is no ShareListener gets a dialog whose items do nothing.
 */
public class ShareHelper implements View.OnClickListener {

	public interface ShareListener {
		void onShareSelected(int index);

		void onMoreSelected(int viewId);
	}

	/**
	 * Position matters: an id's index here is the index passed to onShareSelected, so reordering
	 * the array changes which share an activity performs.
	 */
	private static final int[] SHARE_ITEMS = {R.id.share_image, R.id.share_wechat, R.id.share_moments,
			R.id.share_qq, R.id.share_weibo};

	private final Activity activity;
	private final ShareListener listener;
	private final Dialog dialog;
	private final IWXAPI wxApi;
	private final Tencent tencent;
	private final IWeiboShareAPI weiboApi;
	/** 分享网页时的描述 */
	private String content;

	/**
	 * @param savedInstanceState 微博客户端分享后界面重建时读回结果用; 没有微博客户端时不会有结果
	 */
	public ShareHelper(Activity activity, Bundle savedInstanceState) {
		this.activity = activity;
		listener = activity instanceof ShareListener ? (ShareListener) activity : null;
		wxApi = WXAPIFactory.createWXAPI(activity, "YOUR_WX_APP_ID", false);
		// The app id is registered with WeChat here, before any sendReq.
		wxApi.registerApp("YOUR_WX_APP_ID");
		tencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity);
		weiboApi = WeiboShareSDK.createWeiboAPI(activity, "YOUR_WEIBO_APP_KEY");
		weiboApi.registerApp();
		dialog = new Dialog(activity);
		// The title feature must be requested before setContentView; Android rejects feature
		// requests once content is set.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_share);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		for (int id : SHARE_ITEMS) {
			// findViewById works on the dialog only because setContentView already ran; every id
			// in SHARE_ITEMS must exist in dialog_share.
			dialog.findViewById(id).setOnClickListener(this);
		}
		dialog.findViewById(R.id.report).setOnClickListener(this);
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		if (listener == null) {
			return;
		}
		// Linear search over the five ids. The only other view given this listener is R.id.report,
		// which goes to onMoreSelected.
		for (int i = 0; i < SHARE_ITEMS.length; i++) {
			if (v.getId() == SHARE_ITEMS[i]) {
				listener.onShareSelected(i);
				return;
			}
		}
		listener.onMoreSelected(v.getId());
	}

	/**
	 * 网页分享的描述; 标题和链接随各分享方法传入
	 */
	public void setShareContent(String title, String content, String url) {
		this.content = content;
	}

	/**
	 * 图片分享给微信好友 (图片消息不带链接)
	 */
	public void shareImage(String title, String url, Bitmap bitmap) {
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = new WXImageObject(bitmap);
		msg.title = title;
		// The full bitmap goes in the image object and a copy scaled to exactly 120 by 120,
		// whatever the source shape, serves as the thumbnail.
		msg.setThumbImage(Bitmap.createScaledBitmap(bitmap, 120, 120, true));
		sendToWeChat(msg, SendMessageToWX.Req.WXSceneSession);
	}

	/**
	 * 网页分享到微信: toFriend为true发给好友, false发到朋友圈 (微信的缩略图须为图片数据, 图标地址不随网页发送)
	 */
	public void shareWebPage(boolean toFriend, String title, String url, String imageUrl) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = webpage;
		msg.title = title;
		// content is whatever setShareContent stored last, or null if it was never called.
		msg.description = content;
		sendToWeChat(msg, toFriend ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline);
	}

	private void sendToWeChat(WXMediaMessage msg, int scene) {
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds serves as the transaction id that tells requests apart.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = scene;
		// A false result is treated as WeChat being absent; true only means the request was handed
		// over, not that the share finished.
		if (!wxApi.sendReq(req)) {
			ToastUtils.showToastShort(activity, "分享失败，请先安装微信");
		}
	}

	/**
	 * 分享到QQ好友: 标题、摘要、链接和图标地址
	 */
	public void shareFeedWithIcon(String title, String summary, String url, String imageUrl) {
		Bundle params = new Bundle();
		params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
		params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
		params.putString(QQShare.SHARE_TO_QQ_SUMMARY, summary);
		params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url);
		params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imageUrl);
		// Each outcome of the QQ share shows one toast, and the error toast includes
		// UiError.errorMessage.
		tencent.shareToQQ(activity, params, new IUiListener() {
			@Override
			public void onComplete(Object response) {
				ToastUtils.showToastShort(activity, "分享成功");
			}

			@Override
			public void onError(UiError error) {
				ToastUtils.showToastShort(activity, "分享失败：" + error.errorMessage);
			}

			@Override
			public void onCancel() {
				ToastUtils.showToastShort(activity, "取消分享");
			}
		});
	}

	/**
	 * 分享到新浪微博: 一条带链接的文字 (微博的图片须为图片数据, 图标地址不随文字发送)
	 */
	public void shareLinkWithIcon(String title, String summary, String url, String imageUrl) {
		TextObject text = new TextObject();
		// Summary and link are joined by one space into the post text; title and imageUrl are not
		// sent.
		text.text = summary + " " + url;
		WeiboMultiMessage message = new WeiboMultiMessage();
		message.textObject = text;
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = message;
		// A false result from sendRequest is reported as Weibo not being installed.
		if (!weiboApi.sendRequest(activity, request)) {
			ToastUtils.showToastShort(activity, "分享失败，请先安装微博");
		}
	}
}
