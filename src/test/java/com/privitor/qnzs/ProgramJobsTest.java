/*
 * Drives the app's screens end to end under Robolectric. Each test builds an activity and acts on
 * its views as a user would. It then follows any intent the screen starts by building the next
 * activity from that intent, and polls with Api.waitFor until the server's answers show in the
 * views. Results that one screen returns to another are handed back by the test itself through
 * receiveResult. MyApplication's static uID, orgID and isLogin are shared by every screen and
 * test, so each test first runs Api.demoUser. The static helpers read a list's items past its
 * header and footer rows, and ProgramRulesTest uses them too.
 */
package com.privitor.qnzs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.privitor.qnzs.act.AnswerEdtAct;
import com.privitor.qnzs.act.ExpertDetailAct;
import com.privitor.qnzs.act.ExpertSearchAct;
import com.privitor.qnzs.act.InfoEdtAct;
import com.privitor.qnzs.act.OrgSwitchAct;
import com.privitor.qnzs.act.ProfessionAct;
import com.privitor.qnzs.entity.ProfesstionBean;
import com.privitor.qnzs.entity.QuestionBean;
import com.privitor.qnzs.entity.index.Index_ques;
import com.privitor.qnzs.util.DateUtil;
import com.privitor.qnzs.fragment.ExpertFragment;
import com.privitor.qnzs.fragment.TopicFragment;
import com.privitor.qnzs.view.LoadingFooter;
import com.privitor.qnzs.view.LoginActivity;
import com.privitor.qnzs.view.QuizActivity_first;
import com.privitor.qnzs.view.QuizActivity_second;
import com.privitor.qnzs.view.XListView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import me.next.tagview.TagCloudView;

