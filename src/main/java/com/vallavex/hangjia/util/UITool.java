/*
 * Shared helpers that activities call for the exit prompt and the options menu. addMenu adds one
 * login or logout item chosen by CommonTool.isLogin and may then inflate one of two menu
 * resources; dealLoginStateMenu later re-titles that item; dealMenuItem dispatches clicks purely
 * on the item's title text. The titles are therefore the only link between menu building and
 * handling: a title that does not match one of the exact strings here falls through and is
 * reported as not handled.
 */
package com.vallavex.hangjia.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.vallavex.hangjia.activity.IndexActivity;
import com.vallavex.hangjia.activity.IndexTabActivity;
import com.vallavex.hangjia.activity.more.About;
import com.vallavex.hangjia.activity.more.Login;
import com.vallavex.hangjia.activity.more.PersonalMyFocusBaikeListActivity;
import com.vallavex.hangjia.activity.more.SettingActivity;
import com.vallavex.hangjia.activity.personal.PersonalWendaAskMeListActivity;
import com.vallavex.hangjia.activity.personal.PersonalWendaIAnswerListActivity;
import com.vallavex.hangjia.activity.personal.PersonalWendaIAskListActivity;
import com.vallavex.hangjia.activity.personal.PersonalWendaIndexTabActivity;
import com.welnetro.hangjia.R;
import com.umeng.fb.UMFeedbackService;

public class UITool {

