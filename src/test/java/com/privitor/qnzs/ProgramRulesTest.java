/*
 * Checks the rules and failure paths beneath the program's jobs. These cover login input checks
 * made before any request, and how the topic, organisation and expert-search lists page, reload
 * and recover. They also cover the length counters and three-tag limit when asking, which pages
 * one's own profile shows, fragments rebuilt after detach or recreate, and the relative time text.
 * Several tests point a static Const URL at an address that fails, to force an error path, and
 * restore it in finally so later tests see the real one. The class shares ProgramJobsTest's
 * helpers and TopicJobsTest.footer, starts the server once and resets the demo user before each
 * test.
 */
package com.privitor.qnzs;

import static com.privitor.qnzs.ProgramJobsTest.login;
import static com.privitor.qnzs.ProgramJobsTest.pageList;
import static com.privitor.qnzs.ProgramJobsTest.questionIds;
import static com.privitor.qnzs.ProgramJobsTest.rows;
import static com.privitor.qnzs.ProgramJobsTest.tab;
import static com.privitor.qnzs.ProgramJobsTest.text;
import static com.privitor.qnzs.TopicJobsTest.footer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DataSetObserver;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.privitor.qnzs.act.ExpertDetailAct;
import com.privitor.qnzs.act.ExpertSearchAct;
import com.privitor.qnzs.act.OrgSwitchAct;
import com.privitor.qnzs.entity.UserDetailBean;
import com.privitor.qnzs.entity.expert.ExpertInfo;
import com.privitor.qnzs.entity.organ.Organ;
import com.privitor.qnzs.fragment.ExpertDetailListFragment;
import com.privitor.qnzs.fragment.SwitchFragment;
import com.privitor.qnzs.fragment.TopicFragment;
import com.privitor.qnzs.util.Const;
import com.privitor.qnzs.util.DateUtil;
import com.privitor.qnzs.view.LoadingFooter;
import com.privitor.qnzs.view.LoginActivity;
import com.privitor.qnzs.view.QuizActivity_first;
import com.privitor.qnzs.view.QuizActivity_second;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import in.srain.cube.views.ptr.PtrFrameLayout;

/** The rules and error paths that the jobs of ProgramJobsTest rest on. */
@RunWith(RobolectricTestRunner.class)
public class ProgramRulesTest {

	/**
	 * Runs once for the class, before any test makes a request.
	 */
	@BeforeClass
	public static void server() throws Exception {
		Api.start();
	}

	/**
	 * Runs before every test, since these tests set uID and orgID directly.
	 */
	@Before
	public void resetUser() {
		Api.demoUser();
	}

