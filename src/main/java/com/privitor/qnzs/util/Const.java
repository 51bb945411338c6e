package com.privitor.qnzs.util;

/**
 * Endpoint paths are relative to BaseURL. URL_ABOUT is the only address not built from it.
 */
public class Const {

	/**
	 * Every URL_ field below is concatenated when the class loads, so reassigning BaseURL
	 * afterwards does not change them. The system property qnzs.baseurl replaces the default.
	 */
	public static String BaseURL = System.getProperty("qnzs.baseurl", "https://api.sns.app.example/");

	public static String Login = "user/login.php";

	/**
	 * Unlike the paths around them, these status values and the data key are final.
	 */
	public final static String STATUS_SUCCESS = "SUCCESS";
	public final static String STATUS_ERROR = "ERROR";
	public final static String KEY_DATA = "data";
	public static String getIndex = "getIndex.php";
	public static String ques_getDetail = "question/getDetail.php";
	public static String hum_getList = "humanityPic/getList.php";
	public static String postReport = "report/postReport.php";
	public static String org_getList= "organize/getList.php";
	public static String ans_postAnswer= "answer/postAnswer.php";
	public static String ques_postQuestion= "question/postQuestion.php";
	public static String tags_getList = "tags/getList.php";
	public static String invite_send = "invite/send.php";
	public static String ans_getDetail = "answer/getDetail.php";
	public static String expert_getList = "expert/getList.php";
	public static String expert_search = "expert/search.php";
	public static String topic_getList = "topic/getList.php";
	public static String business_getList = "business/getList.php";
	/**
	 * The expert detail URL below is built from this user path.
	 */
	public static String getDetail = "user/getDetail.php";

	/**
	 * first page index数据的url
	 */

	public static String URL_Index = BaseURL + getIndex;

	/**
	 * 获取tag数据的url
	 */
	public static String URL_Tag = BaseURL + tags_getList;
	/**
	 * 关于内容
	 */
	public static String URL_ABOUT = "https://sns.app.example/about";
	
	
	
	//==========================================================
	/**
	 *联系专家
	 */
	public static String URL_EXPERT =BaseURL+ expert_getList  ;
	/**
	 * 搜索专家
	 */
	public static String URL_EXPERT_SEARCH=BaseURL+expert_search;
	/**
	 * 专家的详情
	 */
	public static String URL_EXPERT_GETDETAIL=BaseURL+getDetail;
	
	/**
	 * 问题详情
	 */
	public static String URL_QUESTION_GETDETAIL=BaseURL+ques_getDetail;
	/**
	 * 获取主题列表 推荐话题
	 */
	public static String URL_TOPIC_GETLIST=BaseURL+topic_getList;
	/**
	 * 获取单位列表
	 */
	public static String URL_SWITCH_GETLIST=BaseURL+org_getList;
	/**
	 * 回复
	 */
	public static String URL_ANSWER=BaseURL+ans_postAnswer;
	/**
	 * 邀请回答
	 */
	public static String URL_INVITE=BaseURL+invite_send;
	/**
	 * 用户信息
	 */
	public static String URL_USER_INFO=BaseURL+ "user/getInfo.php";
	/**
	 * 联系商家
	 */
	public static String URL_BUSINESS=BaseURL+ business_getList;
	/**
	 * 修改用户信息
	 */
	public static String URL_USER_UPDATE=BaseURL+ "user/update.php";
	/**
	 * 修改问题
	 */
	public static String URL_QUESTION_MODIFY=BaseURL+ "question/modify.php";
	/**
	 * 搜索问题
	 */
	public static String URL_QUESTION_SEARCH=BaseURL+ "question/search.php";
	/**
	 * 删除问题
	 */
	public static String URL_QUESTION_DELETE=BaseURL+ "question/delete.php";
	/**
	 * 删除回复
	 */
	public static String URL_ANSWER_DELETE=BaseURL+ "answer/delete.php";

	//========================== 账号 ==========================
	/**
	 * 发送短信验证码: mobile, type (1 注册, 2 绑定手机, 3 找回密码)
	 */
	public static String SEND_CODE_URL=BaseURL+ "sms/send.php";
	/**
	 * 校验短信验证码: mobile, validateCode
	 */
	public static String CHECK_CODE_URL=BaseURL+ "sms/verify.php";
	/**
	 * 注册: mobile, password, nickname
	 */
	public static String REGISTER_URL=BaseURL+ "user/register.php";
	/**
	 * 重置密码: RSA加密的 mobile, password
	 */
	public static String RESET_PASSWORD_URL=BaseURL+ "user/resetPassword.php";
	/**
	 * 第三方登录: token, nickname, comefrom (1 微博, 2 QQ, 3 微信)
	 */
	public static String THIRD_LOGIN_URL=BaseURL+ "user/thirdLogin.php";
	/**
	 * 绑定手机: RSA加密的 uid, mobile, validateCode, password
	 */
	public static String BIND_PHONE_URL=BaseURL+ "user/bindPhone.php";
	/**
	 * 加密登录等请求体的RSA公钥(Base64, X.509); 系统属性 qnzs.rsakey 可替换
	 */
	public static String PUBLIC_KEY = System.getProperty("qnzs.rsakey", "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCTZWnd+h70waA9yOC4bXcK/ycdryB66XeRtNthY8la66vnQ6hbtdEY0q3pX8ADoZzFd+v3kWLyEiCgHHXEv2ne2GXYLYZ5purjbRifbUjcWzFwBuBIFHDR0DMHYVJ0x2IgSAky7lTYDqspl4kxJWYj0hdmPTe6OKmVR3PiWQK3ZwIDAQAB");
	/**
	 * 微信开放平台接口地址; 系统属性 qnzs.wxapi 可替换
	 */
	public static String WX_API_URL = System.getProperty("qnzs.wxapi", "https://api.weixin.qq.com/");
}
