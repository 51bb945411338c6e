/*
 * Stand-in for the API server's topic (话题) endpoints (TOPIC_DETAIL, COLLECT/CANCEL_COLLECT,
 * TOPIC_SEARCH, CREATE_TOPIC_URL, myTopicUrl and createdTopicUrl; the paths are util.Const's), for
 * the report of a topic (type "4" of report/postReport.php), and for the web pages the app shows in
 * a WebView (the about page and the topic terms), served as plain HTML from the folder in system
 * property api.pages (default stubs/server/pages) under page/.
 *
 * A topic's posts are the questions asked into it (Question.tid), newest first. "My topics" are
 * three groups: type "1" the topics the user created, "2" those the user collected, "3" those the
 * user asked into. Collects are kept per user, type ("1" question, "2" topic) and resource.
 */
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static server.ApiServer.ANONYMOUS;
import static server.ApiServer.ANONYMOUS_AVATAR;
import static server.ApiServer.Refused;
import static server.ApiServer.cut;
import static server.ApiServer.has;
import static server.ApiServer.json;
import static server.ApiServer.message;
import static server.ApiServer.need;
import static server.ApiServer.now;
import static server.ApiServer.ok;
import static server.ApiServer.opt;
import static server.ApiServer.pageNO;
import static server.ApiServer.pages;

class TopicApi {

	static final String DETAIL = "topic/getDetail.php", COLLECT = "collect/add.php", CANCEL_COLLECT = "collect/cancel.php",
			SEARCH = "topic/search.php", CREATE = "topic/create.php", MY_TOPICS = "topic/myTopic.php",
			MY_CREATED = "topic/myCreated.php", REPORT = "report/postReport.php";
	/** The longest title and content a topic may have (the app's own limits). */
	static final int TITLE_MAX = 12, CONTENT_MAX = 60;
	static final String[] GROUPS = {"我创建的话题", "我收藏的话题", "我参与的话题"};

	static class Topic {
		String t_id, t_uid, t_title, t_content;
		int t_praiseTotal, t_hitTotal;
		long t_added;
	}

	static class Collect {
		String uid, type, resourceID;
		long time;
	}

	private final ApiServer.Data data;
	private final Function<String, String> url;
	private final Path pages = Paths.get(System.getProperty("api.pages", "stubs/server/pages"));
	private long nextId;

	TopicApi(ApiServer.Data data, Map<String, Function<Map<String, String>, Object>> routes, Function<String, String> url) {
		this.data = data;
		this.url = url;
		for (Topic t : data.topicList) nextId = Math.max(nextId, Long.parseLong(t.t_id));
		routes.put(DETAIL, this::detail);
		routes.put(COLLECT, this::collect);
		routes.put(CANCEL_COLLECT, this::cancelCollect);
		routes.put(SEARCH, listed(this::search));
		routes.put(CREATE, this::create);
		routes.put(MY_TOPICS, listed(this::myTopics));
		routes.put(MY_CREATED, listed(this::myCreated));
		Function<Map<String, String>, Object> reports = routes.get(REPORT);
		routes.put(REPORT, p -> "4".equals(p.get("type")) ? report(p) : reports.apply(p));
	}

	/**
	 * A list endpoint's refusal: status 1 with an empty "result" list (the app reads "result" of
	 * these replies as a list, so the message goes under "error").
	 */
	private static Function<Map<String, String>, Object> listed(Function<Map<String, String>, Object> route) {
		return p -> {
			try {
				return route.apply(p);
			} catch (Refused r) {
				return json("status", 1, "error", r.getMessage(), "result", new ArrayList<>());
			}
		};
	}

	// ---- lookups ----

	private Topic topic(String id) {
		for (Topic t : data.topicList) if (t.t_id.equals(id)) return t;
		throw new Refused("没有这个话题: " + id);
	}

	private ApiServer.User user(String uid) {
		for (ApiServer.User u : data.users) if (u.uid.equals(uid)) return u;
		throw new Refused("没有这个用户: " + uid);
	}

	/** The questions asked into the topic, newest first. */
	private List<ApiServer.Question> posts(Topic t) {
		return data.questions.stream().filter(q -> t.t_id.equals(q.tid))
				.sorted(Comparator.comparingLong((ApiServer.Question q) -> q.q_added).thenComparingLong(q -> Long.parseLong(q.q_id)).reversed())
				.collect(Collectors.toList());
	}

