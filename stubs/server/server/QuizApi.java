/*
 * Stand-in for the API server's endpoints of the newer question screens (posttex: UPLOAD_PICTURE,
 * TOPIC_RECOMMEND and the newer fields of question/postQuestion.php; the paths are util.Const's),
 * and for the host of the pictures uploaded to it.
 *
 *   upload/picture.php        type ("topic"), data (a picture as Base64, after an optional
 *                             "data:image/...;base64," prefix) → {status, result:{s, o}}: the picture is kept
 *                             in memory; o is the address of the picture as sent, s that of a JPEG copy at
 *                             most SMALL pixels on its longer side. Data that is no JPEG, PNG or GIF is refused.
 *   topic/recommend.php       a form with no fields → {status, interesting:[{t_id, t_title, t_content}],
 *                             commonp:[…]}: interesting = the most read topics, commonp = the topics most
 *                             asked into (at least one question).
 *   question/postQuestion.php gains tid (the topic asked into) and images (comma-joined addresses of
 *                             pictures uploaded here); both are checked before ApiServer's own handler makes
 *                             the question, which is then filed under the topic (TopicApi lists its posts).
 * GET pictures/NAME is an uploaded picture. Question edit (question/modify.php) is ApiServer's, and topic
 * search (topic/search.php) is TopicApi's.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import static server.ApiServer.PAGE_SIZE;
import static server.ApiServer.Refused;
import static server.ApiServer.json;
import static server.ApiServer.need;
import static server.ApiServer.ok;
import static server.ApiServer.opt;

class QuizApi {

	static final String UPLOAD = "upload/picture.php", RECOMMEND = "topic/recommend.php", POST = "question/postQuestion.php",
			PICTURES = "pictures/";
	/** The longer side of a small copy, and how many topics each recommendation lists. */
	static final int SMALL = 200, COMMON = 5;

	/** An uploaded picture: its bytes and their media type. */
	static class Picture {
		final byte[] bytes;
		final String type;

		Picture(byte[] bytes, String type) {
			this.bytes = bytes;
			this.type = type;
		}
	}

	private final ApiServer.Data data;
	private final HttpServer http;
	/** file name under pictures/ → picture (also read by the host's thread) */
	private final Map<String, Picture> pictures = new ConcurrentHashMap<>();
	/** question id → the addresses of its pictures */
	private final Map<String, List<String>> images = new HashMap<>();

	QuizApi(ApiServer.Data data, Map<String, Function<Map<String, String>, Object>> routes, HttpServer http) {
		this.data = data;
		this.http = http;
		routes.put(UPLOAD, this::upload);
		routes.put(RECOMMEND, this::recommend);
		Function<Map<String, String>, Object> post = routes.get(POST);
		routes.put(POST, p -> publish(p, post));
		http.createContext("/" + PICTURES, this::serve);
	}

	private String url(String path) { return "http://127.0.0.1:" + http.getAddress().getPort() + "/" + path; }

	// ---- endpoints ----

	/** upload/picture.php: type, data → the addresses of the small copy (s) and of the picture (o). */
	private Object upload(Map<String, String> p) {
		need(p, "type");
		String data = need(p, "data");
		if (data.startsWith("data:")) {
			int comma = data.indexOf(',');
			if (comma < 0 || !data.substring(0, comma).endsWith(";base64")) throw new Refused("data 须为 Base64 编码的图片");
			data = data.substring(comma + 1);
		}
		byte[] bytes;
		try {
			bytes = Base64.getMimeDecoder().decode(data);
		} catch (IllegalArgumentException e) {
			throw new Refused("data 须为 Base64 编码的图片");
		}
		String type = format(bytes);
		BufferedImage image = read(bytes);
		if (type == null || image == null) throw new Refused("不是 JPEG、PNG 或 GIF 图片");
		String name = "p" + (pictures.size() / 2 + 1);
		pictures.put(name + "." + type, new Picture(bytes, "image/" + type));
		pictures.put(name + "_s.jpeg", new Picture(small(image), "image/jpeg"));
		return ok("result", json("s", url(PICTURES + name + "_s.jpeg"), "o", url(PICTURES + name + "." + type)));
	}

	/** topic/recommend.php: the most read topics, and the topics most asked into. */
	private Object recommend(Map<String, String> p) {
		List<Object> interesting = data.topicList.stream().sorted(Comparator.comparingInt((TopicApi.Topic t) -> t.t_hitTotal).reversed())
				.limit(PAGE_SIZE).map(this::topicItem).collect(Collectors.toList());
		List<Object> common = data.topicList.stream().filter(t -> posts(t) > 0)
				.sorted(Comparator.comparingLong(this::posts).reversed()).limit(COMMON).map(this::topicItem).collect(Collectors.toList());
		return ok("interesting", interesting, "commonp", common);
	}

	/** question/postQuestion.php: checks tid and images, lets ApiServer make the question, then files it under the topic. */
	@SuppressWarnings("unchecked")
	private Object publish(Map<String, String> p, Function<Map<String, String>, Object> post) {
		String tid = opt(p, "tid");
		if (tid != null && data.topicList.stream().noneMatch(t -> t.t_id.equals(tid))) throw new Refused("没有这个话题: " + tid);
		List<String> pics = new ArrayList<>();
		for (String address : opt(p, "images") == null ? new String[0] : p.get("images").split(",")) {
			String name = address.trim().startsWith(url(PICTURES)) ? address.trim().substring(url(PICTURES).length()) : "";
			if (!pictures.containsKey(name)) throw new Refused("图片没有上传: " + address);
			pics.add(address.trim());
		}
		Map<String, Object> reply = (Map<String, Object>) post.apply(p);
		String id = (String) reply.get("id");
		for (ApiServer.Question q : data.questions) {
			if (q.q_id.equals(id)) q.tid = tid;
		}
		images.put(id, pics);
		return reply;
	}

	// ---- helpers ----

	private long posts(TopicApi.Topic t) {
		return data.questions.stream().filter(q -> t.t_id.equals(q.tid)).count();
	}

	/** entity.RecommendTopicBean's InterestingBean and CommonpBean */
	private Object topicItem(TopicApi.Topic t) {
		return json("t_id", t.t_id, "t_title", t.t_title, "t_content", t.t_content);
	}

	/** "jpeg", "png" or "gif" from the first bytes, else null. */
	static String format(byte[] b) {
		if (b.length > 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) return "jpeg";
		if (b.length > 8 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') return "png";
		if (b.length > 6 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') return "gif";
		return null;
	}

	static BufferedImage read(byte[] bytes) {
		try {
			return ImageIO.read(new ByteArrayInputStream(bytes));
		} catch (IOException e) {
			return null;
		}
	}

	/** A JPEG of the image scaled down to at most SMALL pixels on its longer side. */
	static byte[] small(BufferedImage image) {
		double scale = Math.min(1.0, (double) SMALL / Math.max(image.getWidth(), image.getHeight()));
		int w = Math.max(1, (int) Math.round(image.getWidth() * scale)), h = Math.max(1, (int) Math.round(image.getHeight() * scale));
		BufferedImage copy = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = copy.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(image, 0, 0, w, h, java.awt.Color.WHITE, null);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(copy, "jpeg", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}

	// ---- the picture host ----

	/** GET pictures/NAME: the picture, or 404. */
	private void serve(HttpExchange ex) throws IOException {
		Picture picture = pictures.get(ex.getRequestURI().getPath().substring(1 + PICTURES.length()));
		byte[] body = picture == null ? "没有这张图片".getBytes("UTF-8") : picture.bytes;
		ex.getResponseHeaders().set("Content-Type", picture == null ? "text/plain;charset=utf-8" : picture.type);
		ex.sendResponseHeaders(picture == null ? 404 : 200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
