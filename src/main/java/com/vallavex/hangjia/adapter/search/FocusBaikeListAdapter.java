/*
 * Lists baikes found by a search, each row with a name and a logo. When the item's isShowBtnAsk is
 * set, the row also has an ask button that posts the user's question to that baike. The question
 * text comes from getAskKeywords, which prefers an EditText set through setAskKewordsEdit over a
 * string given to setAskKeywords. A tap on the ask button builds a signed parameter list and hands
 * it to publishAsk, which posts it in the background and reports the server's reply as a toast.
 * getView only recycles the row and leaves binding to dealListItemView and dealListItemImageView.
 */
package com.vallavex.hangjia.adapter.search;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallavex.hangjia.activity.wenda.WendaQuestionListActivity;
import com.vallavex.hangjia.model.Baike;
import com.vallavex.hangjia.task.ImageLoader;
import com.vallavex.hangjia.util.CommonTool;
import com.welnetro.hangjia.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.cookie.Cookie;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class FocusBaikeListAdapter
  extends ArrayAdapter<Baike>
{
  /**
   * Kept for the CommonTool calls that need a context when the ask button is tapped.
   */
  private Context context = null;
  private String askKeywords = null;
  private EditText askKeywordsEditText = null;
  
  public FocusBaikeListAdapter(Context context, List<Baike> lstData)
  {
    super(context, 0, lstData);
    this.context = context;
  }
  
  public int getCount()
  {
    return super.getCount();
  }
  
  public Baike getItem(int position)
  {
    return super.getItem(position);
  }
  
  public long getItemId(int position)
  {
    return super.getItemId(position);
  }
  
  public void setAskKeywords(String keywords)
  {
    this.askKeywords = keywords;
  }
  
  /**
   * Each call reads and trims the edit box again and overwrites the stored keywords, so the latest
   * typed text is used. With no edit box, the value from setAskKeywords is returned as is,
   * possibly null.
   */
  public String getAskKeywords()
  {
    if (this.askKeywordsEditText != null) {
      this.askKeywords = this.askKeywordsEditText.getText().toString().trim();
    }
    return this.askKeywords;
  }
  
  public void setAskKewordsEdit(EditText editText)
  {
    this.askKeywordsEditText = editText;
  }
  
  public View getView(final int position, View convertView, ViewGroup parent)
  {
    final Activity activity = (Activity)getContext();
    View rowView = convertView;
    FocusBaikeListAdapter.ItemViewCache viewCache = null;
    if (rowView == null)
    {
      rowView = activity.getLayoutInflater().inflate(R.layout.focus_baike_result_list_item, null);
      viewCache = new FocusBaikeListAdapter.ItemViewCache();
      viewCache.mTextViewBaikeName = ((TextView)rowView.findViewById(R.id.textview_baike_list_name));
      viewCache.mImageView = ((ImageView)rowView.findViewById(R.id.imageview_baike_list_img));
      viewCache.mButtonAskPub = ((Button)rowView.findViewById(R.id.btn_baike_ask));
      rowView.setTag(viewCache);
    }
    else
    {
      viewCache = (FocusBaikeListAdapter.ItemViewCache)rowView.getTag();
    }
    dealListItemView(rowView, viewCache, position);
    dealListItemImageView(rowView, viewCache, position);
    return rowView;
  }
  
  private void dealListItemView(View convertView, FocusBaikeListAdapter.ItemViewCache cache, final int position)
  {
    final Activity activity = (Activity)getContext();
    final Baike baike = getItem(position);
    TextView textviewBaikeName = cache.mTextViewBaikeName;
    textviewBaikeName.setText(baike.name);
    Button btn_ask_pub = cache.mButtonAskPub;
    // Visibility and listener are set on every bind, so a reused row follows the flag of the item
    // it now shows.
    if (baike.isShowBtnAsk)
    {
      btn_ask_pub.setVisibility(View.VISIBLE);
      btn_ask_pub.setOnClickListener(new View.OnClickListener()
      {
        // Filled in the logged-in branch of the signing string and read again when the same branch
        // of the parameter list is built.
        private String strUserId;
        
        public void onClick(View v)
        {
          // Fetched again at tap time, so the click acts on whatever item now sits at the captured
          // position.
          Baike baike = FocusBaikeListAdapter.this.getItem(position);
          if (baike != null)
          {
            // Only a non-null empty text is rejected here. Because getAskKeywords trims, input
            // made only of blanks counts as empty.
            if ((FocusBaikeListAdapter.this.getAskKeywords() != null) && (TextUtils.isEmpty(FocusBaikeListAdapter.this.getAskKeywords())))
            {
              CommonTool.showToastTip(v.getContext(), "请输入要提问的内容！");
            }
            else
            {
              String sid = CommonTool.getUUID(FocusBaikeListAdapter.this.context);
              String strInputQuestionContent = FocusBaikeListAdapter.this.getAskKeywords();
              
              // This string is used only to compute the sign. The values actually posted come from
              // nvps, which repeats the same fields in the same order, so a field added or changed
              // in one must also go in the other.
              StringBuffer sbURL = new StringBuffer("");
              sbURL.append("http://www1.wiki-api.example/api.php?");
              sbURL.append("m=ask");
              sbURL.append("&a=question_add");
              sbURL.append("&question=" + strInputQuestionContent);
              sbURL.append("&tags=" + baike.name);
              sbURL.append("&baikeid=" + baike.id);
              // A logged-in user is identified by the stored user id. Anyone else is identified by
              // the id from getUUID plus a fixed product code.
              if (CommonTool.isLogin(FocusBaikeListAdapter.this.context))
              {
                this.strUserId = CommonTool.getGlobal("User", "userId", v.getContext());
                sbURL.append("&userid=" + this.strUserId);
              }
              else
              {
                sbURL.append("&sid=" + sid);
                sbURL.append("&product_code=3002");
              }
              sbURL.append("&expertuserid=");
              sbURL.append("&datatype=json");
              
              // request signature: MD5 of the full query string plus the shared secret
              String sign = CommonTool.getMD5Str(sbURL.toString() + "YOUR_SIGN_SECRET");
              
              List<NameValuePair> nvps = new ArrayList<>();
              nvps.add(new BasicNameValuePair("m", "ask"));
              nvps.add(new BasicNameValuePair("a", "question_add"));
              nvps.add(new BasicNameValuePair("question", strInputQuestionContent));
              nvps.add(new BasicNameValuePair("tags", baike.name));
              nvps.add(new BasicNameValuePair("baikeid", String.valueOf(baike.id)));
              if (CommonTool.isLogin(FocusBaikeListAdapter.this.context))
              {
                nvps.add(new BasicNameValuePair("userid", this.strUserId));
              }
              else
              {
                nvps.add(new BasicNameValuePair("sid", sid));
                nvps.add(new BasicNameValuePair("product_code", "3002"));
              }
              nvps.add(new BasicNameValuePair("expertuserid", ""));
              nvps.add(new BasicNameValuePair("datatype", "json"));
              // The sign is added last and is not part of the string it was computed from.
              nvps.add(new BasicNameValuePair("sign", sign));
              
              // No cookies are passed, so postDataToUrl receives a null cookie list.
              FocusBaikeListAdapter.this.publishAsk(activity, nvps, null);
            }
          }
          else if (TextUtils.isEmpty(FocusBaikeListAdapter.this.getAskKeywords())) {
            CommonTool.showToastLongTip(activity, "请输入要提问的问题");
          }
        }
      });
    }
    else
    {
      btn_ask_pub.setVisibility(View.GONE);
    }
  }
  
  protected void publishAsk(final Activity activity, final List<NameValuePair> nvps, final List<Cookie> cookieList)
  {
    // The post runs off the UI thread; its answer is shown back on it.
    new AsyncTask<Void, Void, String>()
    {
      protected String doInBackground(Void... params)
      {
        return CommonTool.postDataToUrl("http://www1.wiki-api.example/api.php", activity, nvps, cookieList);
      }
      
      protected void onPostExecute(String strRet)
      {
        // Only a null result from judgeNetworkError lets the reply be parsed; any other result
        // ends the handler with no toast from this code.
        if (CommonTool.judgeNetworkError(strRet) == null) {
          try
          {
            JSONObject jsonobjSaveNoLogin = new JSONObject(strRet);
            // Both status and msg must be present; a reply missing either shows nothing. A status
            // of 0 shows the server's msg, and any other status shows the success toast.
            if ((jsonobjSaveNoLogin != null) && (!jsonobjSaveNoLogin.isNull("status")) && (!jsonobjSaveNoLogin.isNull("msg")))
            {
              String strMsg = jsonobjSaveNoLogin.getString("msg");
              int intFlag = jsonobjSaveNoLogin.getInt("status");
              if (intFlag == 0) {
                CommonTool.showToastLongTip(activity, strMsg);
              } else {
                CommonTool.showToastLongTip(activity, "发表提问成功");
              }
            }
          }
          catch (JSONException e)
          {
            Log.e(WendaQuestionListActivity.class.getName(), e.getMessage(), e);
            CommonTool.showToastLongTip(activity, "系统忙，请稍后再试！");
          }
        }
      }
    }.execute();
  }
  
  private void dealListItemImageView(View convertView, FocusBaikeListAdapter.ItemViewCache cache, int position)
  {
    Baike baike = getItem(position);
    // TextUtils.isEmpty treats null and empty alike, so either case goes to the default-image
    // branch without calling the loader.
    if (!TextUtils.isEmpty(baike.logo))
    {
      ImageView imageView = cache.mImageView;
      ImageLoader imageLoader = new ImageLoader();
      Bitmap bitmap = imageLoader.loadImg(baike.logo, imageView);
      // A null bitmap from the loader falls back to the default drawable.
      if (bitmap == null) {
        imageView.setImageResource(R.drawable.defaultimg);
      } else {
        imageView.setImageBitmap(bitmap);
      }
      imageView.setVisibility(View.VISIBLE);
    }
    else
    {
      // A reused row drops the logo of the baike it showed before.
      cache.mImageView.setImageResource(R.drawable.defaultimg);
    }
  }
  
  private static class ItemViewCache
  {
    private TextView mTextViewBaikeName;
    private Button mButtonAskPub;
    private ImageView mImageView;
  }
}
