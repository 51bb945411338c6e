/*
 * Shows one of five tab pages in a single container, driven by a radio group. setView finds the
 * buttons, creates or recovers each page fragment by its tag, then checks the button for the saved
 * tab. That check fires the listener, which calls showTargetFragment to hide the other pages and
 * show or add the chosen one. The tag of the shown page is kept in mTargetFragmentId and saved
 * under "tabId", so after recreation the same tab comes back and the manager's restored fragments
 * are reused.
 */
package com.privitor.qnzs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.privitor.qnzs.fragment.DiscoverFragment;
import com.privitor.qnzs.fragment.ExpertFragment;
import com.privitor.qnzs.fragment.PersonFragment;
import com.privitor.qnzs.fragment.SwitchFragment;
import com.privitor.qnzs.fragment.TopicFragment;
import com.privitor.qnzs.util.LogUtil;

/**
 * 主Activity
 */
public class MainActivity extends FragmentActivity{
	/**
	 * Each tag names one page in the fragment manager and is also the value saved for the selected
	 * tab.
	 */
	public static final String DISCOVER_PAGER_FRAGMENT = "DISCOVER_PAGER_FRAGMENT";
	public static final String EXPERT_PAGER_FRAGMENT = "EXPERT_PAGER_FRAGMENT";
	public static final String TOPIC_PAGER_FRAGMENT = "TOPIC_PAGER_FRAGMENT";
	public static final String SWITCHER_PAGER_FRAGMENT = "SWITCHER_PAGER_FRAGMENT";
	public static final String PERSON_PAGER_FRAGMENT = "PERSON_PAGER_FRAGMENT";

	/**
	 * Page chosen by the current call of showTargetFragment; after the commit it is copied to
	 * mLastTargetFragment.
	 */
	private Fragment mTargetFragment;
	/**
	 * Page shown by the previous switch, hidden first on the next one; null until the first
	 * switch, including after recreation.
	 */
	private Fragment mLastTargetFragment;
	/**
	 * Tag of the page on screen, or null before any switch; setView reads it back from the saved
	 * state to pick the button to check.
	 */
	public String mTargetFragmentId;

	private DiscoverFragment discoverFragment; // discover fragment
	private ExpertFragment expertFragment; // expert fragment
	private TopicFragment topicFragment; // topic fragment
	private SwitchFragment switchFragment; // switcher fragment
	private PersonFragment personFragment; // person fragment

	private RadioGroup rg;
	private RadioButton discover;
	private RadioButton expert;
	private RadioButton topic;
	private RadioButton switcher;
	private RadioButton person;

	private FragmentManager fm; // fragment管理类
	private Fragment[] fragmentArray; // 存放fragment的数组
	private int clickRadioId; // 保存被点击了radioButton的id

	int selectedIndex;
	int currentIndex = 1;

	/**
	 * 页面初始化
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		setView(savedInstanceState);
	}

	/**
	 * 设置界面
	 */
	private void setView(Bundle savedInstanceState) {
		LogUtil.i("mainActivity", "setView");
		rg = (RadioGroup) findViewById(R.id.rg);
		// The listener is attached before any button is checked below, so the initial setChecked
		// call goes through showTargetFragment and puts the first page on screen.
		rg.setOnCheckedChangeListener(new selectlistener());
		discover = (RadioButton) findViewById(R.id.discover);
		expert = (RadioButton) findViewById(R.id.expert);
		topic = (RadioButton) findViewById(R.id.topic);
		switcher = (RadioButton) findViewById(R.id.switcher);
		person = (RadioButton) findViewById(R.id.person);
		// Fragments are looked up after fm is set and before a button is checked, because
		// showTargetFragment compares against these fields.
		fm = getSupportFragmentManager();
		// 初始化fragment
		intialFragment();

		// On a fresh start the saved state is null and mTargetFragmentId stays null, so the else
		// branch below opens the discover page.
		if (savedInstanceState != null) {
			mTargetFragmentId = savedInstanceState.getString("tabId");
		}
		// Tags are compared ignoring case, and a null or unknown value falls to the discover page.
		// Example: a saved "EXPERT_PAGER_FRAGMENT" checks the expert button, whose listener shows
		// ExpertFragment.
		if (PERSON_PAGER_FRAGMENT.equalsIgnoreCase(mTargetFragmentId)) {
			person.setChecked(true);
			clickRadioId = R.id.person;
		} else if (EXPERT_PAGER_FRAGMENT.equalsIgnoreCase(mTargetFragmentId)) {
			expert.setChecked(true);
			clickRadioId = R.id.expert;
		} else if (TOPIC_PAGER_FRAGMENT.equalsIgnoreCase(mTargetFragmentId)) {
			topic.setChecked(true);
			clickRadioId = R.id.topic;
		} else if (SWITCHER_PAGER_FRAGMENT.equalsIgnoreCase(mTargetFragmentId)) {
			switcher.setChecked(true);
			clickRadioId = R.id.switcher;
		} else {
			discover.setChecked(true);
			clickRadioId = R.id.discover;
		}
	}

