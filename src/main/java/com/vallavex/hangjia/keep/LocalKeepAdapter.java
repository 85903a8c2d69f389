/*
 * Backs the saved-articles list with a caller-supplied list of KeepObject, showing each title in a
 * recycled row and, in edit mode, a delete button. A delete removes the row from the held list,
 * redraws, and deletes the matching row through LocalKeepDBManager for the current user id.
 * getArtIdList rebuilds the article ids in row order, so a row position also indexes that list.
 */
package com.vallavex.hangjia.keep;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallavex.hangjia.model.ArticleId;
import com.vallavex.hangjia.util.CommonTool;
import com.welnetro.hangjia.R;

import java.util.ArrayList;
import java.util.List;

public class LocalKeepAdapter extends BaseAdapter {

	private Context context;
	private boolean showButton = false;
	private List<KeepObject> showList;
	private List<ArticleId> mArtIdListData;

	public LocalKeepAdapter(Context context, List<KeepObject> showList) {
		this.context = context;
		this.showList = showList;
		
		mArtIdListData = new ArrayList<ArticleId>();
	}

	/**
	 * Redraws at once so every visible row picks up the new button state.
	 */
	public void setButtonShowState(boolean state) {
		showButton = state;
		notifyDataSetChanged();
	}

	/**
	 * Does not redraw; the caller must call notifyDataSetChanged afterwards.
	 */
	public void setList(List<KeepObject> showList) {
		this.showList = showList;
	}
	
	public List<ArticleId> getArtIdList() {
		// The same list object is cleared and refilled on every call, so a result returned earlier
		// changes with it.
		mArtIdListData.clear();
		for (int i = 0; i < showList.size(); i++) {
			ArticleId artId = new ArticleId();
			artId.setArt_id(showList.get(i).getWenzhang_id());		
			mArtIdListData.add(artId);
		}	
		
		
		return mArtIdListData;
	}

	@Override
	public int getCount() {
		return showList.size();
	}

	@Override
	public KeepObject getItem(int position) {
		return showList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		final KeepObject obj = getItem(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.localkeep_item, null);
			holder = new ViewHolder();
			holder.ll = (LinearLayout) convertView.findViewById(R.id.ll_keepitem);
			holder.icon = (ImageView) convertView.findViewById(R.id.shoucang_icon);
			holder.title = (TextView) convertView.findViewById(R.id.tv_localkeepitem_title);
			holder.control = (Button) convertView.findViewById(R.id.b_localkeepitem_state);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Rows are recycled, so visibility is reset before edit mode decides it.
		holder.control.setVisibility(View.GONE);
		holder.title.setText(obj.getWenzhang_title());
		
		if (showButton == true) {
			holder.control.setVisibility(View.VISIBLE);
		}
		// The listener is replaced on every bind, so it uses this row's current position and
		// object.
		holder.control.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// When the held list is a subList view, this removal also removes the entry from
				// the list behind it.
				showList.remove(position);
				notifyDataSetChanged();
				
				String user_id;
				if (CommonTool.isLogin(context)) {
					user_id = CommonTool.getGlobal("User", "userId", context);
				} else {
					user_id = CommonTool.getUUID(context);
				}
				LocalKeepDBManager.getInstance(context).deleteDBItem(obj, user_id);
			}
		});
		return convertView;
	}

	class ViewHolder {
		LinearLayout ll;
		ImageView icon;
		TextView title;
		Button control;

	}

}
