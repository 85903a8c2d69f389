/*
 * Manages the microblog bindings of the current user, kept per user id in ThirdPartyDBManager.
 * Tapping an unbound row starts BlogAuthorization with the platform id as request code.
 * onActivityResult takes the returned token, and a worker thread asks the platform for the
 * account's name and page, stores the binding, and posts the platform name to handler, which shows
 * a toast and reloads the list on the UI thread. Tapping a bound row asks for confirmation, then
 * clears the binding. reloadList rebuilds list from the database each time, so the database alone
 * holds binding state.
 */
package com.vallavex.hangjia.activity.site.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.vallavex.hangjia.thirdpartylogin.F;
import com.vallavex.hangjia.thirdpartylogin.Http;
import com.vallavex.hangjia.thirdpartylogin.ThirdPartyBindingObject;
import com.vallavex.hangjia.thirdpartylogin.ThirdPartyDBManager;
import com.vallavex.hangjia.thirdpartylogin.ThirdPartyShowObject;
import com.vallavex.hangjia.util.CommonTool;
import com.welnetro.hangjia.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微博帐号绑定设置：lists the four microblog accounts of the current user (the device id when
 * logged out), binds one through BlogAuthorization and unbinds it.
 */
public class MBlogSettingActivity extends Activity {
	// 授权回调地址 for the platforms without a page of their own
	private static final String CALLBACK_URI = "http://passport.vallavex.com/mobile/mblogCallback.do";

