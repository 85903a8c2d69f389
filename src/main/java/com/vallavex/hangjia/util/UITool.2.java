package com.vallavex.hangjia.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Menu;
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

/**
 * 处理界面上的工具类 如提示对话框
 */
public class UITool
{
	/*
	 * 当点击返回键时弹出的退出确认对话框
	 */
	public static boolean onBackButtonPressedAtTabIndex(final Activity activity)
	{
		// Shows a confirm dialog without blocking. The activity finishes only if "是" is chosen,
		// and "否" just closes the dialog.
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity)
				.setTitle("提示").setMessage("是否退出?");

		dialog.setPositiveButton("是",
				new android.content.DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int whichButton)
					{
						activity.finish();
					}
				});
		dialog.setNeutralButton("否",
				new android.content.DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int whichButton)
					{
						dialog.cancel();
					}
				}).create().show();

		// Always returns true, so the caller treats the back press as consumed whichever button is
		// later chosen.
		return true;
	}

	/**
	 * 处理 登录或注销 菜单
	 */
	public static void dealLoginStateMenu(Menu menu, final Activity activity)
	{
		// A null menu is ignored. Only the first item titled "登录" or "注销" is updated, and the loop
		// stops there.
		if (menu != null)
		{
			int menuSize = menu.size();
			for (int i = 0; i < menuSize; i++)
			{
				MenuItem item = menu.getItem(i);
				if (TextUtils.equals("登录",
						item.getTitle())
						|| TextUtils.equals("注销",
								item.getTitle()))
				{
					// Title and icon change together to match the current login state.
					// dealMenuItem dispatches on these exact titles.
					if (CommonTool.isLogin(activity))
					{
						item.setTitle("注销").setIcon(
								R.drawable.menu_item_logout);
					}
					else
					{
						item.setTitle("登录").setIcon(
								R.drawable.menu_item_login);
					}

					break;
				}
			}
		}
	}

	/**
	 * 添加菜单
	 */
	public static void addMenu(String type, Menu menu,
			final Activity activity)
	{
		// The login or logout item is added before anything is inflated, so it comes first. Any
		// type other than "common" or "common_baike_site" adds only this item.
		if (CommonTool.isLogin(activity))
		{
			menu.add("注销").setIcon(
					R.drawable.menu_item_logout);
		}
		else
		{
			menu.add("登录").setIcon(
					R.drawable.menu_item_login);
		}

		if (TextUtils.equals("common", type))
		{
			activity.getMenuInflater().inflate(R.menu.menu_common, menu);
		}
		else if (TextUtils.equals("common_baike_site", type))
		{
			activity.getMenuInflater().inflate(R.menu.menu_common_baike_site, menu);
		}
	}

	/**
	 * 处理菜单项点击，返回是否已处理
	 */
	public static boolean dealMenuItem(final Activity activity, MenuItem item)
	{
		boolean result = false;
		CharSequence itemTitle = item.getTitle();
		// Items are matched by their exact title text, so the titles in the menu resources and in
		// addMenu must stay identical to these strings.
		if (TextUtils.equals(itemTitle, "关于"))
		{
			// 进入关于界面
			Intent intent = new Intent();
			intent.setClass(activity, About.class);
			activity.startActivity(intent);
			result = true;
		}
		else if (TextUtils.equals(itemTitle,
				"搜索"))
		{
			// 进入搜索界面
			if(activity instanceof IndexTabActivity){
				IndexTabActivity ita = (IndexTabActivity)activity;
				ita.switchTab("search_tab");
			}else{
				Intent intent = new Intent();
				intent.putExtra("tab_tag", "search_tab");
				intent.setClass(activity, IndexTabActivity.class);
				activity.startActivity(intent);
			}
			
			result = true;
		}
		else if (TextUtils.equals(itemTitle,
				"我的关注"))
		{
			// 查看我的关注
			Intent intent = new Intent();
			intent.setClass(activity, PersonalMyFocusBaikeListActivity.class);
			activity.startActivity(intent);
			result = true;
		}
		else if (TextUtils.equals(itemTitle, "登录"))
		{
			// 登录
			Intent intent = new Intent();
			intent.setClass(activity, Login.class);

			if (activity instanceof IndexTabActivity)
			{
				IndexTabActivity ta = (IndexTabActivity) activity;

				Activity child = ta.getCurrentActivity();
				if (child instanceof IndexActivity)
				{
					IndexActivity ia = (IndexActivity) child;
					// The request is started from the tab activity but uses the request code of
					// its current IndexActivity child.
					activity.startActivityForResult(intent, ia.mRequestCode);
				}
				else
				{
					activity.startActivity(intent);
				}
			}
			else
			{
				activity.startActivity(intent);
			}
			result = true;
		}
		else if (TextUtils.equals(itemTitle, "注销"))
		{
			// 注销
			if (CommonTool.logoff(activity))
			{
				// 如果注销成功，显示注销
				CommonTool.showToastTip(activity, "注销成功");

				// On a successful logout the clicked item is switched to "登录" in place. If logoff
				// fails, nothing changes, but the click still counts as handled.
				item.setTitle("登录").setIcon(
						R.drawable.menu_item_login);

				// 设置刷新Index页面
				CommonTool.setIsRefreshIndex(true, activity);
				// 设置型刷新我问别人列表和别人问我列表
				CommonTool.setIsRefreshAllMyWendaList(true, activity);

				if (activity instanceof IndexTabActivity)
				{
					IndexTabActivity ta = (IndexTabActivity) activity;

					Activity child = ta.getCurrentActivity();
					if (child instanceof IndexActivity)
					{
						// 当前在IndexActivity下时，立即刷新
						IndexActivity ia = (IndexActivity) child;
						ia.judgeIsRefresh();
					}
				}
				else if (activity instanceof PersonalWendaIAskListActivity
						|| activity instanceof PersonalWendaAskMeListActivity
						|| activity instanceof PersonalWendaIAnswerListActivity)
				{
					// 当前在我问别人，别人问我，我的回答Activity下注销，则刷新父界面中的子界面
					PersonalWendaIndexTabActivity pwita = (PersonalWendaIndexTabActivity) activity
							.getParent();
					// These list activities must be hosted inside PersonalWendaIndexTabActivity,
					// because getParent() is cast to it.
					pwita.refreshChildUI();
				}
			}

			result = true;
		}
		else if (TextUtils.equals(itemTitle, "设置"))
		{
			// 进入设置界面
			Intent intent = new Intent();
			intent.setClass(activity, SettingActivity.class);
			activity.startActivity(intent);
			result = true;
		}
		else if (TextUtils.equals(itemTitle,
				"推荐"))
		{
			// 推荐
			result = true;
		}
		else if (TextUtils.equals(itemTitle, "退出"))
		{
			activity.finish();
			result = true;
		}
		else if (TextUtils.equals(itemTitle, "反馈"))
		{
			// 友盟反馈
			UMFeedbackService.openUmengFeedbackSDK(activity);
			result = true;
		}
		else if (TextUtils.equals(itemTitle, "首页"))
		{
			// 首页
			Intent intent = new Intent();
			intent.putExtra("tab_tag",
					"index_tab");
			intent.setClass(activity, IndexTabActivity.class);

			activity.startActivity(intent);
			result = true;
		}

		return result;
	}
}
