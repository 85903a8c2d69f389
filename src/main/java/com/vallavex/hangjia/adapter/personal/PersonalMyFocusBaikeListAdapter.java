/*
 * Lists the baike items the user follows, one row each with a name, a logo and a delete button.
 * Tapping a row opens that baike's site screen. Each item's isShowBtnEdit flag decides at bind
 * time whether its delete button shows. To switch edit mode on screen, call isEditMode to set that
 * flag on every item, then initViewMap to rebind the rows. The hosting context must be an
 * Activity, since getView casts it.
 */
package com.vallavex.hangjia.adapter.personal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallavex.hangjia.activity.more.PersonalMyFocusBaikeListActivity;
import com.vallavex.hangjia.activity.site.SiteIndexTabActivity;
import com.vallavex.hangjia.model.Baike;
import com.vallavex.hangjia.task.ImageLoader;
import com.welnetro.hangjia.R;

import java.util.List;

public class PersonalMyFocusBaikeListAdapter extends ArrayAdapter<Baike>
{

	public int getCount()
	{
		return super.getCount();
	}

	public PersonalMyFocusBaikeListAdapter(Context context, List<Baike> baikeListData)
	{
		super(context, 0, baikeListData);
	}

	public Baike getItem(int position)
	{
		return super.getItem(position);
	}

	public long getItemId(int position)
	{
		return super.getItemId(position);
	}

	/**
	 * Reuses convertView when it is given and takes its views from the ItemViewCache in its tag.
	 * Name, logo, button and click handlers are bound afresh on each call, so a recycled row keeps
	 * none of its previous item's state.
	 */
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final Activity activity = (Activity)getContext();
		final Baike baike = getItem(position);
		View rowView = convertView;
		ItemViewCache viewCache = null;

		if (rowView == null)
		{
			rowView = activity.getLayoutInflater().inflate(R.layout.person_my_focus_baike_item, null);
			viewCache = new ItemViewCache();
			viewCache.mTextViewBaikeName = (TextView)rowView.findViewById(R.id.txt_baike_name);
			viewCache.mImageViewBaikeImg = (ImageView)rowView.findViewById(R.id.image_baike_img);
			viewCache.mButtonBaikeDel = (Button)rowView.findViewById(R.id.button_cancel_focus);
			rowView.setTag(viewCache);
		}
		else
		{
			viewCache = (ItemViewCache)rowView.getTag();
		}

		TextView txtBaikeName = viewCache.mTextViewBaikeName;
		txtBaikeName.setText(baike.name);

		ImageView imageBaikeImg = viewCache.mImageViewBaikeImg;
		// The loader returns a bitmap or null; on null the default drawable is set, so a reused
		// row does not keep showing the logo of the item it held before.
		ImageLoader imageLoader = new ImageLoader();
		Bitmap bitmap = imageLoader.loadImg(baike.logo, imageBaikeImg);
		if (null == bitmap)
		{
			imageBaikeImg.setImageResource(R.drawable.defaultimg);
		}
		else
		{
			imageBaikeImg.setImageBitmap(bitmap);
		}
		// The listener is attached only while the button is visible, and its captured position
		// tells the activity which item the delete popup acts on.
		if (baike.isShowBtnEdit)
		{
			viewCache.mButtonBaikeDel.setVisibility(Button.VISIBLE);
			viewCache.mButtonBaikeDel.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// both versions of the my-focus screen use this adapter
					if (activity instanceof PersonalMyFocusBaikeListActivity)
					{
						((PersonalMyFocusBaikeListActivity)activity).showDelOptPopWindow(position, v);
					}
					else
					{
						((com.vallavex.hangjia.activity.personal.PersonalMyFocusBaikeListActivity)activity).showDelOptPopWindow(position, v);
					}
				}
			});
		}
		else
		{
			viewCache.mButtonBaikeDel.setVisibility(Button.GONE);
		}

		// A new listener is attached on each bind, so a tap always opens the item now at this
		// row's position and passes its id as baike_id.
		rowView.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (null != baike)
				{
					Intent intent = new Intent();
					intent.putExtra("baike_id", baike.id);
					intent.setClass(activity, SiteIndexTabActivity.class);
					activity.startActivity(intent);
				}
			}
		});

		return rowView;
	}

	/**
	 * Shows or hides the delete button of every row, through each item's isShowBtnEdit.
	 */
	public void isEditMode(boolean isEdit)
	{
		// Only the flags change here; rows show the new state when they are next bound, for
		// example through initViewMap.
		for (int i = 0; i < getCount(); i++)
		{
			getItem(i).isShowBtnEdit = isEdit;
		}
	}

	/**
	 * Rows keep their views in their tags and getView binds every field again, so after a removal
	 * the cached rows are bound afresh to the items now at their positions.
	 */
	public void initViewMap()
	{
		notifyDataSetChanged();
	}

	/**
	 * Holds a row's views so findViewById runs once per inflated row rather than on every bind.
	 */
	private static class ItemViewCache
	{
		private TextView mTextViewBaikeName;
		private ImageView mImageViewBaikeImg;
		private Button mButtonBaikeDel;
	}

}