	private ListView mblogListView;
	private List<ThirdPartyShowObject> list = new ArrayList<ThirdPartyShowObject>();
	private MBlogSettingAdapter adapter;
	/**
	 * Key of every database row this screen reads or writes; a logged-out user gets the value of
	 * CommonTool.getUUID, which keeps those bindings apart from any account's.
	 */
	private String user_id;
	/**
	 * Created on the UI thread in onCreate, so handleMessage runs there; msg.obj carries the
	 * platform name for the toast.
	 */
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.baike_site_article_mblog_setting);

		((TextView) findViewById(R.id.tv_setting_title)).setText("微博绑定");
		Button btn_back = (Button) findViewById(R.id.btn_setting_back);
		btn_back.setBackgroundResource(R.drawable.btn_nav_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		if (CommonTool.isLogin(this)) {
			user_id = CommonTool.getGlobal("User", "userId", this);
		} else {
			user_id = CommonTool.getUUID(this);
		}
		// only adds the platform rows this user lacks
		ThirdPartyDBManager.getInstance(this).insertBasic(user_id);

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Toast.makeText(MBlogSettingActivity.this, (String) msg.obj + "绑定成功", Toast.LENGTH_SHORT).show();
				reloadList();
			}
		};

		mblogListView = (ListView) findViewById(R.id.mblog_setting_listview);
		adapter = new MBlogSettingAdapter();
		mblogListView.setAdapter(adapter);
		mblogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ThirdPartyShowObject obj = list.get(position);
				// State 1 counts as bound here and in getView.
				if (obj.getBinding_state() == 1) {
					unBindTipDialog(obj);
				} else {
					startAuthorization(obj.getId());
				}
			}
		});
		reloadList();
	}

	// 微博帐号：every platform but QQ (id 1), which only logs in
	private void reloadList() {
		list.clear();
		// Platform id 1 is skipped, so only the microblog rows are listed, in the order the
		// database returns them.
		for (ThirdPartyShowObject obj : ThirdPartyDBManager.getInstance(this).getInforDBList(user_id)) {
			if (obj.getId() != 1) {
				list.add(obj);
			}
		}
		adapter.notifyDataSetChanged();
	}

	private void startAuthorization(int id) {
		Intent intent = new Intent(this, BlogAuthorization.class);
		intent.putExtra("response_type", "token");
		// Ids 0, 2 and 3 have their own settings; any other id falls to the last branch.
		if (id == 0) {
			intent.putExtra("oauth_uri", "https://api.weibo.com/oauth2/authorize");
			intent.putExtra("client_id", "YOUR_SINA_APP_KEY");
			intent.putExtra("redirect_uri", "https://api.weibo.com/oauth2/default.html");
			intent.putExtra("display", "mobile");
			intent.putExtra("scope", "all");
		} else if (id == 2) {
			intent.putExtra("oauth_uri", "https://graph.renren.com/oauth/authorize");
			intent.putExtra("client_id", "YOUR_RENREN_APP_KEY");
			intent.putExtra("redirect_uri", "http://graph.renren.com/oauth/login_success.html");
			intent.putExtra("display", "touch");
			intent.putExtra("scope", "status_update");
		} else if (id == 3) {
			intent.putExtra("oauth_uri", "https://open.t.qq.com/cgi-bin/oauth2/authorize");
			intent.putExtra("client_id", "YOUR_TENCENT_APP_KEY");
			intent.putExtra("redirect_uri", CALLBACK_URI);
			intent.putExtra("display", "mobile");
			intent.putExtra("scope", "all");
		} else {
			intent.putExtra("oauth_uri", "https://api.t.163.com/oauth2/authorize");
			intent.putExtra("client_id", "YOUR_NETEASE_APP_KEY");
			intent.putExtra("redirect_uri", CALLBACK_URI);
			intent.putExtra("display", "mobile");
			intent.putExtra("scope", "all");
		}
		// Read back from the intent so callback_uri always equals the redirect_uri that the branch
		// above chose.
		intent.putExtra("callback_uri", intent.getStringExtra("redirect_uri"));
		// The platform id doubles as request code, which is how onActivityResult knows which row
		// the token belongs to.
		startActivityForResult(intent, id);
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or empty result leaves the database unchanged.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		final String access_token = data.getStringExtra("access_token");
		// expires_in must be a decimal string, because Long.valueOf throws NumberFormatException
		// when it is missing or not a number; a missing access_token_time defaults to now.
		final long access_token_life = Long.valueOf(data.getStringExtra("expires_in"));
		final long access_token_time = data.getLongExtra("access_token_time", System.currentTimeMillis());
		// the id the platform's send thread needs: 人人 user_id, 腾讯 openid, the others uid
		String uidExtra = data.getStringExtra("uid");
		if (requestCode == 2) {
			uidExtra = data.getStringExtra("id");
		} else if (requestCode == 3) {
			uidExtra = data.getStringExtra("openid");
		}
		final String uid = uidExtra;
		// The user-info request and the database write run off the UI thread; only the final
		// message returns to it.
		new Thread() {
			@Override
			public void run() {
				String[] userInfo = getUserInfo(requestCode, access_token, uid);
				ThirdPartyDBManager.getInstance(MBlogSettingActivity.this).updateBindingDBItem(
						new ThirdPartyBindingObject(requestCode, access_token, access_token_time, access_token_life,
								userInfo[0], userInfo[1], uid), user_id);
				String name = "";
				// The name comes from the loaded rows; if no row has this id, name stays empty and
				// the toast shows only 绑定成功.
				for (ThirdPartyShowObject obj : list) {
					if (obj.getId() == requestCode) {
						name = obj.getName();
					}
				}
				handler.sendMessage(handler.obtainMessage(0, name));
			}
		}.start();
	}

	/**
	 * 获取第三方用户信息: the account's name and page from the platform, empty when it does not
	 * answer.
	 */
	private String[] getUserInfo(int id, String access_token, String uid) {
		// Every platform gets access_token; ids 0, 2 and 3 add their own user key, and any other
		// id sends nothing else.
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("access_token", access_token));
		String url;
		if (id == 0) {
			url = "https://api.weibo.com/2/users/show.json";
			nvps.add(new BasicNameValuePair("uid", uid));
		} else if (id == 2) {
			url = "https://api.renren.com/v2/user/get";
			nvps.add(new BasicNameValuePair("userId", uid));
		} else if (id == 3) {
			url = "https://open.t.qq.com/api/user/info";
			nvps.add(new BasicNameValuePair("oauth_consumer_key", "YOUR_TENCENT_APP_KEY"));
			nvps.add(new BasicNameValuePair("openid", uid));
			nvps.add(new BasicNameValuePair("oauth_version", "2.a"));
			nvps.add(new BasicNameValuePair("format", "json"));
		} else {
			url = "https://api.t.163.com/users/show.json";
		}
		String[] userInfo = new String[] { "", "" };
		String result = Http.http_get(this, url, nvps);
		// Logs only whether a response came back, never its content.
		F.out("用户信息===" + !TextUtils.isEmpty(result));
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject obj = new JSONObject(result);
				// 腾讯 answers inside data, 人人 inside response, the others at the top
				if (obj.optJSONObject("data") != null) {
					obj = obj.getJSONObject("data");
				} else if (obj.optJSONObject("response") != null) {
					obj = obj.getJSONObject("response");
				}
				// The first non-empty key wins, since optString gives an empty string for a
				// missing key. Example: {"data":{"nick":"a","homepage":"h"}} unwraps to data,
				// skips screen_name, takes nick a, and with no url falls back to h, giving {a, h}.
				String[] nameKeys = { "screen_name", "nick", "name" };
				for (String key : nameKeys) {
					if (TextUtils.isEmpty(userInfo[0])) {
						userInfo[0] = obj.optString(key);
					}
				}
				userInfo[1] = TextUtils.isEmpty(obj.optString("url")) ? obj.optString("homepage") : obj.optString("url");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return userInfo;
	}

	private void unBindTipDialog(final ThirdPartyShowObject obj) {
		new AlertDialog.Builder(this)
				.setTitle("解除绑定")
				.setMessage("是否解除" + obj.getName() + "的绑定？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// The database change comes first, so reloadList then shows the row as
						// unbound.
						ThirdPartyDBManager.getInstance(MBlogSettingActivity.this).updateUnBindingDBItem(obj.getId(), user_id);
						Toast.makeText(MBlogSettingActivity.this, obj.getName() + "已解除绑定", Toast.LENGTH_SHORT).show();
						reloadList();
					}
				})
				.setNeutralButton("取消", new DialogInterface.OnClickListener() {
					// Cancel does nothing beyond closing the dialog.
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();
	}

	private class MBlogSettingAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public ThirdPartyShowObject getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions, because list is rebuilt on every reload.
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			ThirdPartyShowObject obj = getItem(position);
			ListItem item;
			// Rows are recycled through the ListItem tag, so both branches below set every field;
			// otherwise a row reused from a bound platform would keep its name and tick.
			if (v == null) {
				v = getLayoutInflater().inflate(R.layout.baike_site_article_mblog_setting_listitem, null);
				item = new ListItem();
				item.header = (ImageView) v.findViewById(R.id.mblog_header);
				item.nickname = (TextView) v.findViewById(R.id.mblog_nickname);
				item.mainUrl = (TextView) v.findViewById(R.id.mblog_main_url);
				item.unbound = (TextView) v.findViewById(R.id.mblog_unbound);
				item.boundImage = (ImageView) v.findViewById(R.id.mblgo_bound_image);
				v.setTag(item);
			} else {
				item = (ListItem) v.getTag();
			}
			item.header.setImageResource(obj.getIcon());
			if (obj.getBinding_state() == 1) {
				item.nickname.setText(obj.getName() + "：" + obj.getUsername());
				item.mainUrl.setText(obj.getUserurl());
				item.mainUrl.setVisibility(View.VISIBLE);
				item.unbound.setVisibility(View.GONE);
				item.boundImage.setVisibility(View.VISIBLE);
			} else {
				item.nickname.setText(obj.getName());
				item.mainUrl.setVisibility(View.GONE);
				item.unbound.setVisibility(View.VISIBLE);
				item.boundImage.setVisibility(View.GONE);
			}
			return v;
		}
	}

	class ListItem {
		ImageView header;
		TextView nickname;
		TextView mainUrl;
		TextView unbound;
		ImageView boundImage;
	}
}
