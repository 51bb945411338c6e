/*
 * Checks the rules beneath the posting screens: step one's local checks on title, description and
 * emoji, how the picture upload queue copies with a missing file or an unreachable server, that a
 * refused post or failed edit leaves step one open, and that step two selects at most one topic.
 * Screens come from the QuizJobsTest helpers. Two tests point static Const URLs at a port where
 * nothing answers and restore them in finally, since every later test reads the same fields.
 */
package com.privitor.qnzs;

import static com.privitor.qnzs.QuizJobsTest.open;
import static com.privitor.qnzs.QuizJobsTest.pick;
import static com.privitor.qnzs.QuizJobsTest.pictures;
import static com.privitor.qnzs.QuizJobsTest.tags;
import static com.privitor.qnzs.QuizJobsTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.privitor.qnzs.posttex.QuizActivity_first;
import com.privitor.qnzs.posttex.QuizActivity_second;
import com.privitor.qnzs.util.Const;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules the posttex question screens rest on: step one's checks, the picture queue, refusals and the one topic. */
@RunWith(RobolectricTestRunner.class)
public class QuizRulesTest {

	@BeforeClass
	public static void server() throws Exception {
		Api.start();
	}

	@Before
	public void resetUser() {
		Api.demoUser();
		// Permissions granted so picture picking proceeds without a prompt.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(QuizActivity_first.requiredPermissions);
	}

	@Test
	public void stepOneRefusesAnEmptyTitleAndTooLongTextsAndDropsEmoji() throws Exception {
		QuizActivity_first first = open(QuizActivity_first.class, new Intent());
		// Forty-three characters, one over the 42 a title allows; five copies make 215, over the
		// 200 allowed for a description.
		String tooLong = "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三";
		// Each pair is refused for one reason: a title of spaces counts as empty, then a long
		// title, then a long description.
		String[][] refused = {{"  ", "描述"}, {tooLong, ""}, {"标题", tooLong + tooLong + tooLong + tooLong + tooLong}};
		for (String[] texts : refused) {
			write(first, texts[0], texts[1]);
			first.findViewById(R.id.btn_submit).performClick();
		}
		// Three clicks, three toasts, and no screen started: each refusal stops before step two.
		assertEquals(3, ShadowToast.shownToastCount());
		assertTrue(ShadowToast.showedToast("标题不能为空") && ShadowToast.showedToast("标题不能超过42个字"));
		assertEquals("描述不能超过200个字", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(first).getNextStartedActivity());

		EditText title = (EditText) first.findViewById(R.id.ques_title);
		title.setText("考研");
		// Appended text containing an emoji is dropped as a whole, so the second append, with its
		// plain characters, is lost too and the title stays as it was.
		title.getText().append("😀");
		title.getText().append("加油☀");
		assertEquals("考研", title.getText().toString());
	}

	@Test
	public void aMissingPictureIsSkippedAndAFailedUploadEndsTheQueueOnce() throws Exception {
		QuizActivity_first first = open(QuizActivity_first.class, new Intent());
		ArrayList<String> paths = pictures(1);
		// The missing path comes first so the queue must skip it and still upload the real picture
		// after it.
		paths.add(0, "/no/such/picture.png");
		pick(first, paths);
		RecyclerView grid = (RecyclerView) first.findViewById(R.id.recyclerView);
		// Two items are the one uploaded picture plus the add cell.
		Api.waitFor(() -> grid.getAdapter().getItemCount() == 2);
		// The upload's progress dialog must not be left showing after the queue ends.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog.isShowing());
		}

