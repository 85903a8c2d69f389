/*
 * Loads promotion entries for a cover-flow view off the main thread, then connects the view to
 * them. doInBackground fetches JSON from a fixed endpoint, parses it into BaikeLibTuiguang items
 * kept in a field and returns their image URLs. onPostExecute builds an HDCoverFlowAdapter from
 * those URLs, selects the middle item, and installs click and selection listeners that read the
 * entry at the same position in the kept list. The view must be the first argument to execute.
 */
package com.vallavex.hangjia.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.vallavex.hangjia.activity.baikelib.BaikeLibAppListActivity;
import com.vallavex.hangjia.activity.site.SiteIndexTabActivity;
import com.vallavex.hangjia.adapter.HDCoverFlowAdapter;
import com.vallavex.hangjia.model.AppParcelable;
import com.vallavex.hangjia.model.BaikeLibTuiguang;
import com.vallavex.hangjia.ui.view.HDCoverFlowView;
import com.vallavex.hangjia.util.CommonTool;
import com.vallavex.hangjia.util.DealDataTool;
import com.welnetro.hangjia.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HDCoverFlowLoadImageTask extends AsyncTask<HDCoverFlowView, Void, String[]> {

	/**
	 * Set at the end of doInBackground and read in onPostExecute for the adapter, the listeners
	 * and the error toast.
	 */
	private HDCoverFlowView view;
	/**
	 * Written on the background thread and read later on the UI thread; entry i matches image URL
	 * i in the result and adapter position i in the listeners.
	 */
	List<BaikeLibTuiguang> lstBaikeLibTuiguang = null;
	@Override
	protected String[] doInBackground(HDCoverFlowView... views) {
		String[] mHDCoverFlowImageUrls= null;
		HDCoverFlowView view = views[0];
		String mCoverFlowJsonData = CommonTool.getDataFromUrl("http://api.example/api.php?m=app_shelf&a=tuiguang&name=android%E9%A1%B6%E9%83%A8%E6%8E%A8%E5%B9%BF%E4%BD%8D&os=android",view.getContext());
		lstBaikeLibTuiguang = DealDataTool.getBaikeLibIndexTuiguagnListData(mCoverFlowJsonData);
		
		// A null or empty list leaves the result null, and onPostExecute treats that as a failed
		// load.
		if(lstBaikeLibTuiguang!=null)
		{
			int lstBaikeLibTuiguangLen = lstBaikeLibTuiguang.size();
			if(lstBaikeLibTuiguangLen>0)
			{
				mHDCoverFlowImageUrls = new String[lstBaikeLibTuiguangLen];
				for(int i=0;i<lstBaikeLibTuiguangLen;i++)
				{
					mHDCoverFlowImageUrls[i] = lstBaikeLibTuiguang.get(i).img_url;
				}
			}
		}
		
		this.view = view;
		return mHDCoverFlowImageUrls;
	}

	@Override
	protected void onPostExecute(String[] result) {
		
		if (result != null && result.length>0) {
			
			final HDCoverFlowAdapter mHDCoverFlowAdapter = new HDCoverFlowAdapter(view.getContext(), result, view.imageWidth, view.imageHeight);
			view.setAdapter(mHDCoverFlowAdapter);
			mHDCoverFlowAdapter.notifyDataSetChanged();
			
			//初始选中中间的条目
			int countTuiguang = result.length;
			// Integer division picks the middle: 5 entries select index 2, and 4 entries also
			// select index 2.
			int selecetedIndex = countTuiguang/2;
							
			// The view's context must be an Activity; it starts the target screens and supplies
			// the title TextView.
			final Activity activity = (Activity)view.getContext();
			view.setSelection(selecetedIndex); //设置初始显示
			
			view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if( null != lstBaikeLibTuiguang && !lstBaikeLibTuiguang.isEmpty())
					{
						// The type of the clicked entry decides the action: 1 opens its site tabs
						// by id and name, 2 shows a download dialog, and 3 opens an app list.
						final BaikeLibTuiguang blt = lstBaikeLibTuiguang.get(position);
						if(null != blt)
						{
							switch (blt.type) {
								case 1://词条详情
									Intent intent=new Intent();
									intent.setClass(view.getContext(), SiteIndexTabActivity.class);
									
									intent.putExtra("baike_id", new Integer(blt.id));
									intent.putExtra("baike_name", blt.name);
									activity.startActivity(intent);

									break;
								case 2://应用下载
									final AlertDialog popupAppInfo = new AlertDialog.Builder(view.getContext()).create();
									popupAppInfo.show();
									// The layout is set after show(), so it replaces the dialog's
									// own content, and the views below are then found in that
									// window.
									popupAppInfo.getWindow().setContentView(R.layout.popup_app_info_window);
									
									TextView txtAppTitle = (TextView) popupAppInfo.findViewById(R.id.txt_app_name);
									TextView txtAppDesc = (TextView) popupAppInfo.findViewById(R.id.txt_app_desc);
									Button btnDownload = (Button) popupAppInfo.findViewById(R.id.btn_download);
									Button btnCancel = (Button) popupAppInfo.findViewById(R.id.btn_cancel);
									
									txtAppTitle.setText(blt.name);
									txtAppDesc.setText(blt.desc);
									btnDownload.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											 // Passes apk_url to whatever app handles ACTION_VIEW
											 // for that URI; the dialog stays open until Cancel is
											 // pressed.
											 Uri uri = Uri.parse(blt.apk_url);
										     Intent it = new Intent(Intent.ACTION_VIEW, uri);
										     activity.startActivity(it);
										}
									});
									btnCancel.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											popupAppInfo.dismiss();
										}
									});
									break;
								case 3://推荐应用
									Intent i = new Intent();
									i.setClass(activity, BaikeLibAppListActivity.class);
									Bundle bundle = new Bundle();
									
									Map<String, String> m = new HashMap<String, String>();
									m.put("app_list_url", blt.api);
									m.put("app_list_title", blt.name);
									m.put("app_list_show_nav","1");
									// The list screen gets its endpoint, title and a nav flag of
									// "1" as a string map wrapped in AppParcelable.
									AppParcelable parcelable = new AppParcelable(m);
									bundle.putParcelable("BAIKELIB_APP_LIST_PARCELABLE", parcelable);
									i.putExtras(bundle);
									// Request code 0, so any result returns to the hosting
									// activity's onActivityResult.
									activity.startActivityForResult(i, 0);
									break;
							}
						}
					}
					
				}
			});
			
			
			//设置推广条目标题
			final TextView mTextViewTuiguangItemTitle = (TextView) activity.findViewById(R.id.txt_item_title);
			// Whenever the selected position changes, the title TextView found in the activity
			// shows that entry's name.
			view.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					if( null != lstBaikeLibTuiguang && !lstBaikeLibTuiguang.isEmpty())
					{
						mTextViewTuiguangItemTitle.setText(lstBaikeLibTuiguang.get(position).name);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		} else {
			// Reached when fetching or parsing produced no entries; the message asks the user to
			// refresh from the menu key and try again.
			CommonTool.showToastTip(view.getContext(),"获取百科库推荐列表出错，请点击菜单键刷新后重试!");
		}
	}

		
}
