/*
 * Shows a paged, pull-to-refresh list of questions for one baike entry and lets the user post a
 * new question to it. onCreate reads baike_id and baike_name from the intent, builds the nav bar
 * and ask button, then calls reloadUI, which resets to page 1 and starts LoadWendaListDataTask
 * through onPageChanging. The task runs getData off the UI thread, and in onPostExecute it merges
 * the page into mWendaQuestionListData and updates the adapter, footer state and total count. Each
 * non-empty page advances pageIndexGlobal, so the load-more listener fetches the next one. Asking
 * builds signed form fields and posts them in publishQuestion, which reloads the list on success.
 */
package com.vallavex.hangjia.activity.wenda;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallavex.hangjia.activity.base.HDBaseListActivity;
import com.vallavex.hangjia.adapter.wenda.WendaQuestionListAdapter;
import com.vallavex.hangjia.model.WendaQuestion;
import com.vallavex.hangjia.task.WeakAsyncTask;
import com.vallavex.hangjia.thirdpartylogin.F;
import com.vallavex.hangjia.ui.view.HDPullToRefreshListView;
import com.vallavex.hangjia.util.CommonTool;
import com.vallavex.hangjia.util.DealDataTool;
import com.welnetro.hangjia.R;
import com.mobclick.android.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.cookie.Cookie;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class WendaQuestionListActivity extends HDBaseListActivity {

  private EditText edittxtQuestion;
  private String mBaikeName = null;  
  /**
   * Id of the baike entry whose questions are listed; 0 means the intent lacked it, and onCreate
   * then finishes the activity.
   */
  private int mBaikeId;
  /**
   * Backing list shared with wendaQuestionListAdapter; it is created once in reloadUI and then
   * cleared and refilled in place, so the adapter keeps the same reference.
   */
  List<WendaQuestion> mWendaQuestionListData;
  private WendaQuestionListAdapter wendaQuestionListAdapter;
  /**
   * Gate for onPageChanging: reloadUI sets it true, and the task sets it false once a page comes
   * back empty, which stops load-more at the end of the list; a null page leaves it unchanged, so
   * retries still load.
   */
  private boolean mCanLoad;
  protected String mCookieHDUserValue;
  /**
   * Count shown in txt_wenda_stat; dealQuestionTotal sets it from the latest page JSON and falls
   * back to 0 on missing or bad data.
   */
  private int mQuestionTotal = 0;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setListView(R.layout.wenda_question_list, 70001);

    edittxtQuestion = (EditText) findViewById(R.id.edit_question_content);

    Intent intent = getIntent();
    if (intent == null) {
      CommonTool.showToastTip(this.getBaseContext(), "参数传递失败!");
      this.finish();
    } else {
      // A missing baike_id yields 0, which is rejected just below.
      mBaikeId = intent.getIntExtra("baike_id", 0);
      mBaikeName = intent.getStringExtra("baike_name");
      if (mBaikeId == 0) {
        CommonTool.showToastTip(this.getBaseContext(), "参数传递失败!");
        this.finish();
        // Returning keeps initViews and the first load from running on a finishing activity.
        return;
      }

      // The page size comes from a string resource; a non-numeric value throws
      // NumberFormatException here.
      pagePerCount = Integer.parseInt(this.getString(R.string.wenda_question_list_per_count));

      // 初始化界面
      initViews();

      // 设置监听
      setupViews();
      
      // 更新内容.
      reloadUI();
    }
  }
  
  @Override
  public void onResume()
  {
    super.onResume();
    MobclickAgent.onResume(this);
  }
  
  @Override
  public void onPause()
  {
    super.onPause();
    MobclickAgent.onPause(this);
  }

  /**
   * Moves the layout_nav_all_button group out of a freshly inflated nav_bar into this screen's
   * layout_nav, then wires its back and refresh buttons and the list's load-more callback.
   */
  private void initViews() {
    LinearLayout viewNavbarLayout = (LinearLayout) findViewById(R.id.layout_nav);
    viewNavbarLayout.setVisibility(View.VISIBLE);

    LayoutInflater flater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    LinearLayout layout = (LinearLayout) flater.inflate(R.layout.nav_bar, null);
    View viewNavbarIndexLayout = layout.findViewById(R.id.layout_nav_all_button);
    // The child must be detached from its inflated parent first, because addView throws
    // IllegalStateException for a view that already has a parent.
    layout.removeView(viewNavbarIndexLayout);
    viewNavbarLayout.addView(viewNavbarIndexLayout);

    TextView viewBarTitle = (TextView) viewNavbarLayout.findViewById(R.id.txt_nav_title);
    viewBarTitle.setText("行家问答");

    Button btn_back = (Button) viewNavbarIndexLayout.findViewById(R.id.button_back);
    btn_back.setBackgroundResource(R.drawable.btn_nav_back);
    btn_back.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        WendaQuestionListActivity.this.finish();
      }
    });
    
    Button btn_refresh = (Button) viewNavbarIndexLayout.findViewById(R.id.button_right);
    btn_refresh.setBackgroundResource(R.drawable.btn_nav_refresh);
    btn_refresh.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Marks the coming load as a refresh, so the task clears the old rows and closes the pull
        // header.
        isRefresh = true;
        reloadUI();
      }
      
    });
    
    HDPullToRefreshListView listView = (HDPullToRefreshListView)getListView();
    listView.setOnLoadMoreListener(new HDPullToRefreshListView.OnLoadMoreListener() {

      @Override
      public void onLoadMore() {
        // A load-more appends: with isRefresh false, the task keeps existing rows and requests
        // pageIndexGlobal, which the last successful page has already advanced.
        isRefresh = false;
        onPageChanging();
      }
    
    });
  }
  
  private void setupViews() {
    Button btnAsk = (Button) findViewById(R.id.btn_ask);
    btnAsk.setOnClickListener(btnAskOnClickListener);
  }

  /**
   * Validates the question, then builds the same parameters twice: once as a query string used
   * only as input to the MD5 signature, and once as the form pairs that are actually posted along
   * with that sign.
   */
  View.OnClickListener btnAskOnClickListener = new View.OnClickListener() {
    // Kept on the listener between clicks and set only on the logged-in path.
    private String strUserId;

    @Override
    public void onClick(View v) {

      if (TextUtils.isEmpty(edittxtQuestion.getText())) {
        CommonTool.showToastTip(v.getContext(), "请输入要提问的问题！");
      } else {

        mCookieHDUserValue = CommonTool.getGlobal("User", "", v.getContext());
        String strInputQuestionContent = edittxtQuestion.getText().toString().trim();
        String sid = CommonTool.getUUID(WendaQuestionListActivity.this);
        
        // The order of the appended parameters decides the string that gets signed, so reordering
        // them changes the sign value.
        StringBuffer sbURL = new StringBuffer("");
        sbURL.append("http://www1.wenda-api.example/api.php?");
        sbURL.append("m=ask");
        sbURL.append("&a=question_add");
        sbURL.append("&question=" + strInputQuestionContent);
        sbURL.append("&tags=" + mBaikeName);
        sbURL.append("&baikeid=" + mBaikeId);
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        
        // Logged-out users send only the device sid; logged-in users add userid before sid.
        if (!CommonTool.isLogin(WendaQuestionListActivity.this)) {
          sbURL.append("&sid=" + sid);
          sbURL.append("&product_code=3002");
          sbURL.append("&datatype=json");

        } else {
          strUserId = CommonTool.getGlobal("User", "userId", v.getContext());
          sbURL.append("&userid=" + strUserId);
          sbURL.append("&sid=" + sid);
          sbURL.append("&product_code=3002");
          sbURL.append("&datatype=json");
        }

        // sign is the MD5 of the whole query string so far plus a fixed suffix; it is appended
        // afterwards, so it is not part of its own input.
        String sign = CommonTool.getMD5Str(sbURL.toString() + "SIGN_SALT_PLACEHOLDER");
        sbURL.append("&sign=" + sign);

        nvps.add(new BasicNameValuePair("m", "ask"));
        nvps.add(new BasicNameValuePair("a", "question_add"));

        nvps.add(new BasicNameValuePair("question", strInputQuestionContent));
        nvps.add(new BasicNameValuePair("tags", mBaikeName));
        nvps.add(new BasicNameValuePair("baikeid", String.valueOf(mBaikeId)));

        // userid is sent only when logged in, matching the branch that put it into the signed
        // string.
        if (CommonTool.isLogin(WendaQuestionListActivity.this)) {
          nvps.add(new BasicNameValuePair("userid", strUserId));
        }
        nvps.add(new BasicNameValuePair("sid", sid));
        nvps.add(new BasicNameValuePair("product_code", "3002"));
        nvps.add(new BasicNameValuePair("datatype", "json"));
        nvps.add(new BasicNameValuePair("sign", sign));
        F.out("走过=====");
        publishQuestion(nvps, null);

      }

    }
  };
  
  /**
   * Posts the form pairs off the UI thread and handles the reply on it. Network failures and JSON
   * errors show a toast and keep the typed text. Status 0 shows the server's msg and refocuses the
   * box, while status 1 toasts success and reloads the list from page 1. Every path that does not
   * return early, including a reply with no status or another status value, hides the keyboard and
   * clears the input.
   */
  protected void publishQuestion(final List<NameValuePair> nvps, final List<Cookie> cookieList) {
    
    final EditText edittxtQuestion = (EditText) findViewById(R.id.edit_question_content);
    final Button btnAsk = (Button) findViewById(R.id.btn_ask);
    // The post runs off the UI thread, with the button off until its reply is shown.
    btnAsk.setEnabled(false);
    new AsyncTask<Void, Void, String>() {
      @Override
      protected String doInBackground(Void... params) {
        return CommonTool.postDataToUrl("http://www1.wenda-api.example/api.php", WendaQuestionListActivity.this, nvps, cookieList);
      }

      @Override
      protected void onPostExecute(String strRet) {
        btnAsk.setEnabled(true);
        // These reply values are handled before any JSON parsing, so they end in a toast rather
        // than a JSONException.
        if ("NETWORK_ERROR".equals(strRet)) {
          CommonTool.showToastLongTip(WendaQuestionListActivity.this, "提交出现异常，请重试");
          return;
        } else if ("NETWORK_NOT_CONNECT".equals(strRet)) {
          CommonTool.showToastLongTip(WendaQuestionListActivity.this, "没有网络连接，请设置网络后重试");
          return;
        } else { 
          try {
            JSONObject jsonobjSaveNoLogin = new JSONObject(strRet);
            // 加入判断是否为空
            if (jsonobjSaveNoLogin != null && !jsonobjSaveNoLogin.isNull("status")) {

              // msg is read before status is checked, so a reply that has status but no msg throws
              // and lands in the catch.
              String strMsg = jsonobjSaveNoLogin.getString("msg");
              int intFlag = jsonobjSaveNoLogin.getInt("status");
              if (intFlag == 0) {
                CommonTool.showToastLongTip(WendaQuestionListActivity.this, strMsg);
                edittxtQuestion.requestFocus();
                return;
              } else if (intFlag == 1) {
                CommonTool.showToastLongTip(WendaQuestionListActivity.this, "发表提问成功");
                
                // After a success, control falls out of the if chain to hide the keyboard and
                // clear the box below.
                reloadUI();

              }
            }
          } catch (JSONException e) {
            Log.e(WendaQuestionListActivity.class.getName(), e.getMessage(), e);
            CommonTool.showToastLongTip(WendaQuestionListActivity.this, "系统忙，请稍后再试！");
            return;
          }
        }
        
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edittxtQuestion.getWindowToken(), 0); // 强制隐藏键盘
        edittxtQuestion.setText("");
      }
    }.execute();
  }


  /**
   * Runs only when the network check passes. It creates the adapter once, bound to
   * mWendaQuestionListData, then resets paging to page 1 with mCanLoad and isRefresh true, so the
   * task replaces the current rows.
   */
  @Override
  protected void reloadUI() { // 更新内容
    if (CommonTool.checkNetWorkStatus(this, mRequestCode)) {
      isRefresh = true;
      ((HDPullToRefreshListView)getListView()).showHeadViewProgress();
      if (this.getListView().getAdapter() == null) {
        mWendaQuestionListData = new ArrayList<WendaQuestion>();
        wendaQuestionListAdapter = new WendaQuestionListAdapter(this, mWendaQuestionListData, null);
        this.getListView().setAdapter(wendaQuestionListAdapter);
      }
      mCanLoad = true;
      pageIndexGlobal = 1;
      onPageChanging();
    }
  }

  /**
   * Starts one LoadWendaListDataTask for pageIndexGlobal when loading is allowed and the network
   * check passes; otherwise it does nothing, so an exhausted list ignores further load-more calls.
   */
  @Override
  public void onPageChanging() { // ListView 加载状态变化时
    if (mCanLoad && CommonTool.checkNetWorkStatus(this.getApplicationContext(), mRequestCode))
    {
      LoadWendaListDataTask task = new LoadWendaListDataTask(this);
      task.execute(pageIndexGlobal, pagePerCount);
    }
  }
  
  /**
   * Parses the latest page JSON held in jsonListData: status 1 takes value.answer_total, and any
   * other status, empty text or parse error sets the total to 0. For example,
   * {"status":1,"value":{"answer_total":42}} gives 42.
   */
  private void dealQuestionTotal(){
    
    if (!TextUtils.isEmpty(jsonListData)) {
        try {
          JSONObject jsonQuestionListObj = new JSONObject(jsonListData);
          if (jsonQuestionListObj.getInt("status") == 1) {
            mQuestionTotal = jsonQuestionListObj.getJSONObject("value").getInt("answer_total");
          } else {
            mQuestionTotal = 0;
          }
        } catch (JSONException e) {
            Log.e(WendaQuestionListActivity.class.getName(), e.getMessage(), e);
            mQuestionTotal = 0;
        }
    } else {
        mQuestionTotal = 0;
    }
}

  /**
   * Runs on the task's background thread. It stores the fetched page in the shared jsonListData,
   * which onPostExecute and dealQuestionTotal read later, and parses it only when dealNetworkError
   * reports no error. A null result means a failed fetch; an empty list means there are no more
   * questions.
   */
  @Override
  public ArrayList<WendaQuestion> getData(int pageIndex, int pageSize) {
    
    jsonListData = DealDataTool.getBaikeWendaQuestionListJsonData(this, pageIndex,
        pageSize, mBaikeId);
    ArrayList<WendaQuestion> lstQuestion = null;
    if (CommonTool.dealNetworkError(jsonListData) == null) {
      lstQuestion = (ArrayList<WendaQuestion>) DealDataTool.getBaikeWendaQuestionListFromJsonData(jsonListData);
      }
    return lstQuestion;
  }
  
  /**
   * Being static, the task holds no implicit reference to the activity. The activity arrives as
   * target in both callbacks, while isRefresh, jsonListData, pageIndexGlobal and pagePerCount are
   * reached as static members.
   */
  private static class LoadWendaListDataTask
      extends WeakAsyncTask<Integer, Integer, ArrayList<WendaQuestion>, WendaQuestionListActivity> {
    
    protected WeakReference<HDPullToRefreshListView> mListView;
    protected int pageSize;
    /**
     * The page requested by this run, kept so onPostExecute can scroll to the top when it was page
     * 1.
     */
    protected int pageIndex;
    
    public LoadWendaListDataTask(WendaQuestionListActivity target) {
      super(target);
    }

    @Override
    protected void onPostExecute(WendaQuestionListActivity target, ArrayList<WendaQuestion> questionList) {
      mListView = new WeakReference<HDPullToRefreshListView>((HDPullToRefreshListView)target.getListView());
      if (mListView != null) {
        HDPullToRefreshListView hdptrlv = mListView.get();
        if (hdptrlv != null) {
          if (isRefresh) hdptrlv.onRefreshComplete();
          // The footer starts at 5 and stays there where the toast invites tapping the bottom more
          // button; it becomes 6 on the paths that end loading.
          hdptrlv.stateFooter = 5;
          // A non-null tip means the fetch failed; if nothing is listed yet, the footer is also
          // set to 6.
          String info_tip = CommonTool.dealNetworkError(jsonListData);
          if (info_tip != null) {
            CommonTool.showToastTip(target, info_tip);
            if (target.mWendaQuestionListData==null || target.mWendaQuestionListData.isEmpty()) {
              hdptrlv.stateFooter = 6;
            }
          }else{
            if (isRefresh) {
            }
            if (questionList != null && !questionList.isEmpty()) {
              // On a refresh the old rows are cleared first, so page 1 replaces rather than
              // appends.
              if (isRefresh) target.mWendaQuestionListData.clear();
                if (target.mWendaQuestionListData == null || target.wendaQuestionListAdapter == null) {
                  
                } else {
                  target.mWendaQuestionListData.addAll(questionList);
                  target.wendaQuestionListAdapter.notifyDataSetChanged();
                }
                if (pageIndex == 1) hdptrlv.setSelection(0); // 跳到列表顶部
                //设置问答总数
                target.dealQuestionTotal();
                ((TextView) target.findViewById(R.id.txt_wenda_stat)).setText("共有"+target.mQuestionTotal+"个问答");
                // A short page marks the end: with pagePerCount 10, a page of 7 sets the footer to
                // 6.
                if (questionList.size() < pagePerCount) {
                  hdptrlv.stateFooter = 6;
                }
            } else if (questionList != null && questionList.isEmpty()) {
              // An empty page reads as none found while the list is still empty, and as no more
              // once rows exist.
              if (target.mWendaQuestionListData != null && target.mWendaQuestionListData.isEmpty()){
                CommonTool.showToastTip(target, "没有找到问答列表!");
                hdptrlv.stateFooter = 6;
              }else if (target.mWendaQuestionListData != null && !target.mWendaQuestionListData.isEmpty()){
                CommonTool.showToastTip(target, "没有更多问答列表!");
                hdptrlv.stateFooter = 6;
              }

            } else {
              // A null page means fetching or parsing failed. With rows already shown, the footer
              // stays at 5 so the bottom button can retry, and since pageIndexGlobal was not
              // advanced, the same page is requested again.
              if (target.mWendaQuestionListData != null && !target.mWendaQuestionListData.isEmpty()){
                CommonTool.showToastTip(target, "获取更多问答列表出错，请点击列表底部的更多按钮重试!");
              }else{
                CommonTool.showToastTip(target, "获取问答列表出错，请点击屏幕右上角的刷新按钮重试!");
                hdptrlv.stateFooter = 6;
              }
            }
          }
          // Closes the load-more state on every path that reached the list view.
          hdptrlv.onLoadMoreComplete();
        }
      }
    }

    @Override
    protected ArrayList<WendaQuestion> doInBackground(
        WendaQuestionListActivity target, Integer... params) {
      pageIndex = params[0];
      pageSize = params[1];
      ArrayList<WendaQuestion> questionList = target.getData(pageIndex, pageSize);
      // Only a non-empty page advances pageIndexGlobal, so after a failure the next load retries
      // the same page. An empty page turns loading off, and null leaves mCanLoad as it was.
      if (questionList != null && !questionList.isEmpty()) {
        target.mCanLoad = true;
        pageIndexGlobal ++;
      } else if (questionList != null && questionList.isEmpty()) {
        target.mCanLoad = false;
      }
      return questionList;
    }
  }

}
