/*
 * An activity that receives callbacks from the WeChat SDK and drives a login chain. onCreate and
 * onNewIntent pass the incoming intent to IWXAPI.handleIntent, which calls onReq or onResp. An
 * authorization response carries a code that flows through requestAccessToken, fetchUserInfo and
 * loginWithServer, each an asynchronous OkHttp request whose success starts the next step. Failure
 * paths post the "clearThirdDailog" event on EventBus and finish the activity, and a successful
 * server login stores the user in Session and sends local broadcasts. A show-message request is
 * instead displayed in a dialog.
 */
package com.privitor.qnzs.wxapi;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.privitor.qnzs.MyApplication;
import com.privitor.app.R;
import com.privitor.qnzs.util.Const;
import com.privitor.qnzs.act.BaseAct;
import com.privitor.qnzs.Session;
import com.privitor.qnzs.dao.UserDao;
import com.privitor.qnzs.util.LogUtil;
import com.privitor.qnzs.util.ToastUtils;
import com.privitor.qnzs.callback.ResultCallback;
import com.privitor.qnzs.net.RequestSigner;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.sdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信客户端回调activity示例
 */
public class WXEntryActivity extends BaseAct implements IWXAPIEventHandler {

    /**
     * Created and registered in onCreate; onNewIntent depends on it already existing.
     */
    private IWXAPI wxApi;

    /**
     * Holds this same activity; onResp uses it as the toast context.
     */
    private WXEntryActivity activity;

    /**
     * Message what 0 expects a Bundle in msg.obj with a token and an id, and continues with
     * fetchUserInfo. What 1 expects a user-info Bundle.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 得到access_token后请求用户信息
                case 0:
                    Bundle bundle = (Bundle) msg.obj;
                    // 得到请求到的acess_token和openid
                    String access_token = bundle.getString("access_token");
                    String openid = bundle.getString("open_id");

                    fetchUserInfo(openid, access_token);

                    break;
                // 获取用户信息成功后
                case 1:
                    Bundle userInfo = (Bundle) msg.obj;
                    // 获取微信用户名
                    String nickname = userInfo.getString("nickname");
                    String unionid = userInfo.getString("unionid");
                    break;
            }
        }
    };


    /**
     * Precondition: the message's mediaObject must be a WXAppExtendObject, or the cast throws
     * ClassCastException.
     */
    private void handleShowMessage(ShowMessageFromWX.Req showReq) {
        WXMediaMessage wxMsg = showReq.message;
        WXAppExtendObject obj = (WXAppExtendObject) wxMsg.mediaObject;

        // Builds text such as "description: ...\nextInfo: ...\nfilePath: ...". A null field is
        // appended as the text null.
        StringBuffer sb = new StringBuffer();
        sb.append("description: ");
        sb.append(wxMsg.description);
        sb.append("\n");
        sb.append("extInfo: ");
        sb.append(obj.extInfo);
        sb.append("\n");
        sb.append("filePath: ");
        sb.append(obj.filePath);
        showDialog(wxMsg.title, sb.toString(), wxMsg.thumbData);
        finish();
    }

    private void requestAccessToken(String code) {
        // Exchanges the authorization code for openid and access_token. The app id, secret and
        // code travel in the query string, while the body is the empty JSON object {}.
        String reqUrl_AccessToken = Const.WX_API_URL + "sns/oauth2/access_token?appid="
                + "YOUR_WX_APP_ID"
                + "&secret="
                + "YOUR_WX_APP_SECRET"
                + "&code="
                + code
                + "&grant_type=authorization_code";

        Map<String, String> params = new HashMap<>();
        String content = new Gson().toJson(params);

        OkHttpUtils
                .postString().content(content).url(reqUrl_AccessToken)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtil.log("WXEntryActivity", "onError==" + e.getMessage());
                        EventBus.getDefault().post("clearThirdDailog");
                        finish();
                    }

