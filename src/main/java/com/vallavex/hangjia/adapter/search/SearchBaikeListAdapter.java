/*
 * Binds Baike search results to list rows that show a name, three HDStatView counts, a logo and an
 * optional ask button. getView reuses rows through an ItemViewCache kept in the view tag, then
 * dealListItemView fills the text, counts and button, and dealListItemImageView fills the logo.
 * Tapping a row opens SiteIndexTabActivity with the baike id and name. The ask button reads the
 * question through getAskKeywords, builds a signed parameter list and hands it to publishAsk,
 * which posts it in the background and toasts the server's reply. The context must be an Activity,
 * because getView and the click handlers cast it.
 */
package com.vallavex.hangjia.adapter.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

import com.vallavex.hangjia.activity.site.SiteIndexTabActivity;
import com.vallavex.hangjia.activity.wenda.WendaQuestionListActivity;
import com.vallavex.hangjia.model.Baike;
import com.vallavex.hangjia.task.ImageLoader;
import com.vallavex.hangjia.ui.view.HDStatView;
import com.vallavex.hangjia.util.CommonTool;
import com.welnetro.hangjia.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.cookie.Cookie;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchBaikeListAdapter extends ArrayAdapter<Baike>{
	/**
	 * Same context given to the superclass; the ask handler passes it to CommonTool for the UUID
	 * and login checks.
	 */
	private Context context			= null;
	private String askKeywords		= null;				//用户提的内容
	private EditText askKeywordsEditText = null;		//用户输入提问内容的编辑框
	
	public SearchBaikeListAdapter(Context context, List<Baike> lstData) {
		super(context, 0, lstData);
		this.context = context;
	}

	@Override
	public int getCount() {
		return super.getCount();
	}

	@Override
	public Baike getItem(int position) {
		return super.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}
	
	/**
	 * 设置提问状态下用户输入的内容
	 * @param keywords
	 */
	public void setAskKeywords(String keywords) {
		this.askKeywords = keywords;
	}
	
	/**
	 * When an edit box is attached, its trimmed text overwrites askKeywords on every call, so a
	 * value from setAskKeywords lasts only while no box is set; with neither set it returns null.
	 */
	public String getAskKeywords() {
		if (null != askKeywordsEditText) {
			askKeywords = askKeywordsEditText.getText().toString().trim();
		}
		return askKeywords;
	}
	
	/**
	 * 设置提问状态下用户输入的编辑框
	 * @param ask
	 */
	public void setAskKewordsEdit(EditText ask) {
		this.askKeywordsEditText = ask;
	}
	
	private static class ItemViewCache {
		private TextView mTextViewBaikeName 			= null;
		private HDStatView mHDStatViewWenda 			= null;
		private HDStatView mHDStatViewWenzhang 			= null;
		private HDStatView mHDStatViewHangjia 			= null;
		private ImageView mImageView					= null;
		private Button mButtonAskPub					= null;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Throws ClassCastException if the adapter was built with a non-Activity context.
		final Activity a						= (Activity)getContext(); 
        View v 									= null;
        
		// Views are looked up only when a row is first inflated; a recycled convertView already
		// carries its ItemViewCache tag, so both binders can read the tag on either path.
		if (convertView == null) {		
			v 									= a.getLayoutInflater().inflate(
																R.layout.search_baike_result_list_item,
																null);
			ItemViewCache mViewCache			= new ItemViewCache();
			mViewCache.mTextViewBaikeName 		= (TextView)v.findViewById(R.id.textview_baike_list_name);
			mViewCache.mHDStatViewWenda 		= (HDStatView)v.findViewById(R.id.hdstatview_wenda);
			mViewCache.mHDStatViewWenzhang 		= (HDStatView)v.findViewById(R.id.hdstatview_wenzhang);
			mViewCache.mHDStatViewHangjia 		= (HDStatView)v.findViewById(R.id.hdstatview_hangjia);
			mViewCache.mImageView				= (ImageView)v.findViewById(R.id.imageview_baike_list_img);
			mViewCache.mButtonAskPub			= (Button)v.findViewById(R.id.btn_baike_ask);
			v.setTag(mViewCache);
		} else {
			v 									= convertView;
		}
		dealListItemView(v, (ItemViewCache) v.getTag(),position);
		dealListItemImageView(v, (ItemViewCache) v.getTag(),position);
		// The listener is replaced on every bind, so a recycled row opens the baike at its current
		// position rather than the one it first showed.
		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("baike_id", getItem(position).id);
				intent.putExtra("baike_name", getItem(position).name);
				intent.setClass(a, SiteIndexTabActivity.class);
				a.startActivity(intent);
			}
		});
        return v;
	}
	
	/**
	 * 处理listView item视图
	 * @param convertView
	 * @param mViewCache
	 * @param position
	 */
	private void dealListItemView(View convertView,ItemViewCache mViewCache,final int position) {
		final Activity a				= (Activity)getContext();
		Baike baike = getItem(position);
		TextView textviewBaikeName 		= mViewCache.mTextViewBaikeName;
		textviewBaikeName.setText(baike.name);
		HDStatView hdstatviewWenda 		= mViewCache.mHDStatViewWenda; 		
		HDStatView hdstatviewWenzhang 	= mViewCache.mHDStatViewWenzhang;
		HDStatView hdstatviewHangjia 	= mViewCache.mHDStatViewHangjia;
		hdstatviewWenda.setStatCount(baike.answer_total);
		hdstatviewWenzhang.setStatCount(baike.article_total);
		hdstatviewHangjia.setStatCount(baike.expert_total);
		Button btn_ask_pub				= mViewCache.mButtonAskPub;
		// Both branches are needed because a recycled row may still show the button from an
		// earlier item.
		if (baike.isShowBtnAsk) {
			btn_ask_pub.setVisibility(View.VISIBLE);
			btn_ask_pub.setOnClickListener(new View.OnClickListener() {
				// Kept on the listener so the second login check can put the same user id in the
				// posted fields that went into the signed string.
				private String strUserId				= null;
				@Override
				public void onClick(View v) {
					Baike baike = getItem(position);
					if (null != baike) {						//该百科名称在百科中存在
						// The tip appears only when text was given but is empty after trimming; a
						// null value, meaning no edit box and nothing set, goes on to be posted.
						if (null != getAskKeywords() 
								&& TextUtils.isEmpty(getAskKeywords())) {			//用户想要提问，但是输入的是空串
							CommonTool.showToastTip(v.getContext(), "请输入要提问的内容！");
						} else {
							//该百科名称在百科已存在，根据百科名称，进行提问的帖子发布
							String sid								= CommonTool.getUUID(context);
							String strInputQuestionContent			= getAskKeywords();			//用户输入提问编辑的内容
							
							// This string is used only as input to the signature; the request
							// itself is sent from nvps.
							StringBuffer sbURL = new StringBuffer("");
							sbURL.append("http://www1.askservice.example/api.php?");
							sbURL.append("m=ask");
							sbURL.append("&a=question_add");
							sbURL.append("&question=" + strInputQuestionContent);	//提问的内容
							sbURL.append("&tags=" + baike.name);					//标签
							sbURL.append("&baikeid=" + baike.id);					//所属的百科ID
							if (CommonTool.isLogin(context)) {
								strUserId			= CommonTool.getGlobal("User","userId",v.getContext());
								sbURL.append("&userid=" + strUserId);				//用户ID
							} else {
								sbURL.append("&sid=" + sid);					//Sid，未登录时使用
								sbURL.append("&product_code=3002");				//产品代码，未登录时使用
							}
							sbURL.append("&expertuserid=");
							sbURL.append("&datatype=json");
							
							//对拼接的请求串加盐后取MD5作为签名
							String token							 = CommonTool.getMD5Str(sbURL.toString() + "SIGN_SALT_PLACEHOLDER");
							// The posted fields repeat the signed parameters in the same order,
							// plus sign, so a field changed here but not above makes the sign
							// cover different values.
							List<NameValuePair> nvps = new ArrayList<NameValuePair>();
							nvps.add(new BasicNameValuePair("m","ask"));
							nvps.add(new BasicNameValuePair("a","question_add"));
							nvps.add(new BasicNameValuePair("question", strInputQuestionContent));
							nvps.add(new BasicNameValuePair("tags", baike.name));
							nvps.add(new BasicNameValuePair("baikeid", String.valueOf(baike.id)));
							if (CommonTool.isLogin(context)) {
								nvps.add(new BasicNameValuePair("userid", strUserId));
							} else {
								nvps.add(new BasicNameValuePair("sid", sid));
								nvps.add(new BasicNameValuePair("product_code", "3002"));
							}
							nvps.add(new BasicNameValuePair("expertuserid", ""));
							nvps.add(new BasicNameValuePair("datatype", "json"));
							nvps.add(new BasicNameValuePair("sign", token));
							
							// No cookies are passed; the login state travels as userid or sid.
							publishAsk(a, nvps, null);
						}
					} else {
						// With no baike at this position, a non-empty question is silently
						// dropped.
						if (TextUtils.isEmpty(getAskKeywords())) {
							/**
							 * 说明该搜索词没找到，用户在提问编辑框中输入内容，但是发布问题时，
							 * 内容为空，进行提示
							 */
							CommonTool.showToastLongTip(a, "请输入要提问的问题");
						}
					}
				}
			});
		} else {
			btn_ask_pub.setVisibility(View.GONE);
		}
	}
	
	protected void publishAsk(final Activity a,final List<NameValuePair> nvps, final List<Cookie> cookieList) {
		// The post runs off the UI thread; its answer is shown back on it.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				return CommonTool.postDataToUrl("http://www1.askservice.example/api.php", a, nvps, cookieList);
			}

			@Override
			protected void onPostExecute(String strRet) {
				// Only a reply that judgeNetworkError maps to null is parsed; any other reply
				// shows nothing here.
				if (CommonTool.judgeNetworkError(strRet) == null) { 		//网络正常
					JSONObject jsonobjSaveNoLogin = null;
					try {
						jsonobjSaveNoLogin			= new JSONObject(strRet);
						if (jsonobjSaveNoLogin != null) {
							// A reply missing status or msg is ignored with no toast.
							if (!jsonobjSaveNoLogin.isNull("status")
									&& !jsonobjSaveNoLogin.isNull("msg")) {
								String strMsg	= jsonobjSaveNoLogin.getString("msg");		//服务端返回的结果提示
								// Status 0 shows the server's own message; any other value counts
								// as success.
								int intFlag		= jsonobjSaveNoLogin.getInt("status");
								if (intFlag == 0) {		//发表提问失败
									CommonTool.showToastLongTip(a, strMsg);
								} else {
									CommonTool.showToastLongTip(a, "发表提问成功");
								}
							}
						}
					} catch (JSONException e) {
						Log.e(WendaQuestionListActivity.class.getName(), e.getMessage(), e);
						CommonTool.showToastLongTip(a, "系统忙，请稍后再试！");
					}
				}
			}
		}.execute();
	}
	
	/**
	 * 处理百科列表项中的图片
	 * @param convertView
	 * @param mViewCache
	 * @param position
	 */
	private void dealListItemImageView(View convertView,ItemViewCache mViewCache,int position) {
		Baike baike = getItem(position);
		if (!TextUtils.isEmpty(baike.logo)) {
			ImageView imageView = mViewCache.mImageView;
			// A new ImageLoader is made on every bind, so nothing here is shared between rows.
			ImageLoader imageLoader = new ImageLoader();
			Bitmap bitmap 		= imageLoader.loadImg(baike.logo, imageView);
			// When loadImg gives no bitmap, the default drawable fills the view, so the image of a
			// reused row is replaced either way.
			if (bitmap == null) {
				imageView.setImageResource(R.drawable.defaultimg);
			} else {
				imageView.setImageBitmap(bitmap);
			}
			// Only this branch sets visibility; the branch with no logo keeps whatever visibility
			// the row already had.
			imageView.setVisibility(View.VISIBLE);
		} else {
			// A reused row drops the logo of the baike it showed before.
			mViewCache.mImageView.setImageResource(R.drawable.defaultimg);
		}
	}
}
