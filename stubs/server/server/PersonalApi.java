/*
 * Stand-in for the API server's personal-area endpoints (collectUrl/pastUrl,
 * focusListUrl/unfollowUrl, MY_FRIENDS/REMOVE_FRIEND, CHAT_LIST_URL/SEND_CHAT_URL and versionUrl,
 * and the lists of MyNewsAct's two tabs; the paths are util.Const's), and for the download of the
 * APK that the version check names.
 *
 * Seeded from the JSON file in system property api.personal (default stubs/server/personal.json):
 * follows and friends (per user), private messages, notices, footprints, more collects (joined to
 * TopicApi's) and the latest version.
 *   collect/getList.php, footprint/getList.php  userID, pageNO → {status, total (pages), lists:[item]},
 *        newest first; item = {type ("1" question, "2" topic), resourceID, status ("0"; "-1" when the
 *        question or topic is gone, with errorMsg), userID (its owner), title, content, nickname,
 *        avatar, anonymous, agree, answernum, viewnum, discussTotal, hitTotal, added}. Reading a
 *        topic (topic/getDetail.php with userID, page 1) leaves a footprint and reads its notices.
 *   focus/getList.php, friend/getList.php  userID, pageNO → {status:"0", total, result:[{friendID,
 *        userID, nickname, avatar, added, focusStatus, type}]}
 *   focus/cancel.php, friend/delete.php    userID, friendID (a friend is removed on both sides)
 *   chat/getList.php   senderID (the reader), reciverID (the other), pageNO → {status, total,
 *        result:[{senderID, reciverID, content, avatar (the sender's), added}]}: page 1 holds the
 *        newest messages, each page oldest first; the reader's unread messages become read
 *   chat/send.php      senderID, reciverID, content (not blank)
 *   message/notice.php  userID, pageNO → {status, total, result:[{alias (title), content, lastID
 *        (the topic), readed ("0"/"1"), update_time, uid, avatar}]}, newest first
 *   message/private.php userID, pageNO → the conversations, newest first, in the same shape: uid and
 *        alias the other user, content and update_time the last message, readed "0" while unread
 *   GET version/check.php → {status, init:{android:{version, url}, ios:{version, url}}}
 *   GET apk/<name> the APK file of the version (bytes that only this stand-in makes)
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import static java.nio.charset.StandardCharsets.UTF_8;
import static server.ApiServer.Refused;
import static server.ApiServer.cut;
import static server.ApiServer.json;
import static server.ApiServer.message;
import static server.ApiServer.need;
import static server.ApiServer.now;
import static server.ApiServer.ok;
import static server.ApiServer.pageNO;
import static server.ApiServer.pages;

/**
 * Registers its handlers in the shared route map and keeps every change in the seed lists in
 * memory only. It adds its seeded collects to the shared data.collects that the collect list
 * reads. It must be built after topic/getDetail.php is registered, because it wraps that route; if
 * the route is absent, routes.get gives null and the wrapper throws on its first call. Chats are
 * ordered by a running seq number rather than by time.
 */
class PersonalApi {

	static final String COLLECTS = "collect/getList.php", FOOTPRINTS = "footprint/getList.php", FOCUS = "focus/getList.php",
			UNFOLLOW = "focus/cancel.php", FRIENDS = "friend/getList.php", REMOVE_FRIEND = "friend/delete.php",
			CHATS = "chat/getList.php", SEND = "chat/send.php", NOTICES = "message/notice.php", PRIVATE = "message/private.php",
			VERSION = "version/check.php", APK = "apk/", TOPIC = "topic/getDetail.php";

	/** The seed file's shape. */
	static class Seed {
		Version version;
		List<Link> follows, friends;
		List<Chat> chats;
		List<Notice> notices;
		List<TopicApi.Collect> footprints, collects;
	}
	static class Version { String android, ios, apk; }
	/** uid follows (or is a friend of) friendID */
	static class Link { String uid, friendID; long time; }
	static class Chat { String from, to, content; long time; boolean read; int seq; }
	static class Notice { String uid, title, content, topicID; long time; boolean read; }

	private final ApiServer.Data data;
	private final Seed seed;
	private final HttpServer http;
	private int nextSeq;