		String upload = Const.UPLOAD_PICTURE;
		Const.UPLOAD_PICTURE = "http://127.0.0.1:1/upload/picture.php"; // nothing answers there
		try {
			QuizActivity_first again = open(QuizActivity_first.class, new Intent());
			int before = ShadowToast.shownToastCount();
			pick(again, pictures(2));
			// Both uploads fail, yet the queue must end once: a single toast, and no picture added
			// beyond the add cell.
			Api.waitFor(() -> ShadowToast.shownToastCount() > before);
			Thread.sleep(300);
			Api.waitFor(() -> true);
			assertEquals("上传完成", ShadowToast.getTextOfLatestToast());
			assertEquals(1, ShadowToast.shownToastCount() - before);
			assertEquals(1, ((RecyclerView) again.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
		} finally {
			// Restored even when an assert fails, since Const is shared static state.
			Const.UPLOAD_PICTURE = upload;
		}
	}

	@Test
	public void aRefusedPostKeepsStepOneAndTheAnonymousFlagGoesWithTheQuestion() throws Exception {
		// The server refuses a post to unknown topic 9999; its message is shown and step one stays
		// open with nothing started.
		QuizActivity_first unknownTopic = open(QuizActivity_first.class, new Intent().putExtra("tid", "9999"));
		write(unknownTopic, "没有这个话题的提问", "");
		unknownTopic.findViewById(R.id.btn_submit).performClick();
		Api.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("发帖失败, 没有这个话题: 9999", ShadowToast.getTextOfLatestToast());
		assertFalse(unknownTopic.isFinishing());
		assertNull(shadowOf(unknownTopic).getNextStartedActivity());

		QuizActivity_first anonymous = open(QuizActivity_first.class, new Intent().putExtra("tid", "3001"));
		String title = "不想署名的问题" + System.nanoTime();
		write(anonymous, title, "");
		// Tapping the anonymous switch makes the post show as 匿名用户 at the top of topic 3001's
		// list.
		anonymous.findViewById(R.id.anony).performClick();
		anonymous.findViewById(R.id.btn_submit).performClick();
		Api.waitFor(anonymous::isFinishing);
		JsonObject newest = Api.post("topic/getDetail.php", "id", "3001").getAsJsonArray("list").get(0).getAsJsonObject();
		assertEquals(title, newest.get("q_title").getAsString());
		assertEquals("匿名用户", newest.get("q_addname").getAsString());
	}

	@Test
	public void aFailedEditCanBeSentAgain() throws Exception {
		String qid = Api.post("question/postQuestion.php", "userID", "42245", "title", "要改的问题" + System.nanoTime(), "description", "").get("id").getAsString();
		QuizActivity_first edit = open(QuizActivity_first.class, new Intent().putExtra("qid", qid).putExtra("type", "TYPE_EDT_QUES"));
		String title = "改了两次的问题" + System.nanoTime();
		write(edit, title, "");
		String modify = Const.URL_QUESTION_MODIFY;
		// Only the modify URL is broken, so the first submit fails while the second, after the
		// restore, goes through.
		Const.URL_QUESTION_MODIFY = "http://127.0.0.1:1/question/modify.php"; // nothing answers there
		try {
			edit.findViewById(R.id.btn_submit).performClick();
			// A dialog that has been shown and then closed marks the end of the failed request.
			Api.waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
		} finally {
			Const.URL_QUESTION_MODIFY = modify;
		}
		// The failure leaves the editor open with its text, so the same submit can be sent again.
		assertFalse(edit.isFinishing());
		edit.findViewById(R.id.btn_submit).performClick();
		Api.waitFor(edit::isFinishing);
		assertEquals(title, Api.post("question/getDetail.php", "id", qid).getAsJsonObject("question").get("q_title").getAsString());
	}

	@Test
	public void stepTwoHoldsOneTopicAtMost() throws Exception {
		QuizActivity_second second = open(QuizActivity_second.class, new Intent().putExtra("title", "t").putExtra("descp", "d")
				.putExtra("pics", "").putExtra("q_tags", "|旧标签|"));
		assertEquals("[旧标签]", tags(second, R.id.tagCloud1).toString());
		ViewGroup common = (ViewGroup) second.findViewById(R.id.tagCloud2);
		// Waits for at least two common tags to load before tapping them.
		Api.waitFor(() -> tags(second, R.id.tagCloud2).size() >= 2);
		List<String> names = tags(second, R.id.tagCloud2);
		common.getChildAt(0).performClick();
		common.getChildAt(1).performClick();
		// Tapping a second common tag replaces the first, so the selected cloud holds only the
		// last one tapped.
		assertEquals("[" + names.get(1) + "]", tags(second, R.id.tagCloud1).toString());
		((ViewGroup) second.findViewById(R.id.tagCloud1)).getChildAt(0).performClick();
		assertTrue(tags(second, R.id.tagCloud1).isEmpty());
	}
}