	/**
	 * 初始化Fragment
	 */
	private void intialFragment() {
		initDiscoverPagerFragment();
		initExpertPagerFragment();
		initTopicPagerFragment();
		initSwitchPagerFragment();
		initPersonPagerFragment();
	}

	/**
	 * 初始化发现页面
	 */
	private void initDiscoverPagerFragment() {
		// After recreation the manager has already restored the fragment under this tag, so the
		// cast picks up that instance; a new one is made only when none exists, and it is not
		// added until showTargetFragment runs.
		discoverFragment = (DiscoverFragment) fm.findFragmentByTag(DISCOVER_PAGER_FRAGMENT);
		if (discoverFragment == null) {
			discoverFragment = new DiscoverFragment();
		}
	}

	/**
	 * 初始化专家页面
	 */
	private void initExpertPagerFragment() {
		expertFragment = (ExpertFragment) fm.findFragmentByTag(EXPERT_PAGER_FRAGMENT);
		if (expertFragment == null) {
			expertFragment = new ExpertFragment();
		}
	}

	/**
	 * 初始化话题页面
	 */
	private void initTopicPagerFragment() {
		topicFragment = (TopicFragment) fm.findFragmentByTag(TOPIC_PAGER_FRAGMENT);
		if (topicFragment == null) {
			topicFragment = new TopicFragment();
		}
	}

	/**
	 * 初始化切换页面
	 */
	private void initSwitchPagerFragment() {
		switchFragment = (SwitchFragment) fm.findFragmentByTag(SWITCHER_PAGER_FRAGMENT);
		if (switchFragment == null) {
			switchFragment = new SwitchFragment();
		}
	}

	/**
	 * 初始化个人页面
	 */
	private void initPersonPagerFragment() {
		personFragment = (PersonFragment) fm.findFragmentByTag(PERSON_PAGER_FRAGMENT);
		if (personFragment == null) {
			personFragment = new PersonFragment();
		}
	}

	/**
	 * 显示发现fragment
	 */
	private void showDiscoverFragment() {
		// showTargetFragment calls this only when no fragment with the discover tag is in the
		// manager, and then adds the result under that tag.
		if (discoverFragment == null) {
			discoverFragment = new DiscoverFragment();
		}
		mTargetFragment = discoverFragment;
	}

	/**
	 * 显示专家fragment
	 */
	private void showExpertFragment() {
		if (expertFragment == null) {
			expertFragment = new ExpertFragment();
		}
		mTargetFragment = expertFragment;
	}

	/**
	 * 显示个人fragment
	 */
	private void showPersonFragment() {
		if (personFragment == null) {
			personFragment = new PersonFragment();
		}
		mTargetFragment = personFragment;
	}

	/**
	 * 显示切换fragment
	 */
	private void showSwitchFragment() {
		if (switchFragment == null) {
			switchFragment = new SwitchFragment();
		}
		mTargetFragment = switchFragment;
	}

	/**
	 * 显示话题fragment
	 */
	private void showTopicFragment() {
		if (topicFragment == null) {
			topicFragment = new TopicFragment();
		}
		mTargetFragment = topicFragment;
	}

