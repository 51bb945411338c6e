/*
 * Walks the posting flow across its screens: QuizActivity_first takes title, description, pictures
 * and the anonymous flag, QuizActivity_second picks a topic, and the new question opens in
 * QuesDetailAct. Robolectric does not chain activities itself, so each test builds the next screen
 * from the intent the previous one started and feeds results back with receiveResult. What reached
 * the server is then read back with Api.post on topic, user and index lists. The static helpers at
 * the end are shared with QuizRulesTest.
 */
package com.privitor.qnzs;

import static com.privitor.qnzs.ProgramJobsTest.click;
import static com.privitor.qnzs.ProgramJobsTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.privitor.qnzs.act.ExpertDetailAct;
import com.privitor.qnzs.act.QuesDetailAct;
import com.privitor.qnzs.act.SelectTopicAct;
import com.privitor.qnzs.entity.RecommendTopicBean;
import com.privitor.qnzs.entity.index.Index_ques;
import com.privitor.qnzs.posttex.QuizActivity_first;
import com.privitor.qnzs.posttex.QuizActivity_second;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import me.iwf.photopicker.PhotoPicker;
import me.iwf.photopicker.PhotoPickerActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** Asking and editing questions on the posttex screens against the API server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class QuizJobsTest {

	@BeforeClass
	public static void server() throws Exception {
		Api.start();
	}

	@Before
	public void resetUser() {
		Api.demoUser();
		// The picture permissions are granted before each test so picking pictures is not stopped
		// by a permission request.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(QuizActivity_first.requiredPermissions);
	}

	@Test
	public void askFromTheDiscoverTabWithPicturesAndARecommendedTopic() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.getSupportFragmentManager().findFragmentByTag(MainActivity.DISCOVER_PAGER_FRAGMENT).getView()
				.findViewById(R.id.btn_submit).performClick();
		// The discover tab's submit button starts QuizActivity_first; open asserts the started
		// intent names that screen.
		QuizActivity_first first = open(QuizActivity_first.class, shadowOf(main).getNextStartedActivity());
		String title = "暑期实习怎么找？" + System.nanoTime();
		write(first, title, "大二，想找一份和专业相关的实习。");
		pick(first, pictures(2));
		// The uploads run in the background; this toast marks the end of the queue.
		Api.waitFor(() -> "上传完成".equals(ShadowToast.getTextOfLatestToast()));
		// Three grid items are the two uploaded pictures plus the add cell.
		assertEquals(3, ((RecyclerView) first.findViewById(R.id.recyclerView)).getAdapter().getItemCount());

		first.findViewById(R.id.btn_submit).performClick();
		IntentForResult next = shadowOf(first).getNextStartedActivityForResult();
		// The uploaded pictures travel to step two as one comma-separated "pics" extra, two
		// entries here.
		assertEquals(2, next.intent.getStringExtra("pics").split(",").length);

		QuizActivity_second second = open(QuizActivity_second.class, next.intent);
		ListView recommended = (ListView) second.findViewById(R.id.selected);
		Api.waitFor(() -> !rows(recommended).isEmpty());
		click(recommended, topicRow(recommended, "法律小课堂"));
		// Tapping a recommended topic puts it in tagCloud1, the selected topics.
		assertEquals("[法律小课堂]", tags(second, R.id.tagCloud1).toString());
		second.findViewById(R.id.btn_submit).performClick();
		Api.waitFor(second::isFinishing);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		// Step two's result is handed back to step one, which then finishes, so both screens close
		// after a successful post.
		shadowOf(first).receiveResult(next.intent, shadowOf(second).getResultCode(), shadowOf(second).getResultIntent());
		assertTrue(first.isFinishing());

		// After posting, step two starts the new question's detail.
		QuesDetailAct detail = open(QuesDetailAct.class, shadowOf(second).getNextStartedActivity());
		ListView answers = (ListView) detail.findViewById(R.id.listview);
		Api.waitFor(() -> title.equals(header(answers, R.id.title)));
		// The question shows among topic 3002's posts, and a newly built discover tab lists it
		// first in its latest list.
		assertTrue(topicPosts("3002").contains(title));
		MainActivity after = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView latest = (ListView) after.getSupportFragmentManager().findFragmentByTag(MainActivity.DISCOVER_PAGER_FRAGMENT)
				.getView().findViewById(R.id.lv_content);
		Api.waitFor(() -> !rows(latest).isEmpty());
		assertEquals(title, ((Index_ques) rows(latest).get(0)).getQ_title());
	}

	@Test
	public void askStraightIntoATopic() throws Exception {
		// Opened from a topic with tid 3003, step one publishes directly: the button reads 发布 and
		// no topic step follows.
		QuizActivity_first first = open(QuizActivity_first.class, new Intent().putExtra("type", "TYPE_PUBLISH_QUES")
				.putExtra("tittle", "提问").putExtra("from", "TopicDetail").putExtra("tid", "3003"));
		assertEquals("发布", ProgramJobsTest.text(first.getWindow().getDecorView(), R.id.btn_submit));
		String title = "数学一和数学二差别大吗？" + System.nanoTime();
		// An empty description is accepted.
		write(first, title, "");
		first.findViewById(R.id.btn_submit).performClick();
		Api.waitFor(first::isFinishing);
		assertEquals(QuesDetailAct.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
		assertTrue(topicPosts("3003").contains(title));
	}

	@Test
	public void askAnExpertFromTheirPage() throws Exception {
		// The expert page's submit button opens step one titled 向他提问 for user 10002.
		ExpertDetailAct expert = open(ExpertDetailAct.class, new Intent().putExtra("userID", "10002"));
		expert.findViewById(R.id.btn_submit).performClick();
		QuizActivity_first first = open(QuizActivity_first.class, shadowOf(expert).getNextStartedActivity());
		assertEquals("向他提问", ProgramJobsTest.text(first.getWindow().getDecorView(), R.id.txt_tittle));
		String title = "押金不退怎么办？" + System.nanoTime();
		write(first, title, "房东一直拖着。");
		first.findViewById(R.id.btn_submit).performClick();
		QuizActivity_second second = open(QuizActivity_second.class, shadowOf(first).getNextStartedActivityForResult().intent);
		ListView recommended = (ListView) second.findViewById(R.id.selected);
		Api.waitFor(() -> !rows(recommended).isEmpty());
		click(recommended, topicRow(recommended, "法律小课堂"));
		second.findViewById(R.id.btn_submit).performClick();
		Api.waitFor(second::isFinishing);
		// Step two returns result code 1 on success.
		assertEquals(1, shadowOf(second).getResultCode());

		List<String> invited = new ArrayList<>();
		// user/getDetail with type 3 lists the questions put to that user, which must include the
		// new one.
		for (JsonElement q : Api.post("user/getDetail.php", "userID", "10002", "myUserID", "10002", "type", "3").getAsJsonArray("list")) {
			invited.add(q.getAsJsonObject().get("q_title").getAsString());
		}
		assertTrue(invited.contains(title));
		assertTrue(topicPosts("3002").contains(title));
	}

	@Test
	public void editOnesOwnQuestionFromItsDetail() throws Exception {
		// Created as the viewer 42245, so the detail's edit entry is allowed.
		String qid = Api.post("question/postQuestion.php", "userID", "42245", "title", "去哪里学游泳？" + System.nanoTime(),
				"description", "想学蛙泳。").get("id").getAsString();
		QuesDetailAct detail = open(QuesDetailAct.class, new Intent().putExtra("qid", qid).putExtra("uid", "42245"));
		ListView answers = (ListView) detail.findViewById(R.id.listview);
		Api.waitFor(() -> header(answers, R.id.title).startsWith("去哪里学游泳？"));
		detail.findViewById(R.id.img_rgt_more).performClick();
		ArrayList<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
		// The popup menu is the newest window; its edit entry starts step one in edit mode.
		windows.get(windows.size() - 1).findViewById(R.id.pop_edt).performClick();

		QuizActivity_first edit = open(QuizActivity_first.class, shadowOf(detail).getNextStartedActivity());
		// The editor starts with the question's description filled in, with the anonymous switch
		// and picture grid hidden.
		assertEquals("想学蛙泳。", ((EditText) edit.findViewById(R.id.descrip)).getText().toString());
		assertEquals(View.GONE, edit.findViewById(R.id.anony).getVisibility());
		assertEquals(View.GONE, edit.findViewById(R.id.recyclerView).getVisibility());
		String title = "周末去哪里学游泳？" + System.nanoTime();
		write(edit, title, "想学自由泳。");
		edit.findViewById(R.id.btn_submit).performClick();
		Api.waitFor(edit::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

		// The edit's RESULT_OK is handed back to the detail, which reloads its header with the new
		// title and description.
		shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent, shadowOf(edit).getResultCode(), null);
		Api.waitFor(() -> title.equals(header(answers, R.id.title)));
		assertEquals("想学自由泳。", header(answers, R.id.content));
	}

	@Test
	public void searchATopicAndPickItInSelectTopicAct() throws Exception {
		// Step two opened directly, without step one before it.
		QuizActivity_second second = open(QuizActivity_second.class, new Intent().putExtra("title", "t").putExtra("descp", "d")
				.putExtra("anonymous", 0).putExtra("pics", "").putExtra("type", "TYPE_PUBLISH_QUES"));
		EditText search = (EditText) second.findViewById(R.id.edt_searchview);
		search.setText("考研");
		// Searching from the topic box starts SelectTopicAct for a result instead of filtering in
		// place.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Api.waitFor(() -> shadowOf(second).peekNextStartedActivityForResult() != null);
		IntentForResult started = shadowOf(second).getNextStartedActivityForResult();
		assertEquals(SelectTopicAct.class.getName(), started.intent.getComponent().getClassName());

		SelectTopicAct select = open(SelectTopicAct.class, started.intent);
		ListView found = (ListView) select.findViewById(R.id.show_topic);
		// The key matches exactly one topic.
		assertEquals(1, rows(found).size());
		click(found, 0);
		assertEquals("[考研经验交流]", tags(select, R.id.tagCloud).toString());
		select.findViewById(R.id.btn_submit).performClick();
		assertTrue(select.isFinishing());
		// SelectTopicAct's result carries the picked topic back into step two's selected cloud.
		shadowOf(second).receiveResult(started.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		assertEquals("[考研经验交流]", tags(second, R.id.tagCloud1).toString());
	}

	// ---- helpers, also used by QuizRulesTest ----

	/** Starts the screen with the intent (which, when it names a screen, must name this one). */
	static <T extends Activity> T open(Class<T> screen, Intent intent) throws Exception {
		// Intents built in a test name no screen yet; started intents already do, and the assert
		// then fails if a flow started the wrong screen.
		if (intent.getComponent() == null) {
			intent.setClass(RuntimeEnvironment.getApplication(), screen);
		}
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		// Lets the screen's first replies arrive before the caller inspects it.
		Api.waitFor(() -> true);
		return activity;
	}

	static void write(QuizActivity_first first, String title, String description) {
		((EditText) first.findViewById(R.id.ques_title)).setText(title);
		((EditText) first.findViewById(R.id.descrip)).setText(description);
	}

	/** Picture files of a few pixels, one colour each. */
	static ArrayList<String> pictures(int count) throws Exception {
		ArrayList<String> paths = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			// Each file gets its own width and alternating colour so no two pictures are the same
			// image.
			Bitmap bitmap = Bitmap.createBitmap(40 + i, 30, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(i % 2 == 0 ? Color.RED : Color.BLUE);
			File file = File.createTempFile("pic", ".png");
			try (FileOutputStream out = new FileOutputStream(file)) {
				// PNG is lossless, so the quality argument has no effect.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			paths.add(file.getPath());
		}
		return paths;
	}

	/** Taps the grid's add cell, picks the paths on the picker (PhotoPicker's screen) and hands its result back. */
	static void pick(QuizActivity_first first, ArrayList<String> paths) throws Exception {
		RecyclerView grid = (RecyclerView) first.findViewById(R.id.recyclerView);
		// The grid may still be empty right after setup; the add cell is its last child.
		Api.waitFor(() -> grid.getChildCount() > 0);
		grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.photo_view).performClick();
		IntentForResult started = shadowOf(first).getNextStartedActivityForResult();
		assertEquals(PhotoPicker.REQUEST_CODE, started.requestCode);
		// The already selected paths come from the request, and the new ones are added after them,
		// so earlier picks are kept.
		ArrayList<String> picked = started.intent.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
		picked.addAll(paths);
		// The picker is built with the full selection, and whatever result it holds after setup is
		// delivered to step one as if the user had confirmed.
		Activity picker = Robolectric.buildActivity(PhotoPickerActivity.class,
				new Intent(started.intent).putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, picked)).setup().get();
		shadowOf(first).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** The position of the recommended topic with that title. */
	static int topicRow(ListView list, String title) {
		List<Object> topics = rows(list);
		for (int i = 0; i < topics.size(); i++) {
			if (title.equals(((RecommendTopicBean.InterestingBean) topics.get(i)).getT_title())) {
				return i;
			}
		}
		// Fails the test naming the missing topic instead of returning a position that would click
		// the wrong row.
		throw new AssertionError(title + " is not recommended");
	}

	/** The texts of a tag cloud's tags (not its end text). */
	static List<String> tags(Activity screen, int cloudId) {
		ViewGroup cloud = (ViewGroup) screen.findViewById(cloudId);
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < cloud.getChildCount(); i++) {
			texts.add(((TextView) cloud.getChildAt(i)).getText().toString());
		}
		// The cloud's end text is a child view too; remove drops its first occurrence only.
		texts.remove("…");
		return texts;
	}

	static String header(ListView list, int id) {
		// Position 0 of the detail list is its header, rebuilt here to read the current text.
		return ((TextView) list.getAdapter().getView(0, null, list).findViewById(id)).getText().toString();
	}

	/** The titles of the topic's posts (its first page), from the stand-in's API. */
	static List<String> topicPosts(String tid) throws Exception {
		List<String> titles = new ArrayList<>();
		// Only the topic's first page is read, so a title is found only while it is among that
		// page's newest posts.
		for (JsonElement q : Api.post("topic/getDetail.php", "id", tid).getAsJsonArray("list")) {
			titles.add(q.getAsJsonObject().get("q_title").getAsString());
		}
		return titles;
	}
}
