package com.vallavex.hangjia.activity;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.vallavex.hangjia.activity.baikelib.BaikeLibIndexViewPagerActivity;
import com.vallavex.hangjia.activity.more.MoreIndexActivity;
import com.vallavex.hangjia.activity.personal.PersonalWendaIndexTabActivity;
import com.vallavex.hangjia.activity.search.SearchIndexActivity;
import com.vallavex.hangjia.service.NoticeService;
import com.vallavex.hangjia.tools.AppConnect;
import com.vallavex.hangjia.util.CommonTool;
import com.vallavex.hangjia.util.Constant;
import com.vallavex.hangjia.util.UITool;
import com.welnetro.hangjia.R;

/**
 * The main tabs: home, baike library, search, my Q&A and more, switched by the radios of rg_index
 * or by the tab_tag extra. The badge on the home radio shows the new-trends count that
 * NoticeService broadcasts. On start it asks AppConnect for a newer version and restarts the
 * reminder when one is set.
 */
public class IndexTabActivity extends TabActivity {

    private TabHost mHost;
    private RadioGroup mRadioGroup;

    private BroadcastReceiver mNewBaikesCountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showNewBaikesCount(intent.getIntExtra(Constant.BAIKE_NEWS_COUNT_KEY, 0));
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.index_tabs);

        mHost = getTabHost();
        mHost.addTab(buildTabSpec("index_tab", new Intent(this, IndexActivity.class)));
        mHost.addTab(buildTabSpec("baike_library_tab", new Intent(this, BaikeLibIndexViewPagerActivity.class)));
        mHost.addTab(buildTabSpec("search_tab", new Intent(this, SearchIndexActivity.class)));
        mHost.addTab(buildTabSpec("personal_tab", new Intent(this, PersonalWendaIndexTabActivity.class)));
        mHost.addTab(buildTabSpec("more_tab", new Intent(this, MoreIndexActivity.class)));

        mRadioGroup = (RadioGroup) findViewById(R.id.rg_index);
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_index) {
                    mHost.setCurrentTabByTag("index_tab");
                } else if (checkedId == R.id.rb_baike_library) {
                    mHost.setCurrentTabByTag("baike_library_tab");
                } else if (checkedId == R.id.rb_search) {
                    mHost.setCurrentTabByTag("search_tab");
                } else if (checkedId == R.id.rb_personal) {
                    mHost.setCurrentTabByTag("personal_tab");
                } else if (checkedId == R.id.rb_more) {
                    mHost.setCurrentTabByTag("more_tab");
                }
            }
        });

        String tabTag = getIntent().getStringExtra("tab_tag");
        switchTab(tabTag == null ? "index_tab" : tabTag);

        registerReceiver(mNewBaikesCountReceiver, new IntentFilter(Constant.ACTION_BROADCASTRECEIVEE));
        if (CommonTool.getGlobal("data", "noticetime", this) != null) {
            startService(new Intent(this, NoticeService.class));
        }
        AppConnect.getInstance(this);
    }

    private TabHost.TabSpec buildTabSpec(String tag, Intent content) {
        return mHost.newTabSpec(tag).setIndicator("").setContent(content);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        String tabTag = intent.getStringExtra("tab_tag");
        if (tabTag != null) {
            switchTab(tabTag);
        }
    }

    /**
     * Shows the tab and checks its radio. An unknown tag changes nothing.
     */
    public void switchTab(String tabTag) {
        mHost.setCurrentTabByTag(tabTag);
        if ("index_tab".equals(tabTag)) {
            mRadioGroup.check(R.id.rb_index);
        } else if ("baike_library_tab".equals(tabTag)) {
            mRadioGroup.check(R.id.rb_baike_library);
        } else if ("search_tab".equals(tabTag)) {
            mRadioGroup.check(R.id.rb_search);
        } else if ("personal_tab".equals(tabTag)) {
            mRadioGroup.check(R.id.rb_personal);
        } else if ("more_tab".equals(tabTag)) {
            mRadioGroup.check(R.id.rb_more);
        }
    }

    private void showNewBaikesCount(int count) {
        View newBaikesCountLayout = findViewById(R.id.newBaikesCountLaoyut);
        if (count > 0) {
            ((TextView) findViewById(R.id.updateNewCount)).setText(count > 99 ? "99+" : String.valueOf(count));
            newBaikesCountLayout.setVisibility(View.VISIBLE);
        } else {
            newBaikesCountLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        UITool.addMenu("common", menu, this);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        UITool.dealLoginStateMenu(menu, this);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return UITool.dealMenuItem(this, item);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mNewBaikesCountReceiver);
        super.onDestroy();
    }

}
