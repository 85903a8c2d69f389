/*
 * Shows the logged-in user's paged list of questions asked of them, fetched as JSON from a remote
 * API. reloadUI starts over from page 1, or shows an empty view with a login button when no user
 * is logged in. onPageChanging builds the request URL and starts LoadPersonalWendaAskMeDataTask:
 * its doInBackground calls getData and advances the page counter, and its onPostExecute merges
 * rows into the adapter's list and sets the list footer. Load-more and a refresh triggered on
 * resume both go through the same path. The activity and the task share canLoad, the page index,
 * the page size, isRefresh and the raw JSON, so each load reads state left by the one before it.
 */
package com.vallavex.hangjia.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallavex.hangjia.activity.base.HDBaseListActivity;
import com.vallavex.hangjia.activity.more.Login;
import com.vallavex.hangjia.adapter.personal.PersonalWendaQuestionListAdapter;
import com.vallavex.hangjia.model.PersonalWendaQuestion;
import com.vallavex.hangjia.task.WeakAsyncTask;
import com.vallavex.hangjia.ui.view.HDPullToRefreshListView;
import com.vallavex.hangjia.util.CommonTool;
import com.vallavex.hangjia.util.DealDataTool;
import com.vallavex.hangjia.util.UITool;
import com.welnetro.hangjia.R;
import com.mobclick.android.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的问答-提问我的
 */
