/*
 * Builds the 我的问答 screen: a navigation bar taken from the nav_bar layout, then one tab per
 * question list, with each tab running its own activity. The tags iask_tab, ianswer_tab and
 * askme_tab link the tabs added in setupIntent, the radio buttons in onCheckedChanged and the
 * lookups in refreshChildUI, so a renamed tag must change in all three places.
 */
package com.vallavex.hangjia.activity.personal;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.welnetro.hangjia.R;

/**
 * 我的问答：hosts the three lists 我问别人, 我的回答 and 别人问我 as tabs chosen by the radio group.
 */
public class PersonalWendaIndexTabActivity extends TabActivity implements CompoundButton.OnCheckedChangeListener {

	private TabHost mHost;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_wenda_tabs);

		LinearLayout viewNavbarLayout = (LinearLayout) findViewById(R.id.layout_nav);
		viewNavbarLayout.setVisibility(View.VISIBLE);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.nav_bar, null);
		View viewNavbarIndexLayout = layout.findViewById(R.id.layout_nav_no_button);
		// The inflated view still belongs to the throwaway layout and must be detached first,
		// since Android refuses to add a view that already has a parent.
		layout.removeView(viewNavbarIndexLayout);
		viewNavbarLayout.addView(viewNavbarIndexLayout);
		((TextView) viewNavbarLayout.findViewById(R.id.txt_nav_title)).setText(getString(R.string.nav_title_my_wenda));

		initRadios();
		setupIntent();
	}

	private void initRadios() {
		((RadioButton) findViewById(R.id.rb_wenda_i_ask)).setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.rb_wenda_i_answer)).setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.rb_wenda_ask_me)).setOnCheckedChangeListener(this);
	}

	private void setupIntent() {
		// buildTabSpec uses mHost, so it must be set before any tab is built; the first tab added
		// becomes the current one.
		mHost = getTabHost();
		mHost.addTab(buildTabSpec("iask_tab", new Intent(this, PersonalWendaIAskListActivity.class)));
		mHost.addTab(buildTabSpec("ianswer_tab", new Intent(this, PersonalWendaIAnswerListActivity.class)));
		mHost.addTab(buildTabSpec("askme_tab", new Intent(this, PersonalWendaAskMeListActivity.class)));
	}

	private TabHost.TabSpec buildTabSpec(String tag, Intent content) {
		return mHost.newTabSpec(tag)
				.setIndicator("", getResources().getDrawable(R.drawable.tab_n))
				.setContent(content);
	}

	/**
	 * A switch between buttons calls this for both of them: the unchecked one turns white and only
	 * the checked one picks the tab. An unknown id changes only the colour.
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			buttonView.setTextColor(getResources().getColor(R.color.hugelightblue));
			switch (buttonView.getId()) {
			case R.id.rb_wenda_i_ask:
				mHost.setCurrentTabByTag("iask_tab");
				break;
			case R.id.rb_wenda_i_answer:
				mHost.setCurrentTabByTag("ianswer_tab");
				break;
			case R.id.rb_wenda_ask_me:
				mHost.setCurrentTabByTag("askme_tab");
				break;
			default:
				break;
			}
		} else {
			buttonView.setTextColor(getResources().getColor(R.color.white));
		}
	}

	/**
	 * Reloads the lists already opened whose refresh flag is set, after login or logout changed
	 * whose questions and answers they show.
	 */
	public void refreshChildUI() {
		// getActivity returns null for a tab that was never opened, and instanceof is false for
		// null, so only lists already started are asked to reload.
		Activity iask = getLocalActivityManager().getActivity("iask_tab");
		if (iask instanceof PersonalWendaIAskListActivity) {
			((PersonalWendaIAskListActivity) iask).judgeIsRefresh();
		}
		Activity ianswer = getLocalActivityManager().getActivity("ianswer_tab");
		if (ianswer instanceof PersonalWendaIAnswerListActivity) {
			((PersonalWendaIAnswerListActivity) ianswer).judgeIsRefresh();
		}
		Activity askme = getLocalActivityManager().getActivity("askme_tab");
		if (askme instanceof PersonalWendaAskMeListActivity) {
			((PersonalWendaAskMeListActivity) askme).judgeIsRefresh();
		}
	}
}
