package com.privitor.qnzs.util;

/**
 * Endpoint paths are relative to BaseURL; the web pages (about, topic terms) are under its page/.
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
	public static String URL_ABOUT = BaseURL + "page/about.html";
	
	
	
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

	//========================== 话题 ==========================
	/**
	 * 话题详情及其帖子: userID, id, pageNO
	 */
	public static String TOPIC_DETAIL=BaseURL+ "topic/getDetail.php";
	/**
	 * 收藏 / 取消收藏: userID, resourceID, type (1 问题, 2 话题)
	 */
	public static String COLLECT=BaseURL+ "collect/add.php";
	public static String CANCEL_COLLECT=BaseURL+ "collect/cancel.php";
	/**
	 * 搜索话题: searchKey, pageNO
	 */
	public static String TOPIC_SEARCH=BaseURL+ "topic/search.php";
	/**
	 * 创建话题: userID, title, content
	 */
	public static String CREATE_TOPIC_URL=BaseURL+ "topic/create.php";
	/**
	 * 我的话题(创建、收藏、参与三组): userID
	 */
	public static String myTopicUrl=BaseURL+ "topic/myTopic.php";
	/**
	 * 我的某一组话题: userID, pageNO, type
	 */
	public static String createdTopicUrl=BaseURL+ "topic/myCreated.php";
	/**
	 * 话题条款
	 */
	public static String TOPIC_TERMS_URL=BaseURL+ "page/topic_terms.html";

	//========================== 提问 ==========================
	/**
	 * 发布问题: title, description, userID, orgID, anonymous ("0"/"1"), tid, images (逗号分隔), inviteUID
	 */
	public static String QUESTION_POST=BaseURL+ ques_postQuestion;
	/**
	 * 上传图片: type ("topic"), data ("data:image/jpeg;base64,...") → 小图和原图的地址
	 */
	public static String UPLOAD_PICTURE=BaseURL+ "upload/picture.php";
	/**
	 * 推荐话题(无参数的表单): 感兴趣的话题和常用话题
	 */
	public static String TOPIC_RECOMMEND=BaseURL+ "topic/recommend.php";

	//========================== 在线 ==========================
	/**
	 * 栏目列表: orgID, isShowMore ("0" 标签栏, "showMore" 更多栏目)
	 */
	public static String CHANNEL_LIST=BaseURL+ "channel/getList.php";
	/**
	 * 栏目内容: channelID, pageNO
	 */
	public static String CHANNEL_CONTENT=BaseURL+ "channel/getContent.php";
	/**
	 * 图集点赞: indexId, userID
	 */
	public static String VOTE_URL=BaseURL+ "album/vote.php";

	//========================== 个人 ==========================
	/**
	 * 我的收藏 / 我的足迹: pageNO, userID
	 */
	public static String collectUrl=BaseURL+ "collect/getList.php";
	public static String pastUrl=BaseURL+ "footprint/getList.php";
	/**
	 * 我的关注 / 我的好友: pageNO, userID; 取消关注 / 删除好友: friendID, userID
	 */
	public static String focusListUrl=BaseURL+ "focus/getList.php";
	public static String unfollowUrl=BaseURL+ "focus/cancel.php";
	public static String MY_FRIENDS=BaseURL+ "friend/getList.php";
	public static String REMOVE_FRIEND=BaseURL+ "friend/delete.php";
	/**
	 * 私信记录: reciverID, senderID, pageNO; 发私信: senderID, reciverID, content
	 */
	public static String CHAT_LIST_URL=BaseURL+ "chat/getList.php";
	public static String SEND_CHAT_URL=BaseURL+ "chat/send.php";
	/**
	 * 我的消息的通知 / 私信会话: userID, pageNO
	 */
	public static String NOTICE_LIST_URL=BaseURL+ "message/notice.php";
	public static String PRIVATE_LIST_URL=BaseURL+ "message/private.php";
	/**
	 * 检查新版本(GET); environment为versionedEnvironment时带上androidversion (系统属性 qnzs.environment)
	 */
	public static String versionUrl=BaseURL+ "version/check.php";
	public static int environment = Integer.getInteger("qnzs.environment", 0);
	public static final int versionedEnvironment = 1;
	/**
	 * 加密登录等请求体的RSA公钥(Base64, X.509); 系统属性 qnzs.rsakey 可替换
	 */
	public static String PUBLIC_KEY = System.getProperty("qnzs.rsakey", "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCTZWnd+h70waA9yOC4bXcK/ycdryB66XeRtNthY8la66vnQ6hbtdEY0q3pX8ADoZzFd+v3kWLyEiCgHHXEv2ne2GXYLYZ5purjbRifbUjcWzFwBuBIFHDR0DMHYVJ0x2IgSAky7lTYDqspl4kxJWYj0hdmPTe6OKmVR3PiWQK3ZwIDAQAB");
	/**
	 * 微信开放平台接口地址; 系统属性 qnzs.wxapi 可替换
	 */
	public static String WX_API_URL = System.getProperty("qnzs.wxapi", "https://api.weixin.qq.com/");
}