	@Test
	public void loginInputIsCheckedBeforeAnyRequest() throws Exception {
		// Each row holds a mobile number, a password and the toast it must give. The numbers that
		// fail do so as follows: a number starting 12 fails the format check, 5 characters is too
		// short and 16 too long. The screen stays open in every case.
		String[][] refused = {{"", "", "手机号不能为空"}, {"13800000004", "", "密码不能为空"},
				{"12800000004", "654321", "手机号输入格式错误"},
				{"13800000004", "12345", "密码必须大于6位"}, {"13800000004", "1234567890123456", "密码必须小于15位"}};
		for (String[] input : refused) {
			LoginActivity login = login(input[0], input[1]);
			assertEquals(input[0] + "/" + input[1], input[2], ShadowToast.getTextOfLatestToast());
			assertFalse(login.isFinishing());
		}
		// Fifteen characters is the upper bound that passes, one less than the refused sixteen.
		LoginActivity longest = login("13800000004", "123456789012345");
		assertTrue("15 characters are allowed", longest.isFinishing());
		// The server's toast can appear only if a request was sent, so this proves the input was
		// passed on.
		Api.waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("MyApplication.")); // the request went
	}

	@Test
	public void tagTapAfterLoadMoreShowsOnlyThatTagsFirstPage() throws Exception {
		MainActivity main = tab(R.id.topic);
		TopicFragment topics = (TopicFragment) main.getSupportFragmentManager().findFragmentByTag(MainActivity.TOPIC_PAGER_FRAGMENT);
		ListView list = (ListView) topics.getView().findViewById(R.id.lsv);
		Api.waitFor(() -> rows(list).size() == 10);
		// A second page is appended, so the list grows past ten rows.
		topics.loadMore();
		Api.waitFor(() -> rows(list).size() > 10);

		// Tapped after the second page has loaded, the tag must start its own list from page one.
		// Fewer than ten rows and no 1001 show that the old pages were dropped.
		topics.onTagClick(3); // 法律
		Api.waitFor(() -> rows(list).size() < 10);
		List<String> ids = questionIds(list);
		assertTrue(ids.toString(), ids.contains("1002") && ids.contains("1008") && !ids.contains("1001"));
	}

	@Test
	public void reloadingTheOrganisationsFromPageOneReplacesThem() throws Exception {
		// the switch tab, back from choosing another organisation after it loaded a second page
		MyApplication.orgID = "2666";
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		((RadioButton) controller.get().findViewById(R.id.switcher)).performClick();
		SwitchFragment switcher = (SwitchFragment) controller.get().getSupportFragmentManager().findFragmentByTag(MainActivity.SWITCHER_PAGER_FRAGMENT);
		ListView orgs = (ListView) switcher.getView().findViewById(R.id.listOrg);
		// With orgID 2666 the tab lists that organisation's children, and ten rows is a full first
		// page.
		Api.waitFor(() -> rows(orgs).size() == 10);
		String url = Const.URL_SWITCH_GETLIST;
		Const.URL_SWITCH_GETLIST = "http://127.0.0.1:1/organize/getList.php"; // nothing answers there
		try {
			// Against the failing address, loadMore reports 加载失败 instead of appending.
			switcher.loadMore();
			Api.waitFor(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			// Const.URL_SWITCH_GETLIST is a static field, so it is restored even if the wait
			// fails. Otherwise every later test would use the failing address.
			Const.URL_SWITCH_GETLIST = url;
		}
		switcher.loadMore(); // the failed page is asked for again
		// Ten plus the two rows of page two makes 12. This shows the failed page was asked for
		// again and not skipped.
		Api.waitFor(() -> rows(orgs).size() == 12);
		controller.pause().stop();
		MyApplication.orgID = "2662";
		// Restarting with orgID 2662 reloads from page one. Two rows, and not 14, show the old
		// rows were replaced.
		controller.restart().start().resume();
		Api.waitFor(() -> rows(orgs).size() == 2);
		assertEquals("海淀区", ((Organ) rows(orgs).get(0)).getOrg_name());

		// OrgSwitchAct's pull to refresh
		OrgSwitchAct children = Robolectric.buildActivity(OrgSwitchAct.class, new Intent().putExtra("title", "北京市")).setup().get();
		ListView districts = (ListView) children.findViewById(R.id.listOrg_act);
		Api.waitFor(() -> rows(districts).size() == 2);
		// The anonymous observer can only write through a final reference, so the flag is held in
		// a one-element array.
		boolean[] changed = {false};
		districts.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				changed[0] = true;
			}
		});
		// The refresh is called directly. Two rows after the adapter reports a change means the
		// refresh replaced the rows and did not append to them.
		children.onRefreshBegin((PtrFrameLayout) children.findViewById(R.id.ptr_frameLayout_act));
		Api.waitFor(() -> changed[0]);
		assertEquals(2, rows(districts).size());

		// back from choosing 海淀区, which has no organisations under it
		boolean[] emptied = {false};
		// Registered before the reload, so it records whether an empty answer still notifies the
		// list.
		orgs.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				emptied[0] = true;
			}
		});
		controller.pause().stop();
		MyApplication.orgID = "2665";
		controller.restart().start().resume();
		Api.waitFor(() -> rows(orgs).isEmpty());
		// An empty result must still call notifyDataSetChanged, or the list would go on showing
		// the old rows.
		assertTrue(emptied[0]);
	}

	@Test
	public void askingCountsTheLengthsWithoutCuttingAndMarksAnonymity() throws Exception {
		// The tittle_str and content extras prefill the form, and the counters must count that
		// prefilled text.
		Intent edit = new Intent(RuntimeEnvironment.getApplication(), QuizActivity_first.class)
				.putExtra("tittle_str", "考研还是工作？").putExtra("content", "大三了。");
		QuizActivity_first first = Robolectric.buildActivity(QuizActivity_first.class, edit).setup().get();
		View screen = first.getWindow().getDecorView();
		// Each counter shows length / limit: 7 characters against a title limit of 42, and "大三了。"
		// as 4 against 200.
		assertEquals("7/42", text(screen, R.id.text_length_ques_title));
		assertEquals("4/200", text(screen, R.id.text_length_descrip));

		// 43 characters, one over the limit of 42. The counter shows 43/42, and the full text
		// still reaches the next step, so nothing is cut.
		String tooLong = "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三";
		((EditText) first.findViewById(R.id.ques_title)).setText(tooLong);
		assertEquals("43/42", text(screen, R.id.text_length_ques_title));
		((CheckBox) first.findViewById(R.id.anony)).setChecked(true);
		first.findViewById(R.id.btn_submit).performClick();
		Intent next = shadowOf(first).getNextStartedActivityForResult().intent;
		assertEquals(tooLong, next.getStringExtra("title"));
		// A checked anonymity box is sent on as 1.
		assertEquals(1, next.getIntExtra("anonymous", 0));
	}

	@Test
	public void atMostThreeTagsArePicked() throws Exception {
		Intent step2 = new Intent(RuntimeEnvironment.getApplication(), QuizActivity_second.class)
				.putExtra("title", "t").putExtra("descp", "d").putExtra("anonymous", 2);
		QuizActivity_second second = Robolectric.buildActivity(QuizActivity_second.class, step2).setup().get();
		ViewGroup all = (ViewGroup) second.findViewById(R.id.tagCloud2), picked = (ViewGroup) second.findViewById(R.id.tagCloud1);
		Api.waitFor(() -> all.getChildCount() > 0);
		// The first three tags are accepted without any dialog.
		for (int i = 0; i < 3; i++) {
			all.getChildAt(i).performClick();
		}
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// A fourth tap brings up the limit dialog, and tag 3 (法律) must not join the picked ones.
		all.getChildAt(3).performClick();
		assertEquals("最多添加三个标签", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		List<String> tags = new ArrayList<>();
		for (int i = 0; i < picked.getChildCount(); i++) {
			tags.add(((TextView) picked.getChildAt(i)).getText().toString());
		}
		assertTrue(tags.toString(), tags.containsAll(List.of("学习", "心理", "就业")) && !tags.contains("法律"));
	}

	@Test
	public void aPickedTagTapAddsNoOtherTagAndAFailedTagListKeepsTheScreen() throws Exception {
		Intent step2 = new Intent(RuntimeEnvironment.getApplication(), QuizActivity_second.class).putExtra("title", "t").putExtra("descp", "d");
		QuizActivity_second second = Robolectric.buildActivity(QuizActivity_second.class, step2).setup().get();
		ViewGroup all = (ViewGroup) second.findViewById(R.id.tagCloud2), picked = (ViewGroup) second.findViewById(R.id.tagCloud1);
		Api.waitFor(() -> all.getChildCount() > 0);
		all.getChildAt(3).performClick(); // 法律
		int shown = picked.getChildCount();
		// Tapping a tag that is already picked must change neither the number of picked tags nor
		// their order.
		picked.getChildAt(0).performClick();
		assertEquals(shown, picked.getChildCount());
		assertEquals("法律", ((TextView) picked.getChildAt(0)).getText().toString());

		String url = Const.URL_Tag;
		// The tag list request is made to fail.
		Const.URL_Tag = "http://127.0.0.1:1/tags/getList.php"; // nothing answers there
		try {
			QuizActivity_second failed = Robolectric.buildActivity(QuizActivity_second.class, step2).setup().get();
			// Gives the failing request time to complete before the screen is checked.
			Thread.sleep(300);
			Api.waitFor(() -> true);
			// A failed tag list leaves the screen open instead of finishing it.
			assertFalse(failed.isFinishing());
		} finally {
			// The static URL is put back even when an assertion fails.
			Const.URL_Tag = url;
		}
	}

	@Test
	public void onlyOnesOwnProfileShowsInvitesAndAnonymousQuestions() throws Exception {
		// 42245 is the demo user's own uID, so this is one's own profile, with three pages and the
		// invite row shown.
		Intent profile = new Intent(RuntimeEnvironment.getApplication(), ExpertDetailAct.class).putExtra("userID", "42245");
		ExpertDetailAct own = Robolectric.buildActivity(ExpertDetailAct.class, profile).setup().get();
		ViewPager ownPager = (ViewPager) own.findViewById(R.id.pager);
		assertEquals(3, ownPager.getAdapter().getCount());
		assertEquals(View.VISIBLE, own.findViewById(R.id.invite_layout).getVisibility());
		ListView ownAsked = pageList(ownPager, 0);
		Api.waitFor(() -> questionIds(ownAsked).contains("1001"));
		// Question 1003 shows to its owner but not when user 10004 views the same profile.
		// Question 1001 shows to both.
		assertTrue(questionIds(ownAsked).contains("1003"));

		MyApplication.uID = "10004";
		ExpertDetailAct other = Robolectric.buildActivity(ExpertDetailAct.class, profile).setup().get();
		ViewPager otherPager = (ViewPager) other.findViewById(R.id.pager);
		assertEquals(2, otherPager.getAdapter().getCount());
		ListView otherAsked = pageList(otherPager, 0);
		Api.waitFor(() -> questionIds(otherAsked).contains("1001"));
		assertFalse(questionIds(otherAsked).contains("1003"));
	}

	@Test
	public void thePersonTabsPagesComeBackWithItsView() throws Exception {
		FragmentManager fm = tab(R.id.person).getSupportFragmentManager();
		Fragment person = fm.findFragmentByTag(MainActivity.PERSON_PAGER_FRAGMENT);
		Api.waitFor(() -> ((ViewGroup) person.getView().findViewById(R.id.pager)).getChildCount() > 0);
		// Detaching destroys the fragment's view and attaching builds a new one. The pager in the
		// new view must fill its pages again with questions.
		fm.beginTransaction().detach(person).commitNow();
		fm.beginTransaction().attach(person).commitNow();
		ViewGroup pager = (ViewGroup) person.getView().findViewById(R.id.pager);
		Api.waitFor(() -> pager.getChildCount() > 0 && !questionIds((ListView) pager.findViewById(R.id.listview)).isEmpty());
	}

	@Test
	public void aProfileOutlivesAnUnknownUserAnEmptyAvatarAndARotation() throws Exception {
		// a user the server no longer knows: the first page of each tab is refused
		Intent gone = new Intent(RuntimeEnvironment.getApplication(), ExpertDetailAct.class).putExtra("userID", "99999");
		// For the unknown user 99999, the first page of each tab is refused.
		ExpertDetailAct nobody = Robolectric.buildActivity(ExpertDetailAct.class, gone).setup().get();
		ViewPager pager = (ViewPager) nobody.findViewById(R.id.pager);
		ExpertDetailListFragment asked = (ExpertDetailListFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(0);
		ListView list = pageList(pager, 0);
		// A hidden loading view shows the refused load has ended.
		Api.waitFor(() -> asked.getView().findViewById(R.id.loading_view).getVisibility() == View.GONE);
		asked.loadMore();
		// After a refusal, loadMore marks the end instead of asking again.
		assertEquals(LoadingFooter.State.TheEnd, footer(list).getState());
		// An empty avatar string must not stop the nickname from being shown.
		nobody.update(new Gson().fromJson("{\"alias\":\"无头像\",\"avatar\":\"\"}", UserDetailBean.class));
		assertEquals("无头像", text(nobody.getWindow().getDecorView(), R.id.nick_expert));

		Intent profile = new Intent(RuntimeEnvironment.getApplication(), ExpertDetailAct.class).putExtra("userID", "10003");
		ActivityController<ExpertDetailAct> controller = Robolectric.buildActivity(ExpertDetailAct.class, profile).setup();
		// recreate() rebuilds the activity, and the two tabs come back from the fragment manager.
		// The answered tab must load 1003 again.
		controller.recreate();
		List<Fragment> tabs = controller.get().getSupportFragmentManager().getFragments();
		Api.waitFor(() -> tabs.size() == 2 && tabs.get(1).getView() != null);
		ListView answered = (ListView) tabs.get(1).getView().findViewById(R.id.listview);
		Api.waitFor(() -> questionIds(answered).contains("1003"));
	}

	@Test
	public void aNewExpertSearchReplacesTheResults() throws Exception {
		Intent search = new Intent(RuntimeEnvironment.getApplication(), ExpertSearchAct.class).putExtra("searchKey", "心理");
		ExpertSearchAct results = Robolectric.buildActivity(ExpertSearchAct.class, search).setup().get();
		ListView found = (ListView) results.findViewById(R.id.listview);
		Api.waitFor(() -> rows(found).size() == 2);
		EditText bar = (EditText) results.findViewById(R.id.edt_searchview);
		bar.setText("法律");
		bar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// A new search replaces the two 心理 results with the one 法律 result and does not add to
		// them.
		Api.waitFor(() -> rows(found).size() == 1);
		assertEquals("10002", ((ExpertInfo) rows(found).get(0)).getUid());
	}

	@Test
	public void anEmptyOrRefusedExpertSearchKeepsTheListInStep() throws Exception {
		// ExpertAct's search icon sends the box even when it is empty, and the server refuses an empty key
		Intent empty = new Intent(RuntimeEnvironment.getApplication(), ExpertSearchAct.class).putExtra("searchKey", "");
		// An empty key is refused, so the list starts with no rows.
		ExpertSearchAct results = Robolectric.buildActivity(ExpertSearchAct.class, empty).setup().get();
		ListView found = (ListView) results.findViewById(R.id.listview);
		Api.waitFor(() -> results.findViewById(R.id.loading_view).getVisibility() == View.GONE);
		results.loadMore();
		// After the refused first page, loadMore shows the end instead of repeating the request.
		assertEquals(LoadingFooter.State.TheEnd, footer(found).getState());

		EditText bar = (EditText) results.findViewById(R.id.edt_searchview);
		bar.setText("心理");
		bar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Api.waitFor(() -> rows(found).size() == 2);
		String search = Const.URL_EXPERT_SEARCH;
		Const.URL_EXPERT_SEARCH = Const.BaseURL + "user/getDetail.php"; // answers status 1, as a refused page does
		try {
			// The refresh runs against an address that answers status 1, as a refused page does,
			// and must clear the two rows.
			results.onRefreshBegin((PtrFrameLayout) results.findViewById(R.id.ptr_frame));
			Api.waitFor(() -> rows(found).isEmpty());
			// ListView keeps its own item count, updated only when the adapter notifies it. Equal
			// counts show the emptying was announced to the list.
			assertEquals(found.getAdapter().getCount(), found.getCount());
		} finally {
			Const.URL_EXPERT_SEARCH = search;
		}
	}

	@Test
	public void timesShowTheElapsedMinutesAndHours() {
		// format_select takes seconds, so milliseconds are divided by 1000.
		long now = System.currentTimeMillis() / 1000;
		assertEquals("15分钟前", DateUtil.format_select(now - 15 * 60));
		assertEquals("5小时前", DateUtil.format_select(now - 5 * 60 * 60));
		Calendar afternoon = Calendar.getInstance();
		// Steps back 25 hours, then an hour at a time until the hour is 13 or later. For example,
		// at 16:20 this gives yesterday at 15:20 and the loop does not run, so the expected text
		// is 昨天15:20.
		afternoon.add(Calendar.HOUR_OF_DAY, -25);
		while (afternoon.get(Calendar.HOUR_OF_DAY) < 13) afternoon.add(Calendar.HOUR_OF_DAY, -1);
		// %02d pads the minutes, so 7 minutes past shows as :07.
		assertEquals(String.format("昨天%d:%02d", afternoon.get(Calendar.HOUR_OF_DAY), afternoon.get(Calendar.MINUTE)),
				DateUtil.format_select(afternoon.getTimeInMillis() / 1000));
	}
}