/** The jobs of the expert, topic, switch and person tabs, asking a question and logging in, against the server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProgramJobsTest {

	/**
	 * Runs once, before the first test of the class, so every test can reach the server that
	 * Api.start brings up.
	 */
	@BeforeClass
	public static void server() throws Exception {
		Api.start();
	}

	/**
	 * Runs before every test. Tests here set MyApplication.uID, orgID and isLogin, so without this
	 * reset one test's login or chosen organisation would carry into the next.
	 */
	@Before
	public void resetUser() {
		Api.demoUser();
	}

	@Test
	public void expertTabListsSearchesAndOpensAnExpert() throws Exception {
		MainActivity main = tab(R.id.expert);
		ExpertFragment experts = (ExpertFragment) main.getSupportFragmentManager().findFragmentByTag(MainActivity.EXPERT_PAGER_FRAGMENT);
		XListView list = (XListView) experts.getView().findViewById(R.id.listview);
		// The list fills only when the request answers, so the count is polled instead of asserted
		// at once. Three rows agree with the "共3位专家" total line.
		Api.waitFor(() -> rows(list).size() == 3);
		assertEquals("共3位专家", text(experts.getView(), R.id.total));
		assertEquals("李老师", text(row(list, 0), R.id.nickname));
		experts.loadMore(); // one page only: the footer shows the end and nothing more is asked for
		ListAdapter withFooter = list.getAdapter();
		// The footer is the adapter's last row, so index getCount() - 1 reaches it. Its TheEnd
		// state shows that loadMore found no further page.
		assertEquals(LoadingFooter.State.TheEnd, ((LoadingFooter) withFooter.getView(withFooter.getCount() - 1, null, list)).getState());

		EditText search = (EditText) experts.getView().findViewById(R.id.edt_searchview);
		search.setText("心理");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The search box does not filter in place. It starts ExpertSearchAct, and building that
		// activity from the same intent carries the key across.
		Intent searching = shadowOf(main).getNextStartedActivity();
		assertEquals(ExpertSearchAct.class.getName(), searching.getComponent().getClassName());
		ExpertSearchAct results = Robolectric.buildActivity(ExpertSearchAct.class, searching).setup().get();
		ListView found = (ListView) results.findViewById(R.id.listview);
		Api.waitFor(() -> rows(found).size() == 2);
		click(found, 1);
		Intent detail = shadowOf(results).getNextStartedActivity();
		// Row 1 is the second of the two results. Its click starts the detail screen with that
		// expert's id as the "userID" extra.
		assertEquals("10003", detail.getStringExtra("userID"));

		ExpertDetailAct expert = Robolectric.buildActivity(ExpertDetailAct.class, detail).setup().get();
		// The nickname is filled only after the profile request returns, so it is polled.
		Api.waitFor(() -> "张医生".equals(text(expert.getWindow().getDecorView(), R.id.nick_expert)));
		ViewPager pager = (ViewPager) expert.findViewById(R.id.pager);
		// Another user's profile has two pages. ProgramRulesTest expects three when the profile is
		// one's own.
		assertEquals(2, pager.getAdapter().getCount());
		ListView asked = pageList(pager, 0), answered = pageList(pager, 1);
		Api.waitFor(() -> rows(answered).size() == 1);
		// Page 1 lists the questions this expert answered, and here that is only 1003.
		assertEquals("[1003]", questionIds(answered).toString());
		assertTrue(rows(asked).isEmpty());
	}

	@Test
	public void topicTabShowsTagsAndTheQuestionsOfTheChosenTag() throws Exception {
		MainActivity main = tab(R.id.topic);
		TopicFragment topics = (TopicFragment) main.getSupportFragmentManager().findFragmentByTag(MainActivity.TOPIC_PAGER_FRAGMENT);
		ListView list = (ListView) topics.getView().findViewById(R.id.lsv);
		TagCloudView cloud = (TagCloudView) topics.getView().findViewById(R.id.tagCloud);
		// The questions and the tag cloud load separately, so the test waits for both. Ten rows is
		// a full first page.
		Api.waitFor(() -> rows(list).size() == 10 && cloud.getChildCount() > 0);
		assertEquals("法律", ((TextView) cloud.getChildAt(3)).getText().toString());

		// Tag 3 (法律) replaces the list with that tag's questions. Fewer than ten rows shows the
		// reload took place, and 1001 must be gone from it.
		cloud.getChildAt(3).performClick();
		Api.waitFor(() -> rows(list).size() < 10);
		List<String> ids = questionIds(list);
		assertTrue(ids.toString(), ids.contains("1002") && ids.contains("1008") && !ids.contains("1001"));
	}

	@Test
	public void switchTabChoosesAnOrganisationAndItsChild() throws Exception {
		MainActivity main = tab(R.id.switcher);
		Fragment switcher = main.getSupportFragmentManager().findFragmentByTag(MainActivity.SWITCHER_PAGER_FRAGMENT);
		ListView orgs = (ListView) switcher.getView().findViewById(R.id.listOrg);
		Api.waitFor(() -> rows(orgs).size() == 3);
		assertEquals("北京市", text(row(orgs, 0), R.id.item));

		click(orgs, 0);
		// orgID is set by the click itself, before the child screen loads anything.
		assertEquals("2662", MyApplication.orgID);
		Intent beijing = shadowOf(main).getNextStartedActivity();
		assertEquals("北京市", beijing.getStringExtra("title"));
		OrgSwitchAct children = Robolectric.buildActivity(OrgSwitchAct.class, beijing).setup().get();
		ListView districts = (ListView) children.findViewById(R.id.listOrg_act);
		Api.waitFor(() -> rows(districts).size() == 2);
		assertEquals("海淀区", text(row(districts, 0), R.id.itemm));

		click(districts, 1);
		assertEquals("2666", MyApplication.orgID);
		assertEquals("朝阳区", shadowOf(children).getNextStartedActivity().getStringExtra("title"));
	}

	@Test
	public void personTabShowsTheProfileAndEditsIt() throws Exception {
		// Set before the tab is built, so the person tab shows user 10004 and not the demo user.
		MyApplication.uID = "10004";
		MainActivity main = tab(R.id.person);
		View person = main.getSupportFragmentManager().findFragmentByTag(MainActivity.PERSON_PAGER_FRAGMENT).getView();
		Api.waitFor(() -> "小明".equals(text(person, R.id.nick_expert)));
		ViewPager pager = (ViewPager) person.findViewById(R.id.pager);
		assertEquals(3, pager.getAdapter().getCount());
		ListView asked = pageList(pager, 0), answered = pageList(pager, 1);
		// Both pages fill asynchronously and on their own, so the test waits for both counts
		// together.
		Api.waitFor(() -> rows(asked).size() >= 6 && rows(answered).size() == 2);
		// Looks for the first asked question with q_status "0". If there is none, the loop runs
		// past the end and the test fails with an index error.
		int open = 0;
		while (!"0".equals(((QuestionBean) rows(asked).get(open)).q_status)) open++;
		String added = ((QuestionBean) rows(asked).get(open)).q_added;
		// The row shows q_added, a time in seconds, passed through the same DateUtil.format_select
		// the screen uses, so this stays true at any hour.
		assertEquals(DateUtil.format_select(Long.parseLong(added)), text(row(asked, open), R.id.expert_item_invite_time));

		person.findViewById(R.id.img_rgt_one).performClick();
		// The edit icon starts InfoEdtAct, which is built from the intent it started.
		InfoEdtAct edit = Robolectric.buildActivity(InfoEdtAct.class, shadowOf(main).getNextStartedActivity()).setup().get();
		Api.waitFor(() -> "小明".equals(text(edit.getWindow().getDecorView(), R.id.info_edt_nick)));

		edit.findViewById(R.id.layout_profession).performClick();
		// ProfessionAct is started for a result. Its request intent is kept so that receiveResult
		// can match the answer to it.
		IntentForResult profession = shadowOf(edit).getNextStartedActivityForResult();
		ProfessionAct professions = Robolectric.buildActivity(ProfessionAct.class, profession.intent).setup().get();
		ListView groups = (ListView) professions.findViewById(R.id.mListview);
		Api.waitFor(() -> rows(groups).size() == 4);
		// Finds the 医疗 group whatever its position, then clicks item 1 of the list nested in that
		// group's row.
		for (int i = 0; i < rows(groups).size(); i++) {
			if ("医疗".equals(((ProfesstionBean) rows(groups).get(i)).name)) {
				ListView nested = (ListView) row(groups, i).findViewById(R.id.lv);
				nested.performItemClick(nested.getAdapter().getView(1, null, nested), 1, 1); // 护士
			}
		}
		// Picking a profession finishes ProfessionAct. Waiting for that ensures its result code
		// and intent are set before they are read.
		Api.waitFor(professions::isFinishing);
		shadowOf(edit).receiveResult(profession.intent, shadowOf(professions).getResultCode(), shadowOf(professions).getResultIntent());

		// The nanoTime suffix makes the text differ on every run, so the later check cannot pass
		// on a value saved by an earlier run.
		String description = "想转行做医疗 " + System.nanoTime();
		edit.findViewById(R.id.layout_work).performClick();
		// The work row opens a two-field editor: first the workplace, then the position.
		returnText(edit, "市第一医院", "护士长");
		edit.findViewById(R.id.info_edt_content).performClick();
		returnText(edit, description, null);
		edit.findViewById(R.id.btn_submit).performClick();
		Api.waitFor(() -> "成功".equals(ShadowToast.getTextOfLatestToast()));

		// A fresh InfoEdtAct loads from the server, so the checks below see what was saved and not
		// what the old screen still holds.
		View again = Robolectric.buildActivity(InfoEdtAct.class).setup().get().getWindow().getDecorView();
		Api.waitFor(() -> description.equals(text(again, R.id.info_edt_content)));
		assertEquals("护士", text(again, R.id.txt_profession_two));
		assertEquals("市第一医院", text(again, R.id.txt_work_one));
		assertEquals("护士长", text(again, R.id.txt_work_two));
	}

	@Test
	public void askAQuestionThatShowsInTheLatestList() throws Exception {
		// the discover tab's ask button opens posttex.QuizActivity_first (QuizJobsTest); the older screen is started here
		QuizActivity_first first = Robolectric.buildActivity(QuizActivity_first.class).setup().get();
		// The unique suffix lets the test recognise its own question at the top of the latest
		// list.
		String title = "周末去哪里做志愿者？" + System.nanoTime();
		((EditText) first.findViewById(R.id.ques_title)).setText(title);
		((EditText) first.findViewById(R.id.descrip)).setText("想找离学校近的活动。");
		first.findViewById(R.id.btn_submit).performClick();

		// The first step starts the second for a result, carrying the title and description in the
		// intent.
		IntentForResult next = shadowOf(first).getNextStartedActivityForResult();
		QuizActivity_second second = Robolectric.buildActivity(QuizActivity_second.class, next.intent).setup().get();
		ViewGroup tags = (ViewGroup) second.findViewById(R.id.tagCloud2);
		Api.waitFor(() -> tags.getChildCount() > 0);
		tags.getChildAt(6).performClick(); // 志愿服务
		second.findViewById(R.id.btn_submit).performClick();
		Api.waitFor(() -> "提问成功".equals(ShadowToast.getTextOfLatestToast()));

		// A new MainActivity reloads the discover list, whose first row is the newest question.
		MainActivity after = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView latest = (ListView) after.getSupportFragmentManager().findFragmentByTag(MainActivity.DISCOVER_PAGER_FRAGMENT)
				.getView().findViewById(R.id.lv_content);
		Api.waitFor(() -> !rows(latest).isEmpty());
		assertEquals(title, ((Index_ques) rows(latest).get(0)).getQ_title());
	}

	@Test
	public void logInWithTheRightPasswordOnly() throws Exception {
		LoginActivity wrong = login("13800000004", "wrong-pw");
		// A refused password shows up only as a toast, so the test waits for it.
		Api.waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("MyApplication."));
		assertNull(shadowOf(wrong).peekNextStartedActivity()); // no main screen on a refused password
		assertFalse(MyApplication.isLogin);
		// A refused login leaves uID at the 42245 that demoUser sets.
		assertEquals("42245", MyApplication.uID);

		LoginActivity right = login("13800000004", "654321");
		// The screen finishes as soon as the request is sent. The login state is polled
		// afterwards, because it is set only when the answer arrives.
		assertTrue(right.isFinishing());
		Api.waitFor(() -> MyApplication.isLogin);
		assertEquals("10004", MyApplication.uID);
		assertEquals("2668", MyApplication.orgID);
		// MainActivity is started only after the answer arrives, so the test polls for it before
		// taking it.
		Api.waitFor(() -> shadowOf(right).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(right).getNextStartedActivity().getComponent().getClassName());
	}

	// ---- helpers, also used by ProgramRulesTest ----

	static MainActivity tab(int id) throws Exception {
		// setup() runs create, start and resume, so the tab buttons and fragments exist before the
		// click.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((RadioButton) main.findViewById(id)).performClick();
		Api.waitFor(() -> true);
		return main;
	}

	/**
	 * Returns without waiting. Callers then poll the toast, isLogin or the next started activity.
	 */
	static LoginActivity login(String mobile, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.username)).setText(mobile);
		((TextView) login.findViewById(R.id.pw)).setText(password);
		login.findViewById(R.id.bt1).performClick();
		return login;
	}

	/** The list's items, without its header and footer rows. */
	static List<Object> rows(ListView list) {
		// The adapter is null until a list is first filled, and the loop condition then yields an
		// empty list. For example, with 1 header, 3 items and 1 footer the count is 5, and i runs
		// from 1 to 3.
		ListAdapter adapter = list.getAdapter();
		List<Object> items = new ArrayList<>();
		for (int i = list.getHeaderViewsCount(); adapter != null && i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			items.add(adapter.getItem(i));
		}
		return items;
	}

	/** The ids of the questions a list shows (Index_ques or QuestionBean rows). */
	static List<String> questionIds(ListView list) {
		List<String> ids = new ArrayList<>();
		for (Object q : rows(list)) {
			// Any row that is not an Index_ques is cast to QuestionBean, so a list holding any
			// other type throws.
			ids.add(q instanceof Index_ques ? ((Index_ques) q).getQ_id() : ((QuestionBean) q).q_id);
		}
		return ids;
	}

	/** The row view the adapter makes for item i. */
	static View row(ListView list, int i) {
		// i counts items, not positions, so the header rows are added. A null convertView makes
		// the adapter build a fresh view.
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}

	static void click(ListView list, int i) {
		// performItemClick expects an adapter position, so the header offset is added here just as
		// row() adds it.
		int position = list.getHeaderViewsCount() + i;
		list.performItemClick(row(list, i), position, list.getAdapter().getItemId(position));
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The list of a profile tab (ExpertDetailListFragment) in the pager. */
	static ListView pageList(ViewPager pager, int page) throws Exception {
		Fragment tab = ((FragmentPagerAdapter) pager.getAdapter()).getItem(page);
		// The fragment gets its view only once the pager has attached the page, so the test waits
		// for it.
		Api.waitFor(() -> tab.getView() != null);
		return (ListView) tab.getView().findViewById(R.id.listview);
	}

	/** Fills the AnswerEdtAct that caller started for a result, submits it and hands its result back. */
	private static void returnText(Activity caller, String one, String two) {
		// Takes the next activity started for a result, so it must follow the click that opened
		// the editor.
		IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
		AnswerEdtAct editor = Robolectric.buildActivity(AnswerEdtAct.class, started.intent).setup().get();
		((EditText) editor.findViewById(R.id.edt_ask)).setText(one);
		// A null second value leaves the second field alone, as single-field editors such as the
		// description need.
		if (two != null) {
			((EditText) editor.findViewById(R.id.edt_two)).setText(two);
		}
		editor.findViewById(R.id.btn_submit).performClick();
		// Fails here if submitting set no result, instead of at a later assertion on the caller's
		// screen.
		assertNotNull(shadowOf(editor).getResultIntent());
		// Passing the original request intent lets the caller match this result to the request it
		// made.
		shadowOf(caller).receiveResult(started.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
	}
}