public class PersonalWendaAskMeListActivity extends HDBaseListActivity {
    /**
     * Adapter over mPersonalWendaQuestionListData. Both are created together in reloadUI, and the
     * task checks both before touching the list.
     */
    private PersonalWendaQuestionListAdapter personalWendaQuestionListAdapterv;
    /**
     * Gate for onPageChanging. reloadUI resets it to true, and the task sets it true after a
     * non-empty page and false after an empty or short one, so load-more stops once the server
     * runs out.
     */
    private boolean canLoad;
    /**
     * Backing list of the adapter. It grows page by page, is cleared on refresh and set to null in
     * onDestroy, which is why every use checks for null.
     */
    List<PersonalWendaQuestion>  mPersonalWendaQuestionListData;
    String questionListPara = null;
    /**
     * Query string holding the user id but no paging, built in reloadUI. initPageDepartPara
     * appends the page and count to it.
     */
    String questionListParaTemplet = null;
    /**
     * Full request URL. It must be rebuilt by initPageDepartPara before each task starts, because
     * getData reads this field rather than its own page arguments.
     */
    private String urlWendaAskMeList = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setListView(R.layout.person_wenda_list, 40003);
        // Logged-out users only get the empty view with its login button. The load-more listener
        // and the first load are skipped.
        if (!CommonTool.isLogin(getApplicationContext())) {
            showResultLayout(false);
        } else {
            String questionCountStr = getString(R.string.my_wenda_list_per_count);
            // Page size comes from a string resource, so a non-numeric value would throw
            // NumberFormatException here.
            pagePerCount = Integer.parseInt(questionCountStr);

            //set the load more listener
            ((HDPullToRefreshListView) getListView()).setOnLoadMoreListener(new HDPullToRefreshListView.OnLoadMoreListener() {
                public void onLoadMore() {
                    // Load-more appends instead of replacing, so isRefresh is cleared before the
                    // next page is requested.
                    isRefresh = false;
                    onPageChanging();
                }
            });

            reloadUI();
        }
    }
    /**
     * Called from onResume. When the stored config value is "1", the shown rows are cleared at
     * once and reloadUI fetches page 1 again. Any other value, including null, leaves the list as
     * it is.
     */
    public void judgeIsRefresh() {
        if (TextUtils.equals("1", CommonTool.getGlobal("Config", "is_refresh_wenda_askme", getApplicationContext()))) {
            // The list view's adapter is a HeaderViewListAdapter, so the real adapter is unwrapped
            // before it is notified.
            HeaderViewListAdapter listHeaderViewAdapter = (HeaderViewListAdapter) getListView().getAdapter();
            if (listHeaderViewAdapter != null) {
                PersonalWendaQuestionListAdapter pwqla = (PersonalWendaQuestionListAdapter) listHeaderViewAdapter.getWrappedAdapter();
                if (pwqla != null && mPersonalWendaQuestionListData != null) {
                    mPersonalWendaQuestionListData.clear();
                    pwqla.notifyDataSetChanged();
                }
            }
            reloadUI();
        }
    }
    /**
     * true shows the list and hides the empty view. false does the reverse and, when no user is
     * logged in, also shows a login button.
     */
    private void showResultLayout(boolean isShow) {
        View viewNoResult = findViewById(R.id.layout_wenda_no_result_list);
        View viewLoginButton = findViewById(R.id.btn_my_wenda_login_tip);
        TextView tvNoResultTip = (TextView) findViewById(R.id.txt_my_wenda_tip);
        ImageView ivNoResultTip = (ImageView) findViewById(R.id.image_my_wenda_tip);

        if (isShow) {
            viewNoResult.setVisibility(View.GONE);
            getListView().setVisibility(View.VISIBLE);
        } else {
            viewNoResult.setVisibility(View.VISIBLE);
            getListView().setVisibility(View.GONE);
            tvNoResultTip.setText("满腹才华，无人问津！都没听过我的大名吗？？？");
            ivNoResultTip.setImageResource(R.drawable.icon_no_my_question_result);
            if (!CommonTool.isLogin(getApplicationContext())) {
                viewLoginButton.setVisibility(View.VISIBLE);
                viewLoginButton.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.setClass(v.getContext(), Login.class);
                                // The login screen is started through the parent activity, so this
                                // relies on the activity being embedded; getParent() returns null
                                // otherwise.
                                getParent().startActivityForResult(intent, mRequestCode);
                            }
                        }
                );
            } else {
                viewLoginButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs one page request off the UI thread. The activity is passed in as target to both
     * callbacks.
     */
    private static class LoadPersonalWendaAskMeDataTask extends WeakAsyncTask<Integer,
            Integer,
            ArrayList<PersonalWendaQuestion>, PersonalWendaAskMeListActivity> {
        protected int pageSize;
        protected int pageIndex;
        protected WeakReference<HDPullToRefreshListView> mListView;

        public LoadPersonalWendaAskMeDataTask(PersonalWendaAskMeListActivity target) {
            super(target);
        }

        @Override
        protected void onPostExecute(PersonalWendaAskMeListActivity target, ArrayList<PersonalWendaQuestion> artList) {
            mListView = new WeakReference<HDPullToRefreshListView>((HDPullToRefreshListView) target.getListView());
            if (mListView != null) {
                HDPullToRefreshListView hdptrlv = mListView.get();
                if (hdptrlv != null) {
                    // reloadUI showed the header progress and set isRefresh, so only such loads
                    // end that progress here.
                    if (isRefresh)  {
                        hdptrlv.onRefreshComplete();
                    }
                    hdptrlv.stateFooter = 5;

                    //the network connection is not good
                    String info_tip = CommonTool.dealNetworkError(jsonListData);
                    if (info_tip != null) {
                        CommonTool.showToastTip(target, info_tip);

                        if (null == target.mPersonalWendaQuestionListData || target.mPersonalWendaQuestionListData.isEmpty()) {
                            hdptrlv.stateFooter = 6;
                        }

                    } else { //no network error
                        target.showResultLayout(true);

                        if (artList != null && !artList.isEmpty()) {
                            // On refresh, old rows are dropped only once new ones arrive, so an
                            // empty or failed refresh keeps what was shown.
                            if (isRefresh) {
                                if (target.mPersonalWendaQuestionListData != null && target.personalWendaQuestionListAdapterv != null) {
                                    target.mPersonalWendaQuestionListData.clear();
                                }
                            }

                            if (target.mPersonalWendaQuestionListData != null && target.personalWendaQuestionListAdapterv != null) {
                                target.mPersonalWendaQuestionListData.addAll(artList);
                                target.personalWendaQuestionListAdapterv.notifyDataSetChanged();
                            }

                            int questionCurListCount = artList.size();
                            if (pageIndex == 1) {
                                hdptrlv.setSelection(0);
                                CommonTool.setIsRefreshMyWendaList("askme", false, target);
                            }

                            // a short page means there is nothing more to load
                            if (questionCurListCount < pagePerCount) {
                                target.canLoad = false;
                                hdptrlv.stateFooter = 6;
                            }
                        } else if (artList != null && artList.isEmpty()) {
                            // An empty page with nothing shown means the user has no questions, so
                            // the empty view replaces the list. With rows already shown, it only
                            // means the end was reached.
                            if (target.mPersonalWendaQuestionListData != null && target.mPersonalWendaQuestionListData.isEmpty()) {
                                //no data tip
                                hdptrlv.stateFooter = 6;
                                target.showResultLayout(false);
                            } else if (target.mPersonalWendaQuestionListData != null && !target.mPersonalWendaQuestionListData.isEmpty()) {
                                CommonTool.showToastTip(target, "没有更多提问我的列表!");
                                hdptrlv.stateFooter = 6;
                            }
                        } else {
                            // A null list arrived without a detected network error. The hint
                            // differs by whether rows are already shown.
                            if (target.mPersonalWendaQuestionListData != null && !target.mPersonalWendaQuestionListData.isEmpty()) {
                                CommonTool.showToastTip(target, "获取更多提问我的列表出错，请点击列表底部的更多按钮重试!");
                            } else {
                                CommonTool.showToastTip(target, "获取提问我的列表出错，请下拉刷新重试!");
                                hdptrlv.stateFooter = 6;
                            }
                        }
                    }

                    // Runs on every path so the footer always leaves its loading state.
                    hdptrlv.onLoadMoreComplete();
                }
            }
        }

        @Override
        protected ArrayList<PersonalWendaQuestion> doInBackground(PersonalWendaAskMeListActivity target, Integer... params) {
            // pageSize and pageIndex are kept for onPostExecute. getData ignores them, because the
            // URL already carries the page.
            pageSize = params[0].intValue();
            pageIndex = params[1].intValue();
            ArrayList<PersonalWendaQuestion> questionList = target.getData(pageSize, pageIndex);
            if (questionList != null && !questionList.isEmpty()) {
                target.canLoad = true;
                // Advancing the shared page index makes the next onPageChanging ask for the
                // following page. A null result leaves both the index and canLoad unchanged, so
                // the same page is asked for again.
                pageIndexGlobal++;
            } else if (questionList != null && questionList.isEmpty()) {
                target.canLoad = false;
            }
            return questionList;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        judgeIsRefresh();

        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // With the list gone, later task callbacks skip their list updates, since each one checks
        // for null.
        if (mPersonalWendaQuestionListData != null) {
            mPersonalWendaQuestionListData.clear();
            mPersonalWendaQuestionListData = null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add("刷新").setIcon(R.drawable.menu_item_refresh);
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean rtnFlag = false;
        // The refresh item is recognised by its title, so this text must match the one added in
        // onCreateOptionsMenu.
        if (TextUtils.equals(item.getTitle(), "刷新")) {
            reloadUI();
            rtnFlag = true;
        } else {
            rtnFlag = UITool.dealMenuItem(this, item);
        }
        return rtnFlag;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is handed to UITool along with the parent activity, and the default handling is
            // skipped.
            return UITool.onBackButtonPressedAtTabIndex(getParent());
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void reloadUI() {
        if (CommonTool.checkNetWorkStatus(getApplicationContext(), mRequestCode)) {
            if (!CommonTool.isLogin(getApplicationContext())) {
                showResultLayout(false);
            } else {
                showResultLayout(true);

                String strUserId = CommonTool.getGlobal("User", "userId", getApplicationContext());
                // The stored user id selects whose incoming questions are listed. The page and
                // count are appended later.
                questionListParaTemplet = "m=baike_apple&a=asked_questions&datatype=json&userid=" + strUserId;
                isRefresh = true;

                ((HDPullToRefreshListView)getListView()).showHeadViewProgress();

                // The adapter is created on the first load, or again after onDestroy has nulled
                // the list. Later reloads reuse it and replace rows only when data arrives.
                if (this.getListView().getAdapter() == null || mPersonalWendaQuestionListData == null) {
                    mPersonalWendaQuestionListData = new ArrayList<PersonalWendaQuestion>();
                    personalWendaQuestionListAdapterv = new PersonalWendaQuestionListAdapter(this, mPersonalWendaQuestionListData);
                    this.getListView().setAdapter(personalWendaQuestionListAdapterv);
                }
                // Resetting canLoad and the page index restarts paging from page 1, even after an
                // earlier end of list.
                canLoad = true;

                pageIndexGlobal = 1;
                onPageChanging();
            }

        }
    }

    private void initPageDepartPara() {
        // Example: page 3 with count 10 gives the template followed by "&page=3&count=10".
        questionListPara =
                questionListParaTemplet
                        + "&page=" + pageIndexGlobal
                        + "&count=" + pagePerCount;

        urlWendaAskMeList = "http://www1.vallavex.com/api.php?" + questionListPara;
    }

    @Override
    protected ArrayList<PersonalWendaQuestion> getData(int pageSize, int pageIndex) {
        // A blocking network call on the task's background thread. The raw result goes into shared
        // jsonListData so that onPostExecute can check it again for errors.
        jsonListData = CommonTool.getDataFromUrl(urlWendaAskMeList, this);

        ArrayList<PersonalWendaQuestion> lstQuestion = null;
        //the network connection is not good
        String info_tip = CommonTool.dealNetworkError(jsonListData);
        if (info_tip != null) {
            // A null return marks a network failure. doInBackground then leaves the page index and
            // canLoad unchanged.
            return null;
        }

        lstQuestion = (ArrayList<PersonalWendaQuestion>) DealDataTool.getMyWendaQuestionListFromJsonData(jsonListData);

        return lstQuestion;
    }

    @Override
    protected void onPageChanging() {
        // After the last page canLoad is false, so load-more does nothing until reloadUI runs.
        if (canLoad) {
            initPageDepartPara();

            if (CommonTool.checkNetWorkStatus(getApplicationContext(), mRequestCode)) {
                LoadPersonalWendaAskMeDataTask load = new LoadPersonalWendaAskMeDataTask(this);
                // The arguments are page size then page index, matching params[0] and params[1] in
                // doInBackground.
                load.execute(pagePerCount, pageIndexGlobal);
            }

        }
    }
}