	private Collect collected(String uid, String type, String resourceID) {
		for (Collect c : data.collects) if (c.uid.equals(uid) && c.type.equals(type) && c.resourceID.equals(resourceID)) return c;
		return null;
	}

	/** The topics that pass the filter, newest first. */
	private List<Topic> topics(Predicate<Topic> filter) {
		return data.topicList.stream().filter(filter).sorted(Comparator.comparingLong((Topic t) -> t.t_added).reversed())
				.collect(Collectors.toList());
	}

	/** The topics of a "my topics" group: "1" created, "2" collected, "3" asked into. */
	private List<Topic> group(String uid, String type) {
		switch (type) {
			case "1": return topics(t -> t.t_uid.equals(uid));
			case "2": return topics(t -> collected(uid, "2", t.t_id) != null);
			case "3": return topics(t -> data.questions.stream().anyMatch(q -> t.t_id.equals(q.tid) && q.q_uid.equals(uid)));
			default: throw new Refused("type 须为 1（创建）、2（收藏）或 3（参与）");
		}
	}

	// ---- JSON of the entities ----

	/** entity.topic.PostBean; an anonymous question shows no name or avatar. */
	private Object postBean(ApiServer.Question q) {
		boolean anonymous = q.q_anonymous != 0;
		ApiServer.User u = user(q.q_uid);
		long answers = data.answers.stream().filter(a -> a.q_id.equals(q.q_id)).count();
		return json("q_id", q.q_id, "q_uid", q.q_uid, "q_addname", anonymous ? ANONYMOUS : u.alias,
				"q_anonymous", String.valueOf(q.q_anonymous), "q_title", q.q_title, "q_description", q.q_description,
				"q_added", String.valueOf(q.q_added), "q_agree", String.valueOf(q.q_agree), "q_answernum", String.valueOf(answers),
				"avatar", url.apply(anonymous ? ANONYMOUS_AVATAR : u.avatar));
	}

	/** entity.topic.TopicBean, with the viewer's collect state and what a share shows. */
	private Object topicBean(Topic t, String viewer) {
		return json("t_uid", t.t_uid, "t_content", t.t_content, "t_title", t.t_title, "t_id", t.t_id,
				"t_praiseTotal", String.valueOf(t.t_praiseTotal), "t_discussTotal", String.valueOf(posts(t).size()),
				"t_hitTotal", String.valueOf(t.t_hitTotal), "isCollect", collected(viewer, "2", t.t_id) == null ? "0" : "1",
				"nickname", user(t.t_uid).nickname,
				"share", json("shareTitle", t.t_title, "shareContent", t.t_content,
						"shareLink", url.apply("page/topic.html?id=" + t.t_id), "shareIcon", url.apply("avatar/topic" + t.t_id + ".png")));
	}

	/** entity.topic.TopicBeanUpper */
	private Object searchItem(Topic t) {
		return json("Added", String.valueOf(t.t_added), "Content", t.t_content, "Discusstotal", String.valueOf(posts(t).size()),
				"Hitotal", String.valueOf(t.t_hitTotal), "Praisetotal", String.valueOf(t.t_praiseTotal), "Tid", t.t_id,
				"Title", t.t_title, "Uid", t.t_uid);
	}

	/** entity.topic.MyCreateTopicBean */
	private Object createdItem(Topic t) {
		return json("t_title", t.t_title, "t_content", t.t_content, "t_id", t.t_id, "t_hitTotal", String.valueOf(t.t_hitTotal),
				"t_discussTotal", String.valueOf(posts(t).size()), "t_praiseTotal", String.valueOf(t.t_praiseTotal));
	}

	// ---- endpoints ----

	/** topic/getDetail.php: userID (the viewer), id, pageNO; page 1 counts a read. */
	private Object detail(Map<String, String> p) {
		int page = pageNO(p);
		Topic t = topic(need(p, "id"));
		String viewer = opt(p, "userID");
		if (page == 1) t.t_hitTotal++;
		List<ApiServer.Question> posts = posts(t);
		List<Object> topic = new ArrayList<>();
		topic.add(topicBean(t, viewer == null ? "" : viewer));
		return ok("total", pages(posts.size()), "list", cut(posts, page, this::postBean), "topic", topic);
	}