	PersonalApi(ApiServer.Data data, Map<String, Function<Map<String, String>, Object>> routes, HttpServer http) throws IOException {
		this.data = data;
		this.http = http;
		seed = ApiServer.GSON.fromJson(Files.readString(Paths.get(System.getProperty("api.personal", "stubs/server/personal.json")), UTF_8), Seed.class);
		data.collects.addAll(seed.collects);
		for (Chat c : seed.chats) c.seq = ++nextSeq;
		routes.put(COLLECTS, p -> items(p, data.collects));
		routes.put(FOOTPRINTS, p -> items(p, seed.footprints));
		routes.put(FOCUS, p -> people(p, seed.follows));
		routes.put(FRIENDS, p -> people(p, seed.friends));
		routes.put(UNFOLLOW, p -> unlink(p, seed.follows, false));
		routes.put(REMOVE_FRIEND, p -> unlink(p, seed.friends, true));
		routes.put(CHATS, this::chats);
		routes.put(SEND, this::send);
		routes.put(NOTICES, this::notices);
		routes.put(PRIVATE, this::conversations);
		routes.put(VERSION, p -> ok("init", json("android", json("version", seed.version.android, "url", url(seed.version.apk)),
				"ios", json("version", seed.version.ios, "url", url(seed.version.apk)))));
		Function<Map<String, String>, Object> topicDetail = routes.get(TOPIC);
		routes.put(TOPIC, p -> {
			Object reply = topicDetail.apply(p);
			read(p.get("userID"), p.get("id"), pageNO(p));
			return reply;
		});
		http.createContext("/" + APK, this::apk);
	}

	private String url(String path) { return "http://127.0.0.1:" + http.getAddress().getPort() + "/" + path; }

	private ApiServer.User user(String uid) {
		for (ApiServer.User u : data.users) if (u.uid.equals(uid)) return u;
		throw new Refused("没有这个用户: " + uid);
	}

	/** Newest first; of the same time, the one added last first. */
	private static <T> List<T> newest(List<T> items, Function<T, Long> time) {
		List<T> sorted = new ArrayList<>(items);
		java.util.Collections.reverse(sorted);
		sorted.sort(Comparator.comparing(time).reversed());
		return sorted;
	}

	/** A topic read by a user on its first page: a footprint, and its notices to the user are read. */
	private void read(String uid, String topicID, int page) {
		if (uid == null || topicID == null || page != 1) return;
		seed.footprints.removeIf(f -> f.uid.equals(uid) && f.type.equals("2") && f.resourceID.equals(topicID));
		TopicApi.Collect f = new TopicApi.Collect();
		f.uid = uid;
		f.type = "2";
		f.resourceID = topicID;
		f.time = now();
		seed.footprints.add(f);
		seed.notices.stream().filter(n -> n.uid.equals(uid) && topicID.equals(n.topicID)).forEach(n -> n.read = true);
	}

	// ---- collects and footprints ----

	private Object items(Map<String, String> p, List<TopicApi.Collect> all) {
		int page = pageNO(p);
		String uid = user(need(p, "userID")).uid;
		List<TopicApi.Collect> mine = newest(all.stream().filter(c -> c.uid.equals(uid)).collect(Collectors.toList()), c -> c.time);
		return ok("total", pages(mine.size()), "lists", cut(mine, page, this::item));
	}

	/** entity.topic.CollectBean */
	private Object item(TopicApi.Collect c) {
		Map<String, Object> m = json("type", c.type, "resourceID", c.resourceID, "status", "0", "added", String.valueOf(c.time));
		if (c.type.equals("1")) {
			ApiServer.Question q = data.questions.stream().filter(x -> x.q_id.equals(c.resourceID)).findFirst().orElse(null);
			if (q == null) return gone(m, "该问题已被删除");
			boolean anonymous = q.q_anonymous != 0;
			ApiServer.User u = user(q.q_uid);
			m.putAll(json("userID", q.q_uid, "title", q.q_title, "content", q.q_description,
					"nickname", anonymous ? ApiServer.ANONYMOUS : u.alias,
					"avatar", url(anonymous ? ApiServer.ANONYMOUS_AVATAR : u.avatar), "anonymous", String.valueOf(q.q_anonymous),
					"agree", String.valueOf(q.q_agree), "viewnum", "0",
					"answernum", String.valueOf(data.answers.stream().filter(a -> a.q_id.equals(q.q_id)).count())));
		} else {
			TopicApi.Topic t = data.topicList.stream().filter(x -> x.t_id.equals(c.resourceID)).findFirst().orElse(null);
			if (t == null) return gone(m, "该话题已被删除");
			ApiServer.User u = user(t.t_uid);
			m.putAll(json("userID", t.t_uid, "title", t.t_title, "content", t.t_content, "nickname", u.nickname,
					"avatar", url(u.avatar), "anonymous", "0", "hitTotal", String.valueOf(t.t_hitTotal),
					"discussTotal", String.valueOf(data.questions.stream().filter(q -> t.t_id.equals(q.tid)).count())));
		}
		return m;
	}

	private static Object gone(Map<String, Object> m, String message) {
		m.put("status", "-1");
		m.put("errorMsg", message);
		return m;
	}

	// ---- focus and friends ----