	/**
	 * Shows a yes/no dialog and returns true at once, before the user answers, so the caller
	 * treats the back press as consumed either way; only "是" finishes the activity.
	 */
	public static boolean onBackButtonPressedAtTabIndex(final Activity activity){
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("提示").setMessage("是否退出?");
		builder.setPositiveButton("是", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton) 
			{
				activity.finish();
			}
		}).
		setNeutralButton("否", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		}).create().show() ;
		return true ;
	}
	
	//处理是否登陆菜单项名称改变 (登陆or注销)
	public static void dealLoginStateMenu(Menu menu,Activity context){
		// A null menu is ignored; otherwise the first item titled either login or logout is found
		// and set to match the current login state.
		if(menu!=null){
			int size=menu.size();
			for(int i=0;i<size;i++){
				MenuItem item=menu.getItem(i);
				// Matching is by title, because the item added in addMenu has no id; the loop
				// stops at the first match, so only one such item is updated.
				if(TextUtils.equals("登录", item.getTitle())||
						TextUtils.equals("注销", item.getTitle())){
					if(CommonTool.isLogin(context)){
						// Title and icon are changed together so the item keeps matching the login
						// state shown.
						item.setTitle("注销").setIcon(R.drawable.menu_item_logout);
					}else{
						item.setTitle("登录").setIcon(R.drawable.menu_item_login);
					}
					break;
				}
			}
		}
	}
	
	//增加菜单
	public static void addMenu(String type,Menu menu,Activity context){
		//增加登陆注销
		if(CommonTool.isLogin(context)){
			// Added without an id, which is why dealMenuItem and dealLoginStateMenu find this item
			// by its title.
			menu.add("注销").setIcon(R.drawable.menu_item_logout);
		}else{
			menu.add("登录").setIcon(R.drawable.menu_item_login);
		}
		// TextUtils.equals accepts null, so a null or unknown type leaves just the login or logout
		// item.
		if(TextUtils.equals("common",type)){
			//添加其它项
			MenuInflater menuInflater = context.getMenuInflater(); 
			menuInflater.inflate(R.menu.menu_common, menu);
		}else if(TextUtils.equals("common_baike_site",type)){
			//添加其它项
			MenuInflater menuInflater = context.getMenuInflater(); 
			menuInflater.inflate(R.menu.menu_common_baike_site, menu);
		}
	}
	
	//处理菜单项点击
	public static boolean dealMenuItem(Activity context,MenuItem item){
		// Stays false unless the title matches one of the handled items, letting the caller fall
		// back to its own handling.
		boolean rtv=false;
		CharSequence item_title = item.getTitle();
		if (TextUtils.equals(item_title, "关于")) {
			Intent intent = new Intent();
			intent.setClass(context, About.class);
			context.startActivity(intent);
			rtv=true;
		} else if (TextUtils.equals(item_title, "搜索")) {
			// Inside the tab host the search tab is switched in place; from any other activity
			// IndexTabActivity is started with tab_tag "search_tab".
			if(context instanceof IndexTabActivity){
				IndexTabActivity ita=(IndexTabActivity)context;
				ita.switchTab("search_tab");
				rtv=true;
			}else{
				Intent intent = new Intent();
				intent.putExtra("tab_tag", "search_tab");
				intent.setClass(context, IndexTabActivity.class);
				context.startActivity(intent);
				rtv=true;
			}
		} else if (TextUtils.equals(item_title, "我的关注")) {
			Intent intent = new Intent();
			intent.setClass(context, PersonalMyFocusBaikeListActivity.class);
			context.startActivity(intent);
			rtv=true;
		}else if (TextUtils.equals(item_title, "登录")) {
			Intent intent = new Intent();
			intent.setClass(context, Login.class);
			// When the tab host's current child is IndexActivity, login is started for a result
			// using that child's mRequestCode, so the outcome returns through the host; otherwise
			// it is a plain start.
			if(context instanceof IndexTabActivity){
				Activity child = ((IndexTabActivity)context).getCurrentActivity();
				if(child instanceof IndexActivity){
					IndexActivity ia = (IndexActivity) child ;
					context.startActivityForResult(intent, ia.mRequestCode);
				}else{
					context.startActivity(intent);
				}
			}else{
				context.startActivity(intent);
			}
			rtv=true;
		}else if (TextUtils.equals(item_title, "注销")) {
			// Only a successful logoff toasts, renames the item back to login, sets both refresh
			// flags and refreshes the current screen; a failed logoff changes nothing but is still
			// reported as handled.
			if(CommonTool.logoff(context)){
				CommonTool.showToastTip(context, "注销成功");
				//设置菜单项名称
				item.setTitle("登录");
				//设置菜单项图标
				item.setIcon(R.drawable.menu_item_login);
				
				CommonTool.setIsRefreshIndex(true, context);
				CommonTool.setIsRefreshAllMyWendaList(true, context);
				
				// The flags are set first, then the index tab's judgeIsRefresh is called; the Q&A
				// list activities rely on getParent returning PersonalWendaIndexTabActivity for
				// the cast.
				if(context instanceof IndexTabActivity){
					Activity child = ((IndexTabActivity)context).getCurrentActivity();
					if(child instanceof IndexActivity){
						IndexActivity ia = (IndexActivity) child ;
						ia.judgeIsRefresh();
					}
				}else if(context instanceof PersonalWendaIAskListActivity||
						context instanceof PersonalWendaAskMeListActivity||
						context instanceof PersonalWendaIAnswerListActivity){
					//注销后刷新问答中心的各子列表
					PersonalWendaIndexTabActivity pwita=(PersonalWendaIndexTabActivity)context.getParent();
					pwita.refreshChildUI();
				}
				
			}
			rtv=true;
		} else if (TextUtils.equals(item_title, "设置")) {
			Intent intent = new Intent();
			intent.setClass(context, SettingActivity.class);
			context.startActivity(intent);
			rtv=true;
		} else if (TextUtils.equals(item_title, "推荐")) {
			rtv=true;
		} else if (TextUtils.equals(item_title, "退出")) {
			// Finishes only the current activity.
			context.finish();
			rtv=true;
		}else if (TextUtils.equals(item_title, "反馈")) {
			UMFeedbackService.openUmengFeedbackSDK(context);
			rtv=true;
		}else if(TextUtils.equals(item_title, "首页")){
			Intent intent = new Intent();
			// Opens IndexTabActivity on its index tab, the same way the search item does from
			// outside the tab host.
			intent.putExtra("tab_tag", "index_tab");
			intent.setClass(context, IndexTabActivity.class);
			context.startActivity(intent);
			rtv=true;
		}
		return rtv;
	}
}