	/** collect/add.php: userID, resourceID, type ("1" question, "2" topic); once each. */
	private Object collect(Map<String, String> p) {
		String uid = user(need(p, "userID")).uid, type = need(p, "type"), id = need(p, "resourceID");
		if (type.equals("2")) topic(id);
		else if (!type.equals("1")) throw new Refused("type 须为 1（问题）或 2（话题）");
		else if (data.questions.stream().noneMatch(q -> q.q_id.equals(id))) throw new Refused("没有这个问题: " + id);
		if (collected(uid, type, id) != null) throw new Refused("已经收藏过了");
		Collect c = new Collect();
		c.uid = uid;
		c.type = type;
		c.resourceID = id;
		c.time = now();
		data.collects.add(c);
		return message("收藏成功", id);
	}

	/** collect/cancel.php: userID, resourceID, type. */
	private Object cancelCollect(Map<String, String> p) {
		Collect c = collected(need(p, "userID"), need(p, "type"), need(p, "resourceID"));
		if (c == null) throw new Refused("还没有收藏");
		data.collects.remove(c);
		return message("已取消收藏", c.resourceID);
	}

	/** topic/search.php: topics whose title or content holds searchKey, newest first. */
	private Object search(Map<String, String> p) {
		int page = pageNO(p);
		String key = need(p, "searchKey");
		List<Topic> ts = topics(t -> has(t.t_title, key) || has(t.t_content, key));
		return ok("total", pages(ts.size()), "result", cut(ts, page, this::searchItem));
	}

	/** topic/create.php: userID, title (1-12 characters), content (1-60). id = the new topic's id. */
	private Object create(Map<String, String> p) {
		ApiServer.User u = user(need(p, "userID"));
		String title = opt(p, "title") == null ? "" : p.get("title").trim(), content = opt(p, "content") == null ? "" : p.get("content").trim();
		if (title.isEmpty()) throw new Refused("话题标题不能为空");
		if (content.isEmpty()) throw new Refused("话题描述不能为空");
		if (title.length() > TITLE_MAX) throw new Refused("标题不能超过" + TITLE_MAX + "个字");
		if (content.length() > CONTENT_MAX) throw new Refused("内容不能超过" + CONTENT_MAX + "个字");
		if (data.topicList.stream().anyMatch(t -> t.t_title.equals(title))) throw new Refused("已有同名话题");
		Topic t = new Topic();
		t.t_id = String.valueOf(++nextId);
		t.t_uid = u.uid;
		t.t_title = title;
		t.t_content = content;
		t.t_added = now();
		data.topicList.add(t);
		return message("创建成功", t.t_id);
	}

	/** topic/myTopic.php: userID; the three groups, each with its count and topics. status is a string here. */
	private Object myTopics(Map<String, String> p) {
		String uid = user(need(p, "userID")).uid;
		List<Object> groups = new ArrayList<>();
		for (int i = 0; i < GROUPS.length; i++) {
			List<Topic> ts = group(uid, String.valueOf(i + 1));
			groups.add(json("type", String.valueOf(i + 1), "title", GROUPS[i], "total", String.valueOf(ts.size()),
					"lists", ts.stream().map(t -> json("t_id", t.t_id, "t_title", t.t_title)).collect(Collectors.toList())));
		}
		return json("status", "0", "result", groups);
	}

	/** topic/myCreated.php: userID, pageNO, type (a "my topics" group). */
	private Object myCreated(Map<String, String> p) {
		int page = pageNO(p);
		List<Topic> ts = group(user(need(p, "userID")).uid, need(p, "type"));
		return ok("total", pages(ts.size()), "result", cut(ts, page, this::createdItem));
	}

	/** report/postReport.php with type "4": myUserID, reason, questionID = the topic's id. */
	private Object report(Map<String, String> p) {
		ApiServer.Report r = new ApiServer.Report();
		r.uid = user(need(p, "myUserID")).uid;
		r.reason = need(p, "reason");
		r.q_id = topic(need(p, "questionID")).t_id;
		r.type = "4";
		r.time = now();
		r.id = "r" + data.reports.size();
		data.reports.add(r);
		return message("举报成功", r.id);
	}

	// ---- pages ----

	/** GET page/NAME: the HTML file NAME of the pages folder. */
	void page(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/page/".length());
		Path file = pages.resolve(name).normalize();
		boolean found = file.startsWith(pages.normalize()) && name.endsWith(".html") && Files.isRegularFile(file);
		byte[] body = found ? Files.readAllBytes(file) : "<html><body>404</body></html>".getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", "text/html;charset=utf-8");
		ex.sendResponseHeaders(found ? 200 : 404, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