	/**
	 * 显示页面
	 */
	private void showTargetFragment(int id) {
		// Skipped while the activity is finishing, so no transaction is started on a closing
		// activity.
		if (!this.isFinishing()) {
			FragmentTransaction fragmentTransaction = fm.beginTransaction();
			// The hint is cleared so the outgoing page learns it is no longer visible.
			if (mLastTargetFragment != null) {
				mLastTargetFragment.setUserVisibleHint(false);
				fragmentTransaction.hide(mLastTargetFragment);
			}
			// These five checks hide every page other than the target that was not already hidden
			// above; they matter after recreation, when mLastTargetFragment is null but restored
			// pages may still be showing. Example: going from discover to expert hides discover
			// above, skips expert here, and hides topic, switch and person.
			if (id != discover.getId() && mLastTargetFragment != discoverFragment && discoverFragment != null) {
				fragmentTransaction.hide(discoverFragment);
			}
			if (id != expert.getId() && mLastTargetFragment != expertFragment && expertFragment != null) {
				fragmentTransaction.hide(expertFragment);
			}
			if (id != topic.getId() && mLastTargetFragment != topicFragment && topicFragment != null) {
				fragmentTransaction.hide(topicFragment);
			}
			if (id != switcher.getId() && mLastTargetFragment != switchFragment && switchFragment != null) {
				fragmentTransaction.hide(switchFragment);
			}
			if (id != person.getId() && mLastTargetFragment != personFragment && personFragment != null) {
				fragmentTransaction.hide(personFragment);
			}
			// Stays null if the id matches no case; then nothing is shown and mTargetFragment
			// keeps its old value.
			String tag = null;
			switch (id) {
			case R.id.discover:
				tag = DISCOVER_PAGER_FRAGMENT;
				// A fragment already in the manager under the tag is only shown again, keeping its
				// state; otherwise the cached field is added to the container under the tag so
				// later lookups find it.
				if (fm.findFragmentByTag(tag) != null) {
					mTargetFragment = fm.findFragmentByTag(tag);
					mTargetFragment.setUserVisibleHint(true);
					fragmentTransaction.show(mTargetFragment);
				} else {
					showDiscoverFragment();
					fragmentTransaction.add(R.id.fragmentContainer, mTargetFragment, tag);
					fragmentTransaction.show(mTargetFragment);
				}
				break;
			case R.id.expert:
				tag = EXPERT_PAGER_FRAGMENT;
				if (fm.findFragmentByTag(tag) != null) {
					mTargetFragment = fm.findFragmentByTag(tag);
					mTargetFragment.setUserVisibleHint(true);
					fragmentTransaction.show(mTargetFragment);
				} else {
					showExpertFragment();
					fragmentTransaction.add(R.id.fragmentContainer, mTargetFragment, tag);
					fragmentTransaction.show(mTargetFragment);
				}
				break;
			case R.id.topic:
				tag = TOPIC_PAGER_FRAGMENT;
				if (fm.findFragmentByTag(tag) != null) {
					mTargetFragment = fm.findFragmentByTag(tag);
					mTargetFragment.setUserVisibleHint(true);
					fragmentTransaction.show(mTargetFragment);
				} else {
					showTopicFragment();
					fragmentTransaction.add(R.id.fragmentContainer, mTargetFragment, tag);
					fragmentTransaction.show(mTargetFragment);
				}
				break;
			case R.id.switcher:
				tag = SWITCHER_PAGER_FRAGMENT;
				if (fm.findFragmentByTag(tag) != null) {
					mTargetFragment = fm.findFragmentByTag(tag);
					mTargetFragment.setUserVisibleHint(true);
					fragmentTransaction.show(mTargetFragment);
				} else {
					showSwitchFragment();
					fragmentTransaction.add(R.id.fragmentContainer, mTargetFragment, tag);
					fragmentTransaction.show(mTargetFragment);
				}
				break;
			case R.id.person:
				tag = PERSON_PAGER_FRAGMENT;
				if (fm.findFragmentByTag(tag) != null) {
					mTargetFragment = fm.findFragmentByTag(tag);
					mTargetFragment.setUserVisibleHint(true);
					fragmentTransaction.show(mTargetFragment);
				} else {
					showPersonFragment();
					fragmentTransaction.add(R.id.fragmentContainer, mTargetFragment, tag);
					fragmentTransaction.show(mTargetFragment);
				}
				break;
			}
			// Commits even after state has been saved, so a late switch still happens but may be
			// missing from the saved state.
			fragmentTransaction.commitAllowingStateLoss();
			// Runs the transaction now so the next findFragmentByTag call sees the page just
			// added.
			fm.executePendingTransactions();
			mLastTargetFragment = mTargetFragment;
			// Recorded only after the commit, so onSaveInstanceState stores the tab actually
			// shown.
			mTargetFragmentId = tag;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// setView reads this back on the next creation; a null value means the discover page.
		outState.putString("tabId", mTargetFragmentId);
	}

	/**
	 * 点击操作
	 */
	class selectlistener implements RadioGroup.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// checkedId is the id of a button and matches one of the switch cases in
			// showTargetFragment.
			showTargetFragment(checkedId);
		}
	}
}
