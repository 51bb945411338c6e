/*
 * Stand-in for the API server's youth-online endpoints (util.Const's CHANNEL_LIST and VOTE_URL, and
 * the channel contents that fragment.ChannelFragment lists) and for the web host of the pages and
 * pictures those screens load.
 *
 * Seeded from the JSON file in system property api.channels (default stubs/server/channels.json):
 * channels belong to an organisation; an organisation without channels of its own shows those of
 * its nearest ancestor (ApiServer's org tree). Items are pages or, with "albums", picture albums.
 *   channel/getList.php    orgID, isShowMore ("0" the tabs, "showMore" the "more channels" page;
 *                          both list the organisation's channels in order)
 *                          → {status, result:[{c_id, c_name}]}
 *   channel/getContent.php channelID, pageNO → {status, total (pages), result:[item]}, newest first;
 *                          item = {index_id, type (1 page, 2 album), index_category (the channel),
 *                          index_title, index_url, index_thumbnail, index_added, albums:[{pic_path,
 *                          pic_title, pic_desc}]}
 *   album/vote.php         indexId, userID → {status, result:{votes}}; a user likes an album once
 * GET youth/page/<index_id>.html is the item's page (HTML, the album's pictures in it) and
 * GET youth/pic/<name>.png a picture: a small PNG of one colour per name (an album picture's name,
 * or "t" + index_id for a page's thumbnail).
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import static java.nio.charset.StandardCharsets.UTF_8;
import static server.ApiServer.cut;
import static server.ApiServer.json;
import static server.ApiServer.need;
import static server.ApiServer.ok;
import static server.ApiServer.pageNO;
import static server.ApiServer.pages;

class ChannelApi {

	static final String LIST = "channel/getList.php", CONTENT = "channel/getContent.php", VOTE = "album/vote.php",
			PAGE = "youth/page/", PIC = "youth/pic/";

	/** The seed file's shape. */
	static class Seed {
		List<Channel> channels;
		List<Item> items;
	}
	static class Channel { int c_id; String c_name, org; }
	static class Item {
		String index_id, index_title, body;
		int c_id, votes;
		long index_added;
		List<Pic> albums = new ArrayList<>();
	}
	static class Pic { String pic, pic_title, pic_desc; }

	private final ApiServer.Data data;
	private final Seed seed;
	private final HttpServer http;
	/** index_id → the users who liked the album */
	private final Map<String, Set<String>> likes = new HashMap<>();

	ChannelApi(ApiServer.Data data, Map<String, Function<Map<String, String>, Object>> routes, HttpServer http) throws IOException {
		this.data = data;
		this.http = http;
		seed = ApiServer.GSON.fromJson(Files.readString(Paths.get(System.getProperty("api.channels", "stubs/server/channels.json")), UTF_8), Seed.class);
		routes.put(LIST, this::channelList);
		routes.put(CONTENT, this::content);
		routes.put(VOTE, this::vote);
		http.createContext("/youth/", this::serve);
	}

	private String url(String path) { return "http://127.0.0.1:" + http.getAddress().getPort() + "/" + path; }

	private static boolean album(Item i) { return !i.albums.isEmpty(); }

	private Item item(String id) {
		for (Item i : seed.items) if (i.index_id.equals(id)) return i;
		throw new ApiServer.Refused("没有这条内容: " + id);
	}

	/** The organisation's channels, or its nearest ancestor's. */
	private List<Channel> channelsOf(String orgID) {
		for (String at = orgID; at != null && !at.isEmpty(); ) {
			String org = at;
			List<Channel> own = seed.channels.stream().filter(c -> c.org.equals(org)).collect(Collectors.toList());
			if (!own.isEmpty()) return own;
			at = data.orgs.stream().filter(o -> o.org_id.equals(org)).findFirst()
					.orElseThrow(() -> new ApiServer.Refused("没有这个机构: " + org)).parent;
		}
		return new ArrayList<>();
	}

	private Object channelList(Map<String, String> p) {
		String show = need(p, "isShowMore");
		if (!show.equals("0") && !show.equals("showMore")) throw new ApiServer.Refused("isShowMore 须为 0 或 showMore");
		return ok("result", channelsOf(need(p, "orgID")).stream().map(c -> json("c_id", c.c_id, "c_name", c.c_name))
				.collect(Collectors.toList()));
	}

	private Object content(Map<String, String> p) {
		String id = need(p, "channelID");
		if (seed.channels.stream().noneMatch(c -> String.valueOf(c.c_id).equals(id))) throw new ApiServer.Refused("没有这个栏目: " + id);
		List<Item> items = seed.items.stream().filter(i -> String.valueOf(i.c_id).equals(id))
				.sorted(Comparator.comparingLong((Item i) -> i.index_added).reversed()).collect(Collectors.toList());
		return ok("total", pages(items.size()), "result", cut(items, pageNO(p), this::itemJson));
	}

	/** entity.ContentBean.Message */
	private Object itemJson(Item i) {
		return json("index_id", i.index_id, "type", album(i) ? 2 : 1, "index_category", i.c_id, "index_title", i.index_title,
				"index_url", url(PAGE + i.index_id + ".html"),
				"index_thumbnail", url(PIC + (album(i) ? i.albums.get(0).pic : "t" + i.index_id) + ".png"),
				"index_added", String.valueOf(i.index_added),
				"albums", i.albums.stream().map(a -> json("pic_path", url(PIC + a.pic + ".png"), "pic_title", a.pic_title,
						"pic_desc", a.pic_desc)).collect(Collectors.toList()));
	}

	private Object vote(Map<String, String> p) {
		Item i = item(need(p, "indexId"));
		String uid = need(p, "userID");
		if (!album(i)) throw new ApiServer.Refused("只能给图集点赞");
		if (data.users.stream().noneMatch(u -> u.uid.equals(uid))) throw new ApiServer.Refused("没有这个用户: " + uid);
		Set<String> users = likes.computeIfAbsent(i.index_id, k -> new HashSet<>());
		if (!users.add(uid)) throw new ApiServer.Refused("已经赞过了");
		return ok("result", json("votes", String.valueOf(i.votes + users.size())));
	}

	// ---- the web host ----

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring(1);
		byte[] body = null;
		String type = "text/html;charset=utf-8";
		if (path.startsWith(PAGE) && path.endsWith(".html")) {
			String id = path.substring(PAGE.length(), path.length() - 5);
			Item i = seed.items.stream().filter(x -> x.index_id.equals(id)).findFirst().orElse(null);
			if (i != null) body = page(i).getBytes(UTF_8);
		} else if (path.startsWith(PIC) && path.endsWith(".png")) {
			String name = path.substring(PIC.length(), path.length() - 4);
			if (seed.items.stream().anyMatch(i -> name.equals("t" + i.index_id) || i.albums.stream().anyMatch(a -> a.pic.equals(name)))) {
				body = png(name);
				type = "image/png";
			}
		}
		int code = 200;
		if (body == null) {
			code = 404;
			body = "<html><body>没有这个页面</body></html>".getBytes(UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private String page(Item i) {
		StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>").append(i.index_title)
				.append("</title></head><body><h1>").append(i.index_title).append("</h1><p>").append(i.body).append("</p>");
		for (Pic a : i.albums) {
			html.append("<p><img src=\"").append(url(PIC + a.pic + ".png")).append("\" alt=\"").append(a.pic_title)
					.append("\"><br>").append(a.pic_desc).append("</p>");
		}
		return html.append("</body></html>").toString();
	}

	/** A 64x48 PNG of one colour, taken from the name. */
	static byte[] png(String name) {
		int w = 64, h = 48, rgb = name.hashCode() & 0x7f7f7f | 0x404040;
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			raw.write(0);
			for (int x = 0; x < w; x++) {
				raw.write(rgb >> 16);
				raw.write(rgb >> 8);
				raw.write(rgb);
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw.toByteArray());
		deflater.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		while (!deflater.finished()) z.write(buf, 0, deflater.deflate(buf));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(UTF_8));
		crc.update(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
		out.writeBytes(type.getBytes(UTF_8));
		out.writeBytes(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
