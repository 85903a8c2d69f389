/*
 * Shows one site's categories as a two-level expandable list, loaded on a background thread and
 * drawn on the main thread. onCreate reads the site id and name from the intent and builds the
 * category URL. When the network check passes, reloadUI shows the spinner and starts a thread that
 * runs initData to fetch and parse the JSON into group and child. It then posts
 * setCatExpandableListLV to attach the adapter and hide the spinner. Clicking a group with no
 * children, or a child, opens the article list for that category; group, child and jsonDataCatList
 * are shared by both threads.
 */
package com.vallavex.hangjia.activity.site;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vallavex.hangjia.adapter.site.SiteCategoryListApater;
import com.vallavex.hangjia.util.CommonTool;
import com.vallavex.hangjia.util.DealDataTool;
import com.vallavex.hangjia.util.UITool;
import com.welnetro.hangjia.R;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SiteCategoryListActivity extends Activity {
	/**
	 * onActivityResult reloads the list only when a result arrives under this request code with
	 * RESULT_OK.
	 */
	int mRequestCode = 30003;

	/**
	 * Top-level categories (parent_id "0") in JSON order; child is parallel to it, with child i
	 * holding group i's subcategories or null when it has none.
	 */
	List<SiteCategoryListApater.TreeNode> group = null;
	List<List<SiteCategoryListApater.TreeNode>> child = null;

	ExpandableListView expandCatList = null;

	String catListPara = null;

	Handler handler = new Handler();

	String urlCatList = null;

	String jsonDataCatList = null;

	private View progressBar;
	private View progressBarTip;

	int cacheCatListHours = 168;

	ImageView mIVAd = null;

	/**
	 * Stays 0 when the "baike_id" extra is absent, and onCreate then stops after a toast, binding
	 * no views or listeners.
	 */
	int app_baike_id;
	String mBaikeName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baike_site_category_list);

		Intent intent = getIntent();

		if (intent == null) {
			CommonTool.showToastTip(getBaseContext(), "百科站点参数传递失败");
		} else {
			app_baike_id = intent.getIntExtra("baike_id", 0);

			if (app_baike_id == 0) {
				CommonTool.showToastTip(getBaseContext(), "百科站点参数传递失败");
			} else {
				mBaikeName = intent.getStringExtra("baike_name");

				expandCatList = (ExpandableListView) findViewById(R.id.catExpandableListView);

				progressBar = (ProgressBar) findViewById(R.id.elv_cat_loading_pb);
				progressBarTip = (TextView) findViewById(R.id.elv_cat_loading_tip);

				initSystemPara();

				// Without a network no load runs until a refresh; the listeners are attached either way.
				if (CommonTool.checkNetWorkStatusWithoutNetSetting(this)) {

					reloadUI();
				}

					expandCatList
							.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
								@Override
								public boolean onGroupClick(
										ExpandableListView parent, View view,
										int groupPosition, long id) {

									// 选中时的背景
									parent.setSelector(R.drawable.group_selected);

									// Returning true consumes the click, so a group without
									// children opens its article list instead of expanding; a
									// group with children returns false and expands or collapses
									// normally.
									int catID = 0;
									String catName = null;

									boolean goChildActivity = false;

									if (child.get(groupPosition) == null) {
										catID = group.get(groupPosition).id;
										catName = group.get(groupPosition).catname;
										goToArtList(catID, catName);

										goChildActivity = true;
									}

									return goChildActivity;
								}
							});
					expandCatList
							.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
								public boolean onChildClick(
										ExpandableListView parent, View view,
										int groupPosition, int childPosition,
										long id) {

									int catID = 0;
									String catName = null;

									catID = child.get(groupPosition).get(
											childPosition).id;
									// Children with an id of 0 or less are not opened; returning
									// false leaves the list's default child-click handling in
									// place.
									if (catID > 0) {
										catName = child.get(groupPosition).get(
												childPosition).catname;
										goToArtList(catID, catName);
									}

									return false;
								}
							});

					expandCatList
							.setOnScrollListener(new AbsListView.OnScrollListener() {
								@Override
								public void onScrollStateChanged(
										AbsListView view, int scrollState) {
									switch (scrollState) {
									case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: // 当列表停止滑动
										// Relies on being embedded in a SiteIndexTabActivity; the
										// info layout is shown only when scrolling stops with
										// position 0 as the first visible item, i.e. back at the
										// top.
										SiteIndexTabActivity sita = (SiteIndexTabActivity) getParent();
										int firstVisibleItem = expandCatList
												.getFirstVisiblePosition();
										if (firstVisibleItem == 0) {
											sita.dealBaikeInfoLayout(true);
										} else {
											sita.dealBaikeInfoLayout(false);
										}
										break;
									}
								}

								public void onScroll(AbsListView view,
										int firstVisibleItem,
										int visibleItemCount, int totalItemCount) {
								}
							});
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * State 0 shows the list and hides the spinner and tip, state 1 does the reverse, and any
	 * other value changes nothing.
	 */
	protected void setProgressBar(int state) {
		switch (state) {
		// 加载结束，展示分类菜单
		case 0:
			progressBar.setVisibility(View.GONE);
			progressBarTip.setVisibility(View.GONE);
			expandCatList.setVisibility(View.VISIBLE);
			break;

		// 加载开始，隐藏分类菜单
		case 1:
			progressBar.setVisibility(View.VISIBLE);
			progressBarTip.setVisibility(View.VISIBLE);
			expandCatList.setVisibility(View.GONE);
			break;
		}
	}

	private void goToArtList(int catID, String catName) {
		String artListCheckPara = null;
		String artCountStr = this.getString(R.string.site_article_list_per_count);
		int artCount = Integer.parseInt(artCountStr);
		// With a resource value of 20 and ids 7 and 3 this gives
		// "category_id=7&baike_id=3&start=0&limit=20"; parseInt throws if the resource is not an
		// integer.
		artListCheckPara = "category_id=" + catID + "&baike_id=" + app_baike_id + "&start=0&limit=" + artCount;
		DealDataTool.getSiteIntefaceURL(2, artListCheckPara);

		// The article screen opens only when the network check passes; it gets only the category
		// id in artListPara, with the site id and name as separate extras.
		if (CommonTool.checkNetWorkStatusWithoutNetSetting(this)) {
			String artListPara = "category_id=" + catID;
			Intent articleListIntent = new Intent();
			Bundle bundle = new Bundle();
			articleListIntent.setClass(this, SiteCategoryArticleListActivity.class);
			bundle.putString("artListPara", artListPara);
			bundle.putString("artCatName", catName);
			articleListIntent.putExtra("baike_id", app_baike_id);
			articleListIntent.putExtra("baike_name", mBaikeName);
			articleListIntent.putExtras(bundle);

			startActivityForResult(articleListIntent, 0);
		}
	}

	/**
	 * 在主线程中展示加载到的分类列表
	 */
	protected void setCatExpandableListLV(final ExpandableListView expandList) {
		// The handler was created on the main thread with the activity, so posting to it moves the
		// adapter and visibility changes off the loading thread.
		handler.post(new Runnable() {
			public void run() {

				// A null or empty response skips the adapter, but the spinner is still hidden
				// below.
				if (jsonDataCatList != null
						&& !TextUtils.isEmpty(jsonDataCatList)) {
					// These two sentinel texts are turned into a readable toast by
					// dealNetworkError instead of being shown as a list.
					if (!TextUtils.equals(jsonDataCatList, "NETWORK_ERROR")
							&& !TextUtils.equals(jsonDataCatList,
									"NETWORK_NOT_CONNECT")) {
						SiteCategoryListApater apater = new SiteCategoryListApater(
								SiteCategoryListActivity.this,
								SiteCategoryListActivity.this, group, child);
						expandCatList
								.setChoiceMode(ExpandableListView.CHOICE_MODE_SINGLE);
						expandCatList.setAdapter(apater);
						expandCatList.setGroupIndicator(getResources()
								.getDrawable(R.drawable.icon_group_indicator_blue));
						expandCatList.setGroupIndicator(null);
						expandCatList.setSelector(R.drawable.group_selected);
					} else {
						CommonTool.showToastTip(
								SiteCategoryListActivity.this,
								CommonTool.dealNetworkError(jsonDataCatList));
					}
				}

				// Runs on every path, so even a failed load ends with the list visible, empty or
				// showing earlier rows.
				setProgressBar(0);
			}
		});
	}

	/**
	 * Runs on the loading thread; group and child are replaced before the blocking fetch, so a
	 * failed fetch leaves them empty rather than stale.
	 */
	private void initData() {
		group = new ArrayList<SiteCategoryListApater.TreeNode>();
		child = new ArrayList<List<SiteCategoryListApater.TreeNode>>();

		jsonDataCatList = CommonTool.getDataFromUrl(urlCatList,
				SiteCategoryListActivity.this);

		try {
			// Any text other than "NETWORK_ERROR", including non-JSON, goes to the JSONObject
			// constructor, and its JSONException is handled in the catch below.
			if (jsonDataCatList != null
					&& !TextUtils.equals(jsonDataCatList, "NETWORK_ERROR")) {
				JSONObject jobject = new JSONObject(jsonDataCatList);

				if (jobject != null) {
					// Throws JSONException when "value" is missing or not an array.
					JSONArray articleClassArray = jobject.getJSONArray("value");

					if (articleClassArray != null
							&& articleClassArray.length() > 0) {
						int i = 0;
						// Starting at -1 lets the first top-level entry get index 0. For entries
						// A(id 5, parent 0), B(id 9, parent 5), C(id 7, parent 0), the first pass
						// maps 5 to group 0 and 7 to group 1.
						int groupIndex = -1;
						String catName = null;
						int catID = 0;
						int catBaikeID = 0;
						int catStatus = 0;
						int catParentID = 0;

						Map<String, String> hmGroupIndex = new HashMap<String, String>();
						Map<String, String> hmClassArrayIndex = new HashMap<String, String>();

						// 设置一级栏目
						for (i = 0; i < articleClassArray.length(); i++) {

							JSONObject articleClassParent = (JSONObject) articleClassArray
									.get(i);
							catParentID = articleClassParent
									.getInt("parent_id");
							catName = articleClassParent
									.getString("category_name");
							catID = articleClassParent.getInt("id");
							catBaikeID = articleClassParent.getInt("baike_id");
							catStatus = articleClassParent.getInt("status");

							// Top-level status is decided by the parent_id text equalling "0",
							// read separately from the integer parsed above.
							if (articleClassParent.getString("parent_id")
									.equals("0")) {
								groupIndex++;

								SiteCategoryListApater.TreeNode treeNodeGroup = new SiteCategoryListApater.TreeNode();
								treeNodeGroup.catname = catName;
								treeNodeGroup.baikeId = catBaikeID;
								treeNodeGroup.id = catID;
								treeNodeGroup.parentId = catParentID;
								treeNodeGroup.status = catStatus;
								group.add(treeNodeGroup);

								// 主键与分组关系map
								hmGroupIndex.put(
										String.valueOf(catID),
										String.valueOf(groupIndex));

								// 主键与栏目数组关系map
								hmClassArrayIndex.put(
										String.valueOf(catID),
										String.valueOf(i));
							}
						}

						// One null slot per mapped group, so child.get(groupIndex) in the second
						// pass finds an entry for each group.
						for (i = 0; i < hmGroupIndex.size(); i++) {
							child.add(null);
						}

						String catParentIDStr = null;
						String catParentInfo = null;
						// 设置二级栏目
						for (i = 0; i < articleClassArray.length(); i++) {
							JSONObject articleClassChild = (JSONObject) articleClassArray
									.get(i);
							catParentID = articleClassChild
									.getInt("parent_id");
							catName = articleClassChild
									.getString("category_name");
							catID = articleClassChild.getInt("id");
							catBaikeID = articleClassChild
									.getInt("baike_id");
							catStatus = articleClassChild.getInt("status");

							catParentIDStr = String.valueOf(catParentID);
							catParentInfo = hmGroupIndex.get(catParentIDStr);

							if (catParentInfo != null) {
								groupIndex = Integer.parseInt(catParentInfo);
								List<SiteCategoryListApater.TreeNode> itemChild = child
										.get(groupIndex);

								SiteCategoryListApater.TreeNode treeNodeChild = new SiteCategoryListApater.TreeNode();
								treeNodeChild.catname = catName;
								treeNodeChild.baikeId = catBaikeID;
								treeNodeChild.id = catID;
								treeNodeChild.parentId = catParentID;
								treeNodeChild.status = catStatus;

								// Lists are created only on a group's first child, keeping null
								// for childless groups, which onGroupClick uses to spot them.
								if (itemChild == null) {
									itemChild = new ArrayList<SiteCategoryListApater.TreeNode>();
									itemChild.add(treeNodeChild);
									child.set(groupIndex, itemChild);
								} else {
									itemChild.add(treeNodeChild);
								}
							}
						}
					} else {
						// Reached when "value" is an empty array; it falls back to a generic
						// refresh hint when dealNetworkError returns null.
						String info_tip = CommonTool
								.dealNetworkError(jsonDataCatList);
						if (info_tip != null) {
							CommonTool.showToastTip(getApplicationContext(),
									info_tip);
						} else {
							CommonTool.showToastTip(getApplicationContext(),
									"获取分类出错，请点击菜单键刷新后重试");
						}
					}
				}
			}
		} catch (JSONException e) {
			// A malformed or incomplete response is logged, and the user is told to refresh from
			// the menu.
			Log.e(SiteCategoryListActivity.class.getName(), e.getMessage(), e);

			CommonTool.showToastTip(getApplicationContext(), "获取分类出错，请点击菜单键刷新后重试");
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = true;
		// 刷新
		if (TextUtils.equals(item.getTitle(), "刷新")) {
			reloadUI();
		} else {
			flag = UITool.dealMenuItem(this, item);
		}
		return flag;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Called before each display of the menu, so items can be adjusted to the current login
		// state.
		UITool.dealLoginStateMenu(menu, this);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == mRequestCode && resultCode == RESULT_OK) {
			reloadUI();
		}
	}

	/**
	 * 重新加载UI
	 */
	public void reloadUI() {
		// Old row views are cleared before the spinner hides the list for the new load.
		if (expandCatList.getChildCount() > 0) {
			expandCatList.removeAllViewsInLayout();
		}

		setProgressBar(1);

		new Thread(new Runnable() {
			@Override
			public void run() {

				// Any exception from initData is caught here so setCatExpandableListLV still runs
				// and the spinner does not stay up.
				try {
					initData();
				} catch (Exception e) {
					Log.e(this.getClass().getName(),
							e.getMessage(), e);
				}

				setCatExpandableListLV(expandCatList);
			}
		}).start();
	}

	/**
	 * Must run before reloadUI, which fetches from urlCatList; onCreate calls it only after
	 * app_baike_id has been read.
	 */
	private void initSystemPara() {
		catListPara = "baike_id=" + app_baike_id;

		urlCatList = DealDataTool.getSiteIntefaceURL(1, catListPara);
	}


}