                    @Override
                    public void onResponse(String result, int id) {
                        String access_token = "";
                        String openid = "";
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject != null) {
                                // getString throws JSONException when openid or access_token is
                                // missing, which sends the flow to the catch below to clear the
                                // dialog and finish.
                                openid = jsonObject.getString("openid").toString().trim();
                                access_token = jsonObject.getString("access_token").toString().trim();
                                LogUtil.log("WXEntryActivity", "openid = " + openid);
                                // The chain continues directly with the parsed values.
                                fetchUserInfo(openid, access_token);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            EventBus.getDefault().post("clearThirdDailog");
                            finish();
                        }
                    }
                });

    }

    /**
     * The second step reads nickname and unionid from the user-info response and sets the global
     * login type. It then forwards openid, nickname and the same access token to loginWithServer.
     */
    private void fetchUserInfo(String openid, String accessToken) {
// 微信验证成功后获取用户名、头像等信息
        String reqUrl_UserInfo = Const.WX_API_URL + "sns/userinfo?access_token="
                + accessToken + "&openid=" + openid;
        Map<String, String> params = new HashMap<>();
        String content = new Gson().toJson(params);
        OkHttpUtils.postString().content(content).url(reqUrl_UserInfo).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtil.log("WXEntryActivity", "onError");
                EventBus.getDefault().post("clearThirdDailog");
                finish();
            }

            @Override
            public void onResponse(String result, int id) {
                try {
                    JSONObject user_info_jo = new JSONObject(result);
                    String nickname = user_info_jo.getString("nickname");
                    // unionid must be present. A response without it throws and ends the flow
                    // through the catch, even though only nickname is forwarded.
                    String unionid = user_info_jo.getString("unionid");
                    LogUtil.log("WXEntryActivity", "nickname = " + nickname);
                    LogUtil.log("WXEntryActivity", "unionid = " + unionid);
                    MyApplication.loginType = 3;
                    // comefrom is the string form of the loginType just assigned, so it is "3".
                    loginWithServer(openid, nickname, "" + MyApplication.loginType, accessToken);
                } catch (JSONException e) {
                    e.printStackTrace();
                    EventBus.getDefault().post("clearThirdDailog");
                    finish();
                }
            }
        });
    }

    /**
     * The third step posts the four fields as a JSON body to THIRD_LOGIN_URL, with headers built
     * by RequestSigner from the same params map, and parses the reply into a UserDao.
     */
    private void loginWithServer(String openid, String nickname, String comeFrom, String accessToken) {
// 用微信用户信息登录服务器
        Map<String, String> params = new HashMap<>();
        // The WeChat openid is sent under the key token.
        params.put("token", openid);
        params.put("nickname", nickname);
        params.put("comefrom", comeFrom);
        params.put("access_token", accessToken);
        String content = new Gson().toJson(params);
        OkHttpUtils.postString().content(content).url(Const.THIRD_LOGIN_URL)
                .headers(RequestSigner.getInstance().buildHeaders("", params)).build()
                .execute(new ResultCallback<UserDao>() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtil.log("WXEntryActivity", "onError");
                        ToastUtils.showToastShort(WXEntryActivity.this, "登录失败");
                    }

                    @Override
                    public void onResponse(UserDao result, int id) {
                        if (result != null) {
                            // Login counts as successful only when status is 0 and a user object
                            // is present. A null result shows no toast at all.
                            if (result.status == 0 && result.user != null) {
                                Session.get(getApplication()).setUser(result.user);
                                Session.get(getApplication()).setLogin(true);
                                // Three local broadcasts tell in-app receivers about the
                                // third-party login, the general login and a user icon refresh.
                                // They are sent after Session is updated, so receivers read the
                                // new user.
                                LocalBroadcastManager.getInstance(getApplication()).sendBroadcast(new Intent()
                                        .setAction("com.privitor.qnzs.third_login_success"));
                                LocalBroadcastManager.getInstance(getApplication()).sendBroadcast(new Intent()
                                        .setAction("com.privitor.qnzs.login_success"));
                                LocalBroadcastManager.getInstance(WXEntryActivity.this.getApplication()).sendBroadcast(new Intent()
                                        .setAction("com.privitor.qnzs.refresh_usr_icon"));
                                ToastUtils.showToastShort(getApplication(), getString(R.string.login_success));

                            } else {
                                ToastUtils.showToastShort(getApplication(), getString(R.string.login_fail));
                            }
                        }

                    }

                    @Override
                    public void onAfter(int id) {
                        finish();
                        EventBus.getDefault().post("clearThirdDailog");
                    }
                });
    }

    /**
     * showDialog(显示从微信终端传过来的消息)
     *
     * @param title       标题
     * @param description 描述的字符串
     * @param data        字节流的数据
     */
    private void showDialog(String title, String description,
                              byte[] data) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(description);
        // A thumbnail is added only when bytes exist. decodeByteArray returns null for undecodable
        // data, which leaves an empty image view.
        if (data != null && data.length > 0) {
            ImageView imageView = new ImageView(this);
            imageView.setImageBitmap(BitmapFactory.decodeByteArray(data, 0,
                    data.length));
            builder.setView(imageView);
        }
        builder.show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only logs the returned intent; no request code has its own branch.
        if (resultCode == RESULT_OK) {
            LogUtil.log("WXEntryActivity", data.toString());
            switch (requestCode) {

                default:
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx);
        activity = this;
        // The third argument, false, turns off signature checking in the WeChat SDK.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        wxApi.registerApp("YOUR_WX_APP_ID");
        try {
            // handleIntent dispatches to onReq or onResp on this activity. A NullPointerException
            // raised here is printed, and the activity stays open.
            wxApi.handleIntent(this.getIntent(), this);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any pending OkHttp calls tagged with this activity.
        OkHttpUtils.getInstance().cancelTag(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtil.log("WXEntryActivity", "onNewIntent");
        // setIntent keeps getIntent() current for the newly delivered intent before it is handled.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        LogUtil.log("WXEntryActivity", "onReq");
        switch (req.getType()) {
            // 微信展示消息的请求
            case 4:
                handleShowMessage((ShowMessageFromWX.Req) req);
                break;
            default:
                break;
        }
    }


    @Override
    public void onResp(BaseResp resp) {
        LogUtil.log("WXEntryActivity", "onResp");
        int result = 0;
        // The chosen string only feeds the toast for responses that are not auth responses. A
        // cancel also posts clearThirdDailog here.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                result = R.string.errcode_success;
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = R.string.errcode_cancel;
                EventBus.getDefault().post("clearThirdDailog");
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = R.string.errcode_deny;
                break;
            default:
                result = R.string.errcode_unknown;
                break;
        }

        // Auth responses go on with the code whatever errCode is. An empty code stops the flow,
        // clears the dialog and finishes the activity.
        if (resp instanceof SendAuth.Resp) {
            SendAuth.Resp sendAuth = (SendAuth.Resp) resp;
            String code = sendAuth.code;
            if (TextUtils.isEmpty(code)) {
                Toast.makeText(this, "Code is NULL >>> ", Toast.LENGTH_LONG).show();
                LogUtil.log("WXEntryActivity", "Code is NULL >>>");
                EventBus.getDefault().post("clearThirdDailog");
                finish();
                return;
            }
            requestAccessToken(code);

        } else {
            // Other responses show the errCode message, such as R.string.errcode_cancel for
            // ERR_USER_CANCEL, and then close the activity.
            Toast.makeText(activity, result, Toast.LENGTH_LONG)
                    .show();
            finish();
        }
    }

}
