/*
 * Stand-in for the app's HTTP API server, the host behind util/Const.BaseURL that answers the old
 * API's "module/action.php" paths of util.Const with the JSON that the program parses with Gson
 * into its entity and dao classes.
 *
 * It listens on 127.0.0.1 at the port in system property api.port (default 8089; 0 = any free port,
 * see port()/baseUrl()) and keeps its data in memory for its life, seeded from the JSON file in
 * system property api.seed (default stubs/server/seed.json, relative to the working directory).
 * Requests are POSTs with form fields or a JSON object body, or GETs with a query string; every
 * value is read as a string. Replies carry "status" (0 = success) and, when refused, the message
 * in "result"; business/getList answers with the bare industry map. Pages hold PAGE_SIZE items,
 * pageNO counts from 1, and "total"/"pageTotal" are page counts ("expertTotal" counts experts).
 * Timestamps are epoch seconds. Avatars are served as a 1x1 PNG under avatar/.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ApiServer {

	static final int PAGE_SIZE = 10;
	static final String ANONYMOUS = "匿名用户", ANONYMOUS_AVATAR = "avatar/anonymous.png";
	static final byte[] AVATAR_PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=");
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	/** The seed file's shape; the same lists hold the data while the server runs. */
	static class Data {
		List<Org> orgs;
		List<String> tags, topics;
		Map<String, List<String>> business;
		List<User> users;
		List<Question> questions;
		List<Answer> answers;
		List<Invite> invites;
		List<Report> reports = new ArrayList<>();
		/** The topics (话题) that questions are asked into, and what users collect (TopicApi). */
		List<TopicApi.Topic> topicList = new ArrayList<>();
		List<TopicApi.Collect> collects = new ArrayList<>();
	}
	static class Org { String org_id, org_name, parent; }
	/** An expert is a user with an eid and tags. The password is never sent back. */
	static class User {
		String uid, orgid, nickname, alias, mobile, password, avatar, role, profession, description,
				business, position, major, education, employment, eid;
		List<String> tags = new ArrayList<>();
	}
	static class Question {
		String q_id, q_uid, orgid, q_title, q_description, tid;
		List<String> tags = new ArrayList<>();
		int q_anonymous, q_agree;
		long q_added;
		boolean featured;
	}
	static class Answer { String a_id, q_id, a_uid, a_content; int a_agree, anonymous; long a_added; }
	static class Invite { String q_id, from, to; long time; }
	static class Report { String id, uid, type, q_id, a_id, reason; long time; }

	/** A refused request: answered with status 1 and the message in "result". */
	static class Refused extends RuntimeException {
		private static final long serialVersionUID = 1L;

		Refused(String message) { super(message); }
	}

	private final HttpServer http;
	private final Data data;
	private final Map<String, Function<Map<String, String>, Object>> routes = new HashMap<>();
	private final AccountApi accounts;
	private long nextId;

	/** Starts a server on the port in system property api.port (default 8089). */
	public static ApiServer start() throws IOException {
		return start(Integer.getInteger("api.port", 8089));
	}

	/** Starts a server on the given port (0 = any free port), seeded from api.seed. */
	public static ApiServer start(int port) throws IOException {
		String seed = System.getProperty("api.seed", "stubs/server/seed.json");
		return new ApiServer(port, GSON.fromJson(Files.readString(Paths.get(seed), UTF_8), Data.class));
	}

	public static void main(String[] args) throws IOException {
		System.out.println(start().baseUrl());
	}

	ApiServer(int port, Data seed) throws IOException {
		data = seed;
		for (Question q : data.questions) nextId = Math.max(nextId, Long.parseLong(q.q_id));
		for (Answer a : data.answers) nextId = Math.max(nextId, Long.parseLong(a.a_id));
		routes.put("getIndex.php", this::index);
		routes.put("topic/getList.php", this::topicList);
		routes.put("expert/getList.php", this::expertList);
		routes.put("expert/search.php", this::expertSearch);
		routes.put("user/getDetail.php", this::userDetail);
		routes.put("question/getDetail.php", this::questionDetail);
		routes.put("question/search.php", this::questionSearch);
		routes.put("question/delete.php", this::questionDelete);
		routes.put("answer/delete.php", this::answerDelete);
		routes.put("question/modify.php", this::questionModify);
		routes.put("user/getInfo.php", p -> ok("user", userJson(user(need(p, "userID")))));
		routes.put("user/update.php", this::userUpdate);
		routes.put("organize/getList.php", this::orgList);
		routes.put("invite/send.php", this::invite);
		routes.put("business/getList.php", p -> data.business);
		routes.put("tags/getList.php", p -> ok("list", data.tags));
		routes.put("user/login.php", this::login);
		routes.put("question/postQuestion.php", this::postQuestion);
		routes.put("answer/postAnswer.php", this::postAnswer);
		routes.put("report/postReport.php", this::postReport);
		accounts = new AccountApi(data, routes, this::userJson);
		TopicApi topics = new TopicApi(data, routes, this::url);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle).getFilters().add(accounts.gate());
		http.createContext("/page/", topics::page);
		new ChannelApi(data, routes, http);
		new PersonalApi(data, routes, http);
		new QuizApi(data, routes, http);
		http.start();
	}

	public int port() { return http.getAddress().getPort(); }

	public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }

	public void stop() { http.stop(0); }

	/** The last SMS code the stand-in gateway sent to the number, or null. */
	public String lastSmsCode(String mobile) { return accounts.lastSmsCode(mobile); }

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring(1);
		int code = 200;
		byte[] body;
		if (path.startsWith("avatar/")) {
			ex.getResponseHeaders().set("Content-Type", "image/png");
			body = AVATAR_PNG;
		} else {
			Function<Map<String, String>, Object> route = routes.get(path);
			Object reply;
			if (route == null) {
				code = 404;
				reply = refused("没有这个接口: " + path);
			} else {
				try {
					reply = answer(route, params(ex));
				} catch (Refused r) {
					reply = refused(r.getMessage());
				} catch (RuntimeException e) {
					code = 500;
					reply = refused("服务器错误: " + e);
				}
			}
			ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
			body = GSON.toJson(reply).getBytes(UTF_8);
		}
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private synchronized Object answer(Function<Map<String, String>, Object> route, Map<String, String> p) {
		return route.apply(p);
	}

	/** The query string's fields, then the body's: a JSON object or form fields. */
	static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<>();
		readForm(ex.getRequestURI().getRawQuery(), p);
		String body = new String(ex.getRequestBody().readAllBytes(), UTF_8).trim();
		if (!body.startsWith("{")) {
			readForm(body, p);
			return p;
		}
		try {
			for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
				JsonElement v = e.getValue();
				p.put(e.getKey(), v.isJsonNull() ? null : v.isJsonPrimitive() ? v.getAsString() : v.toString());
			}
		} catch (RuntimeException e) {
			throw new Refused("请求体不是有效的 JSON");
		}
		return p;
	}

	static void readForm(String form, Map<String, String> p) {
		if (form == null || form.isEmpty()) return;
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
			p.put(URLDecoder.decode(k, UTF_8), URLDecoder.decode(v, UTF_8));
		}
	}

	// ---- params and replies ----

	/** The field's value, or null when it is missing, empty or "null". */
	static String opt(Map<String, String> p, String key) {
		String v = p.get(key);
		return v == null || v.isEmpty() || "null".equals(v) ? null : v;
	}

	static String need(Map<String, String> p, String key) {
		String v = opt(p, key);
		if (v == null) throw new Refused("缺少参数 " + key);
		return v;
	}

	/** pageNO, from 1; 1 when missing. */
	static int pageNO(Map<String, String> p) {
		String v = opt(p, "pageNO");
		if (v == null) return 1;
		try {
			int n = Integer.parseInt(v);
			if (n >= 1) return n;
		} catch (NumberFormatException e) {
			// refused below
		}
		throw new Refused("pageNO 须为从 1 起的页码: " + v);
	}

	static int pages(int items) { return (items + PAGE_SIZE - 1) / PAGE_SIZE; }

	/** Page pageNO of the items (empty past the last page), each turned into its JSON. */
	static <T> List<Object> cut(List<T> items, int pageNO, Function<T, Object> toJson) {
		int from = (int) Math.min(items.size(), (pageNO - 1L) * PAGE_SIZE);
		return items.subList(from, Math.min(items.size(), from + PAGE_SIZE)).stream().map(toJson).collect(Collectors.toList());
	}

	static Map<String, Object> json(Object... keysAndValues) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return m;
	}

	static Map<String, Object> ok(Object... keysAndValues) {
		Map<String, Object> m = json("status", 0);
		m.putAll(json(keysAndValues));
		return m;
	}

	/** The MessageDao reply. */
	static Map<String, Object> message(String result, String id) {
		return ok("result", result, "id", id, "total", 0);
	}

	static Map<String, Object> refused(String message) {
		return json("status", 1, "result", message);
	}

	static boolean flag(String v) { return "1".equals(v) || "true".equalsIgnoreCase(v); }

	/** "|a|b|" (or "a,b") into its tags. */
	static List<String> tags(String v) {
		return v == null ? new ArrayList<>() : Arrays.stream(v.split("[|,]")).map(String::trim).filter(s -> !s.isEmpty()).collect(Collectors.toList());
	}

	static boolean has(String text, String key) { return text != null && text.toLowerCase().contains(key.toLowerCase()); }

	static long now() { return System.currentTimeMillis() / 1000; }

	private String newId() { return String.valueOf(++nextId); }

	private String url(String path) { return path == null || path.startsWith("http") ? path : baseUrl() + path; }

	// ---- lookups ----

	private User user(String uid) {
		for (User u : data.users) if (u.uid.equals(uid)) return u;
		throw new Refused("没有这个用户: " + uid);
	}

	private Question question(String id) {
		for (Question q : data.questions) if (q.q_id.equals(id)) return q;
		throw new Refused("没有这个问题: " + id);
	}

	private Answer answerById(String id) {
		for (Answer a : data.answers) if (a.a_id.equals(id)) return a;
		throw new Refused("没有这个回答: " + id);
	}

	private Org org(String id) {
		for (Org o : data.orgs) if (o.org_id.equals(id)) return o;
		throw new Refused("没有这个机构: " + id);
	}

	/** Whether org id lies in the tree under ancestor (or is it). */
	private boolean within(String id, String ancestor) {
		for (String at = id; at != null && !at.isEmpty(); at = org(at).parent) if (at.equals(ancestor)) return true;
		return false;
	}

	/** The questions that pass the filter, newest first. */
	private List<Question> newest(Predicate<Question> filter) {
		return data.questions.stream().filter(filter)
				.sorted(Comparator.comparingLong((Question q) -> q.q_added).thenComparingLong(q -> Long.parseLong(q.q_id)).reversed())
				.collect(Collectors.toList());
	}

	/** The question's answers, newest first. */
	private List<Answer> answers(Question q) {
		return data.answers.stream().filter(a -> a.q_id.equals(q.q_id))
				.sorted(Comparator.comparingLong((Answer a) -> a.a_added).reversed()).collect(Collectors.toList());
	}

	private List<User> experts() {
		return data.users.stream().filter(u -> u.eid != null).collect(Collectors.toList());
	}

	// ---- JSON of the entities ----

	/** entity.login.User */
	private Map<String, Object> userJson(User u) {
		return json("uid", u.uid, "orgid", u.orgid, "orgname", org(u.orgid).org_name, "nickname", u.nickname,
				"alias", u.alias, "mobile", u.mobile, "avatar", url(u.avatar), "role", u.role, "profession", u.profession,
				"description", u.description, "business", u.business, "position", u.position, "major", u.major,
				"education", u.education, "employment", u.employment);
	}

	/** entity.UserDetailBean: the user and the counts of the profile's tabs. */
	private Map<String, Object> userDetailJson(User u) {
		List<Question> asked = newest(q -> q.q_uid.equals(u.uid));
		List<Answer> answered = data.answers.stream().filter(a -> a.a_uid.equals(u.uid)).collect(Collectors.toList());
		int agree = asked.stream().mapToInt(q -> q.q_agree).sum() + answered.stream().mapToInt(a -> a.a_agree).sum();
		Map<String, Object> m = userJson(u);
		m.put("invitedTotal", String.valueOf(data.invites.stream().filter(i -> i.to.equals(u.uid)).count()));
		m.put("questionTotal", String.valueOf(asked.size()));
		m.put("answerTotal", String.valueOf(answered.size()));
		m.put("agreeTotal", String.valueOf(agree));
		return m;
	}

	/** entity.index.Index_ques; an anonymous question shows no name or avatar. */
	private Object indexItem(Question q) {
		boolean anonymous = q.q_anonymous != 0;
		User u = user(q.q_uid);
		return json("q_uid", q.q_uid, "q_id", q.q_id, "description", q.q_description, "q_title", q.q_title,
				"avatar", url(anonymous ? ANONYMOUS_AVATAR : u.avatar), "q_addname", anonymous ? ANONYMOUS : u.alias,
				"q_answernum", answers(q).size(), "q_agree", q.q_agree, "q_anonymous", q.q_anonymous,
				"q_added", String.valueOf(q.q_added), "q_description", q.q_description);
	}

	/** entity.QuestionBean; q_status "0" = awaiting an answer. */
	private Map<String, Object> questionBean(Question q) {
		int answerCount = answers(q).size();
		return json("q_id", q.q_id, "q_title", q.q_title, "q_agree", String.valueOf(q.q_agree),
				"q_answernum", String.valueOf(answerCount), "q_added", String.valueOf(q.q_added),
				"q_status", answerCount == 0 ? "0" : "1", "q_description", q.q_description);
	}

	/** entity.search_ques.SearchQues */
	private Object searchItem(Question q) {
		boolean anonymous = q.q_anonymous != 0;
		User u = user(q.q_uid);
		return json("q_id", q.q_id, "alias", anonymous ? ANONYMOUS : u.alias, "avatar", url(anonymous ? ANONYMOUS_AVATAR : u.avatar),
				"q_title", q.q_title, "q_agree", String.valueOf(q.q_agree), "q_answernum", String.valueOf(answers(q).size()),
				"q_added", String.valueOf(q.q_added));
	}

	/** entity.AnswerBean */
	private Object answerBean(Answer a) {
		boolean anonymous = a.anonymous != 0;
		User u = user(a.a_uid);
		return json("a_id", a.a_id, "a_uid", a.a_uid, "a_content", a.a_content, "a_agree", String.valueOf(a.a_agree),
				"a_added", String.valueOf(a.a_added), "nickname", anonymous ? ANONYMOUS : u.alias,
				"avatar", url(anonymous ? ANONYMOUS_AVATAR : u.avatar));
	}

	/** entity.expert.ExpertInfo */
	private Object expertItem(User u) {
		return json("Eid", u.eid, "Orgid", u.orgid, "Orgname", org(u.orgid).org_name, "Uid", u.uid, "Avatar", url(u.avatar),
				"Nickname", u.nickname, "Alias", u.alias, "Tags", String.join(" ", u.tags));
	}

	/** entity.InviteBean, together with the QuestionBean fields (the profile's third tab reads those). */
	private Object inviteItem(Invite i) {
		Question q = question(i.q_id);
		Answer reply = answers(q).stream().filter(a -> a.a_uid.equals(i.to)).findFirst().orElse(null);
		Map<String, Object> m = questionBean(q);
		m.put("q_uid", q.q_uid);
		m.put("q_status", reply == null ? "0" : "1");
		m.put("a_content", reply == null ? "" : reply.a_content);
		m.put("invite_status", reply == null ? "0" : "1");
		m.put("invite_time", String.valueOf(i.time));
		m.put("invite_toid", i.to);
		return m;
	}

	// ---- endpoints ----

	/** getIndex.php: type "1" latest, "2" featured. */
	private Object index(Map<String, String> p) {
		String type = need(p, "type");
		int page = pageNO(p);
		if (!type.equals("1") && !type.equals("2")) throw new Refused("type 须为 1（最新）或 2（精选）");
		List<Question> qs = newest(q -> type.equals("1") || q.featured);
		return ok("navigator", type.equals("1") ? "最新" : "精选", "total", pages(qs.size()), "questions", cut(qs, page, this::indexItem));
	}

	/** topic/getList.php: the questions of the organisation's tree, optionally of one tag. */
	private Object topicList(Map<String, String> p) {
		int page = pageNO(p);
		String tag = opt(p, "tag"), orgID = opt(p, "orgID");
		Org org = orgID == null ? null : org(orgID);
		List<Question> qs = newest(q -> (tag == null || q.tags.contains(tag)) && (org == null || within(q.orgid, org.org_id)));
		return ok("navigator", org == null ? "" : org.org_name, "pageTotal", pages(qs.size()), "tagList", data.topics,
				"questionList", cut(qs, page, this::indexItem));
	}

	/** expert/getList.php: experts, optionally of one tag; tagList holds every expert tag. */
	private Object expertList(Map<String, String> p) {
		int page = pageNO(p);
		String tag = opt(p, "tag");
		Set<String> tagList = new LinkedHashSet<>();
		experts().forEach(u -> tagList.addAll(u.tags));
		List<User> es = experts().stream().filter(u -> tag == null || u.tags.contains(tag)).collect(Collectors.toList());
		return ok("expertTotal", es.size(), "pageTotal", pages(es.size()), "tagList", tagList, "expertList", cut(es, page, this::expertItem));
	}

	/** expert/search.php: experts whose name, organisation, tags or description hold searchKey. */
	private Object expertSearch(Map<String, String> p) {
		int page = pageNO(p);
		String key = need(p, "searchKey");
		List<User> es = experts().stream().filter(u -> has(u.alias, key) || has(u.nickname, key) || has(org(u.orgid).org_name, key)
				|| has(String.join(" ", u.tags), key) || has(u.description, key)).collect(Collectors.toList());
		return ok("expertTotal", es.size(), "pageTotal", pages(es.size()), "expertList", cut(es, page, this::expertItem));
	}

	/**
	 * user/getDetail.php: the user and one tab: type "1" asked, "2" answered, "3" invited to answer.
	 * Anonymous questions and answers are listed only to their owner (myUserID).
	 */
	private Object userDetail(Map<String, String> p) {
		int page = pageNO(p);
		User u = user(need(p, "userID"));
		String type = need(p, "type"), me = opt(p, "myUserID");
		boolean own = u.uid.equals(me);
		List<Object> items;
		if (type.equals("1")) {
			items = newest(q -> q.q_uid.equals(u.uid) && (own || q.q_anonymous == 0)).stream().map(this::questionBean).collect(Collectors.toList());
		} else if (type.equals("2")) {
			items = newest(q -> answers(q).stream().anyMatch(a -> a.a_uid.equals(u.uid) && (own || a.anonymous == 0)))
					.stream().map(this::questionBean).collect(Collectors.toList());
		} else if (type.equals("3")) {
			items = data.invites.stream().filter(i -> i.to.equals(u.uid)).sorted(Comparator.comparingLong((Invite i) -> i.time).reversed())
					.map(this::inviteItem).collect(Collectors.toList());
		} else {
			throw new Refused("type 须为 1（提问）、2（回答）或 3（邀请）");
		}
		return ok("total", pages(items.size()), "user", userDetailJson(u), "list", cut(items, page, x -> x));
	}

	/** question/getDetail.php: the question and a page of its answers, newest first. */
	private Object questionDetail(Map<String, String> p) {
		int page = pageNO(p);
		Question q = question(need(p, "id"));
		List<Answer> as = answers(q);
		return ok("total", pages(as.size()), "question", questionBean(q), "list", cut(as, page, this::answerBean));
	}

	/** question/search.php: questions whose title or description holds searchKey. */
	private Object questionSearch(Map<String, String> p) {
		int page = pageNO(p);
		String key = need(p, "searchKey");
		List<Question> qs = newest(q -> has(q.q_title, key) || has(q.q_description, key));
		return ok("total", pages(qs.size()), "questions", cut(qs, page, this::searchItem));
	}

	/** question/delete.php: only by its owner; its answers and invitations go with it. */
	private Object questionDelete(Map<String, String> p) {
		User u = user(need(p, "userID"));
		Question q = question(need(p, "questionID"));
		if (!q.q_uid.equals(u.uid)) throw new Refused("只能删除自己的问题");
		data.questions.remove(q);
		data.answers.removeIf(a -> a.q_id.equals(q.q_id));
		data.invites.removeIf(i -> i.q_id.equals(q.q_id));
		return message("删除成功", q.q_id);
	}

	/** answer/delete.php: only by its owner. */
	private Object answerDelete(Map<String, String> p) {
		User u = user(need(p, "userID"));
		Answer a = answerById(need(p, "answerID"));
		if (!a.a_uid.equals(u.uid)) throw new Refused("只能删除自己的回答");
		data.answers.remove(a);
		return message("删除成功", a.a_id);
	}

	/** question/modify.php: a new title, and the description and tags ("|a|b|") when sent. */
	private Object questionModify(Map<String, String> p) {
		Question q = question(need(p, "questionID"));
		q.q_title = need(p, "title");
		if (p.get("description") != null) q.q_description = p.get("description");
		if (opt(p, "tags") != null) q.tags = tags(p.get("tags"));
		return message("修改成功", q.q_id);
	}

	/** user/update.php: the profile fields that are sent. */
	private Object userUpdate(Map<String, String> p) {
		User u = user(need(p, "userID"));
		u.description = p.getOrDefault("description", u.description);
		u.business = p.getOrDefault("business", u.business);
		u.employment = p.getOrDefault("employment", u.employment);
		u.position = p.getOrDefault("position", u.position);
		u.education = p.getOrDefault("education", u.education);
		u.major = p.getOrDefault("major", u.major);
		return message("修改成功", u.uid);
	}

	/** organize/getList.php: the children of orgID ("2661" is the root). */
	private Object orgList(Map<String, String> p) {
		int page = pageNO(p);
		Org parent = org(need(p, "orgID"));
		List<Org> children = data.orgs.stream().filter(o -> parent.org_id.equals(o.parent)).collect(Collectors.toList());
		return ok("total", pages(children.size()), "list", cut(children, page, o -> json("org_id", o.org_id, "org_name", o.org_name)));
	}

	/** invite/send.php: once per question and expert. */
	private Object invite(Map<String, String> p) {
		User from = user(need(p, "fromUID")), to = user(need(p, "inviteUID"));
		Question q = question(need(p, "questionID"));
		if (to.eid == null) throw new Refused("只能邀请专家回答");
		if (data.invites.stream().anyMatch(i -> i.q_id.equals(q.q_id) && i.to.equals(to.uid))) throw new Refused("已经邀请过该专家");
		addInvite(q.q_id, from.uid, to.uid);
		return message("邀请成功", null);
	}

	private void addInvite(String qid, String from, String to) {
		Invite i = new Invite();
		i.q_id = qid;
		i.from = from;
		i.to = to;
		i.time = now();
		data.invites.add(i);
	}

	/** user/login.php: mobile and password, as form fields or in an RSA-sealed JSON body (AccountApi opens it). */
	private Object login(Map<String, String> p) {
		String mobile = need(p, "mobile"), password = need(p, "password");
		for (User u : data.users) {
			if (u.mobile.equals(mobile) && u.password.equals(password)) return ok("result", "登录成功", "user", userJson(u));
		}
		throw new Refused("手机号或密码错误");
	}

	/**
	 * question/postQuestion.php: userID, title, description, orgID (the user's when missing), tag or
	 * tags ("|a|b|"), anonymous ("0"/"1"), inviteUID (an expert to ask). id = the new question's id.
	 */
	private Object postQuestion(Map<String, String> p) {
		User u = user(need(p, "userID"));
		String title = need(p, "title"), invitee = opt(p, "inviteUID");
		Org org = org(opt(p, "orgID") == null ? u.orgid : p.get("orgID"));
		if (invitee != null && user(invitee).eid == null) throw new Refused("只能邀请专家回答");
		Question q = new Question();
		q.q_id = newId();
		q.q_uid = u.uid;
		q.orgid = org.org_id;
		q.q_title = title;
		q.q_description = p.getOrDefault("description", "");
		q.tags = tags(opt(p, "tag") != null ? p.get("tag") : opt(p, "tags"));
		q.q_anonymous = flag(p.get("anonymous")) ? 1 : 0;
		q.q_added = now();
		data.questions.add(q);
		if (invitee != null) addInvite(q.q_id, u.uid, invitee);
		return message("发布成功", q.q_id);
	}

	/** answer/postAnswer.php: userID, questionID, content, anonymous. id = the new answer's id. */
	private Object postAnswer(Map<String, String> p) {
		User u = user(need(p, "userID"));
		Question q = question(need(p, "questionID"));
		Answer a = new Answer();
		a.a_content = need(p, "content");
		a.a_id = newId();
		a.q_id = q.q_id;
		a.a_uid = u.uid;
		a.anonymous = flag(p.get("anonymous")) ? 1 : 0;
		a.a_added = now();
		data.answers.add(a);
		return message("回答成功", a.a_id);
	}

	/** report/postReport.php: myUserID, reason, and the answerID or questionID reported; type "1" a question, "2" an answer. */
	private Object postReport(Map<String, String> p) {
		Report r = new Report();
		r.uid = user(need(p, "myUserID")).uid;
		r.reason = need(p, "reason");
		r.a_id = opt(p, "answerID") == null ? null : answerById(p.get("answerID")).a_id;
		r.q_id = r.a_id == null ? question(need(p, "questionID")).q_id : opt(p, "questionID");
		r.type = need(p, "type");
		if (!r.type.equals(r.a_id == null ? "1" : "2")) throw new Refused("type 须为 1（举报问题）或 2（举报回答）");
		r.time = now();
		r.id = newId();
		data.reports.add(r);
		return message("举报成功", r.id);
	}
}
