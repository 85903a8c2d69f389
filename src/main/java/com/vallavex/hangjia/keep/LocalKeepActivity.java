/*
 * Shows the current user's saved articles as a list read once from LocalKeepDBManager, keyed by
 * the logged-in user id or, otherwise, the device UUID. Only the first 10 entries are shown at
 * start. Reaching the bottom adds a load-more footer, and tapping it grows the shown prefix of
 * dbList by 10. The right nav button toggles an edit mode in which the adapter shows a delete
 * button on each row. A Handler swaps the button image and hides the footer in response to
 * messages 0 to 3. Tapping a row opens SiteArticleViewActivity at that article.
 */
package com.vallavex.hangjia.keep;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vallavex.hangjia.activity.site.SiteArticleViewActivity;
import com.vallavex.hangjia.model.AppParcelable;
import com.vallavex.hangjia.model.Article;
import com.vallavex.hangjia.thirdpartylogin.F;
import com.vallavex.hangjia.util.CommonTool;
import com.welnetro.hangjia.R;

import java.util.ArrayList;
import java.util.List;

public class LocalKeepActivity extends Activity {
	private static final String TAG = "LocalKeepActivity";
	private Boolean isNoEdit = false;
	private ListView listview;
	private Handler handler;
	private ProgressBar pbMore;
	private int pageNum = 1;
	private List<KeepObject> dbList;
	private LocalKeepAdapter adapter;
	private List<KeepObject> showList = new ArrayList<KeepObject>();
	private View viewMore;
	private LinearLayout viewNavbarLayout;
	private boolean isEnd = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		F.out(TAG);
		setContentView(R.layout.localkeep);

		viewNavbarLayout = (LinearLayout) findViewById(R.id.layout_localkeep_nav);
		viewNavbarLayout.setVisibility(View.VISIBLE);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.nav_bar, null);
		View viewNavbarIndexLayout = layout.findViewById(R.id.layout_nav_all_button);
		// The button bar must be detached from its inflated parent before it can be added to
		// another view; the rest of nav_bar is dropped.
		layout.removeView(viewNavbarIndexLayout);
		viewNavbarLayout.addView(viewNavbarIndexLayout);
		((TextView) viewNavbarLayout.findViewById(R.id.txt_nav_title)).setText("我的收藏");
		
		viewMore = inflater.inflate(R.layout.moreload, null);
		viewMore.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Message 3 shows the footer's progress bar while the next page is chosen.
				handler.sendEmptyMessage(3);
				// show the next 10 entries
				if(showList.size()+10<dbList.size()){
					// With 25 entries and 10 shown, 20 < 25 so the first 20 are shown; on the next
					// tap 30 >= 25 so all 25 are shown. subList returns a view onto dbList, not a
					// copy.
					showList = dbList.subList(0, showList.size()+10);
				}else{
					showList = dbList.subList(0, dbList.size());
				}
				adapter.setList(showList);
				adapter.notifyDataSetChanged();
				// Message 2 hides the progress bar, removes the footer and redraws the list.
				handler.sendEmptyMessage(2);
			}
		});
		
		pbMore = (ProgressBar) viewMore.findViewById(R.id.pbMore);
		
		Button btn_back = (Button) viewNavbarIndexLayout.findViewById(R.id.button_back);
		btn_back.setBackgroundResource(R.drawable.btn_nav_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				LocalKeepActivity.this.finish();
			}
		});

		final Button right = (Button) viewNavbarIndexLayout.findViewById(R.id.button_right);
		right.setBackgroundResource(R.drawable.btn_nav_edit);
		right.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Each tap flips edit mode; messages 0 and 1 swap the button image and the adapter
				// shows or hides the delete buttons.
				if (isNoEdit == false) {
					isNoEdit = true;
					handler.sendEmptyMessage(0);
					adapter.setButtonShowState(true);
				} else {
					isNoEdit = false;
					handler.sendEmptyMessage(1);
					adapter.setButtonShowState(false);
				}
			}
		});

		listview = (ListView) findViewById(R.id.lv_localkeep);
		// The footer is added before setAdapter and removed right after it, so the ListView is set
		// up for footers and onScroll can add it again later.
		listview.addFooterView(viewMore);
		
		
		
		String user_id;
		// Saved entries are stored per user, so a logged-out device reads the rows stored under
		// its UUID.
		if (CommonTool.isLogin(LocalKeepActivity.this)) {
			user_id = CommonTool.getGlobal("User", "userId", LocalKeepActivity.this);
		} else {
			user_id = CommonTool.getUUID(LocalKeepActivity.this);
		}
		
		
		dbList = LocalKeepDBManager.getInstance(LocalKeepActivity.this).getDBList(user_id);
		// With 10 or fewer entries the adapter holds dbList itself and showList stays empty.
		// onScroll then never adds the footer, because totalItemCount equals dbList.size().
		if(dbList.size()<=10){
			adapter = new LocalKeepAdapter(LocalKeepActivity.this, dbList);
		}else{
			showList = dbList.subList(0, 10);
			adapter = new LocalKeepAdapter(LocalKeepActivity.this, showList);
		}
		listview.setAdapter(adapter);
		listview.removeFooterView(viewMore);
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// No header views are added, so position indexes the adapter directly.
				KeepObject obj = adapter.getItem(position);
				
				Article art = new Article();
				art.setArt_id(obj.getWenzhang_id());
				
				Intent intent = new Intent();
				intent.setClass(LocalKeepActivity.this, SiteArticleViewActivity.class);

				Bundle bundle = new Bundle();

				AppParcelable parcelable = new AppParcelable(art);
				bundle.putParcelable("ART_PARCELABLE", parcelable);
				// The ids of all shown rows travel with the position, so the article view can step
				// through the list; position indexes this list.
				AppParcelable parcelable1 = new AppParcelable(adapter.getArtIdList());
				bundle.putParcelable("ART_ID_LIST", parcelable1);
				bundle.putInt("ART_POSITION", position);
				bundle.putBoolean("DISABLE_NAV_BUTTON", false);

				intent.putExtra("baike_id", obj.getBaike_id());

				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		
		
		
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}
			
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
					// at the bottom with more entries left: show the "load more" footer
					if(firstVisibleItem + visibleItemCount == totalItemCount
							&&!isEnd&&listview.getFooterViewsCount()==0&&showList.size()!=dbList.size()){
						isEnd = true;
						if(totalItemCount<dbList.size()){
							listview.addFooterView(viewMore);
							pageNum++;
						}
					}else{
						isEnd = false;
					}
				

			}
		});

		// The handler is created last; the listeners that post to it only run after onCreate
		// returns. Messages 0 and 1 set the edit button image, and messages 2 and 3 end and start
		// a page load.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					right.setBackgroundResource(R.drawable.btn_nav_edit_ok);
					break;
				case 1:
					right.setBackgroundResource(R.drawable.btn_nav_edit);
					break;
				case 2:
					pbMore.setVisibility(View.GONE);
					// The footer is removed only if present, since the list may already have no
					// footer.
					if(listview.getFooterViewsCount()!=0){
						listview.removeFooterView(viewMore);
					}
					adapter.notifyDataSetChanged();
					break;
				case 3:
					pbMore.setVisibility(View.VISIBLE);
					break;
				}
			}
		};
	}
	
	protected void onResume() {
		super.onResume();
	};
	
}