	private Object people(Map<String, String> p, List<Link> links) {
		int page = pageNO(p);
		String uid = user(need(p, "userID")).uid;
		List<Link> mine = newest(links.stream().filter(l -> l.uid.equals(uid)).collect(Collectors.toList()), l -> l.time);
		return json("status", "0", "total", pages(mine.size()), "result", cut(mine, page, l -> {
			ApiServer.User f = user(l.friendID);
			return json("friendID", f.uid, "userID", uid, "nickname", f.nickname, "avatar", url(f.avatar),
					"added", String.valueOf(l.time), "focusStatus", 1, "type", 1);
		}));
	}

	private Object unlink(Map<String, String> p, List<Link> links, boolean bothSides) {
		String uid = user(need(p, "userID")).uid, friend = need(p, "friendID");
		if (!links.removeIf(l -> l.uid.equals(uid) && l.friendID.equals(friend))) {
			throw new Refused(bothSides ? "对方不是你的好友" : "你没有关注对方");
		}
		if (bothSides) links.removeIf(l -> l.uid.equals(friend) && l.friendID.equals(uid));
		return message(bothSides ? "已删除好友" : "已取消关注", friend);
	}

	// ---- private messages ----

	private static boolean between(Chat c, String a, String b) {
		return (c.from.equals(a) && c.to.equals(b)) || (c.from.equals(b) && c.to.equals(a));
	}

	private Object chats(Map<String, String> p) {
		int page = pageNO(p);
		String me = user(need(p, "senderID")).uid, other = user(need(p, "reciverID")).uid;
		List<Chat> talk = newest(seed.chats.stream().filter(c -> between(c, me, other)).collect(Collectors.toList()), c -> (long) c.seq);
		List<Object> shown = cut(talk, page, c -> json("senderID", c.from, "reciverID", c.to, "content", c.content,
				"avatar", url(user(c.from).avatar), "added", String.valueOf(c.time)));
		java.util.Collections.reverse(shown);
		talk.stream().filter(c -> c.to.equals(me)).forEach(c -> c.read = true);
		return ok("total", pages(talk.size()), "result", shown);
	}

	private Object send(Map<String, String> p) {
		String from = user(need(p, "senderID")).uid, to = user(need(p, "reciverID")).uid, content = need(p, "content").trim();
		if (content.isEmpty()) throw new Refused("内容不能为空");
		if (from.equals(to)) throw new Refused("不能给自己发私信");
		Chat c = new Chat();
		c.from = from;
		c.to = to;
		c.content = content;
		c.time = now();
		c.seq = ++nextSeq;
		seed.chats.add(c);
		return message("发送成功", String.valueOf(c.seq));
	}

	private Object conversations(Map<String, String> p) {
		int page = pageNO(p);
		String me = user(need(p, "userID")).uid;
		Map<String, Chat> last = new LinkedHashMap<>();
		for (Chat c : newest(seed.chats, c -> (long) c.seq)) {
			if (c.from.equals(me) || c.to.equals(me)) last.putIfAbsent(c.from.equals(me) ? c.to : c.from, c);
		}
		List<Map.Entry<String, Chat>> talks = new ArrayList<>(last.entrySet());
		return ok("total", pages(talks.size()), "result", cut(talks, page, e -> {
			ApiServer.User other = user(e.getKey());
			boolean unread = seed.chats.stream().anyMatch(c -> c.from.equals(other.uid) && c.to.equals(me) && !c.read);
			return json("uid", other.uid, "alias", other.alias, "avatar", url(other.avatar), "content", e.getValue().content,
					"update_time", String.valueOf(e.getValue().time), "lastID", String.valueOf(e.getValue().seq), "readed", unread ? "0" : "1");
		}));
	}

	// ---- notices ----

	private Object notices(Map<String, String> p) {
		int page = pageNO(p);
		String me = user(need(p, "userID")).uid;
		List<Notice> mine = newest(seed.notices.stream().filter(n -> n.uid.equals(me)).collect(Collectors.toList()), n -> n.time);
		return ok("total", pages(mine.size()), "result", cut(mine, page, n -> json("uid", me, "alias", n.title, "content", n.content,
				"lastID", n.topicID, "readed", n.read ? "1" : "0", "update_time", String.valueOf(n.time), "avatar", url("avatar/notice.png"))));
	}

	// ---- the APK ----

	/** GET apk/NAME: the version's APK (64 KB), or 404. */
	private void apk(HttpExchange ex) throws IOException {
		boolean found = ex.getRequestURI().getPath().substring(1).equals(seed.version.apk);
		byte[] body = new byte[found ? 64 * 1024 : 0];
		for (int i = 0; i < body.length; i++) body[i] = (byte) (i * 31 + 7);
		if (found) System.arraycopy(new byte[] {'P', 'K', 3, 4}, 0, body, 0, 4);
		ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
		ex.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
