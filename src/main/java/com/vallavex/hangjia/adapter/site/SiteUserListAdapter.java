/*
 * Binds BaikeUser entries to recycled rows that show a nickname, an optional avatar and an ask
 * button opening WendaAskActivity for that user. getView keeps the found views in an ItemViewCache
 * stored as the row tag. Then dealListItemView sets the nickname and the button listener, and
 * dealListItemViewImage sets the avatar. The baike_id and baikename given to the constructor go
 * into every ask intent, together with the user's id and nickname.
 */
package com.vallavex.hangjia.adapter.site;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallavex.hangjia.activity.wenda.WendaAskActivity;
import com.vallavex.hangjia.model.BaikeUser;
import com.vallavex.hangjia.task.ImageLoader;
import com.vallavex.hangjia.thirdpartylogin.F;
import com.welnetro.hangjia.R;

import java.util.List;

public class SiteUserListAdapter  extends ArrayAdapter<BaikeUser>
{
	private int baike_id;
	private String baikename;
	

	public SiteUserListAdapter (Context context, List<BaikeUser> artListData, int baike_id, String baikename)
	{
		// Resource id 0 is passed because getView inflates its own layout.
		super(context, 0, artListData);
		this.baike_id = baike_id;
		this.baikename = baikename;
	}
	
	@Override
	public int getCount ()
	{
		return super.getCount();
	}

	@Override
	public BaikeUser getItem (final int position)
	{
		return super.getItem(position);
	}

	@Override
	public long getItemId (int position)
	{
		return super.getItemId(position);
	}

	@Override
	public View getView (final int position, View convertView, ViewGroup parent)
	{
		final Context context = getContext();
		// The context must be an Activity, or the cast throws; its layout inflater builds new
		// rows.
		final Activity activity = (Activity) context;
		ItemViewCache viewCache;
		
		// Only a newly inflated row looks up its views; recycled rows reuse the holder kept in the
		// tag.
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.baike_site_expert_list_item, null);		
			
			viewCache = new ItemViewCache();
			viewCache.mTextViewUserNick = (TextView) convertView.findViewById(R.id.txt_expert_nick);
			viewCache.mButtonAsk = (Button) convertView.findViewById(R.id.btn_ask);
			viewCache.mImageViewUserImg = (ImageView) convertView.findViewById(R.id.img_expert_image);
			convertView.setTag(viewCache);
			
		} else {
			
			viewCache = (ItemViewCache) convertView.getTag();
		}
		
		dealListItemView(convertView, viewCache, position);
		dealListItemViewImage(convertView, viewCache, position);
		
		return convertView;
	}
	
	/**
	 * 显示用户昵称及提问按钮
	 * @param convertView
	 * @param cache
	 * @param position
	 */
	private void dealListItemView(View convertView, ItemViewCache cache, int position)
	{
		final BaikeUser user = getItem(position);
		
		// 用户昵称
		final TextView textViewUserNick = cache.mTextViewUserNick;
		textViewUserNick.setText(user.usernick);
		
		Button buttonAsk = cache.mButtonAsk;
		// The listener is replaced on each bind, so a recycled row's button asks the user it now
		// shows, captured in the final local.
		buttonAsk.setOnClickListener(new View.OnClickListener()
		{				
			public void onClick(View v)
			{
				F.out("usernick****" + user.usernick);
				F.out("ask_expert_user_id===" + user.userid);
				Intent intent = new Intent();
				// The extras name the chosen expert by id and nickname, plus the current baike id
				// and name.
				intent.putExtra("ask_expert_user_id", user.userid);
				intent.putExtra("ask_expert", user.usernick);
				intent.putExtra("ask_baike_id", baike_id);
				intent.putExtra("ask_baike", baikename);
				// The activity is started from the clicked view's context, which is cast to
				// Activity.
				intent.setClass(v.getContext(), WendaAskActivity.class);
				((Activity)v.getContext()).startActivity(intent);
			}
		});
	}
	
	/**
     * 显示用户头像
     * @param convertView
     * @param cache
     * @param position
     */
	private void dealListItemViewImage (View convertView, ItemViewCache cache, int position)
    {
        final BaikeUser user = getItem (position);
        if (user != null) {
            final String img_url = user.userimg;
            final ImageView imageView = cache.mImageViewUserImg;
            // A null or empty avatar URL hides the image view.
            if (TextUtils.isEmpty(img_url)) {
                imageView.setVisibility(View.GONE);
            } else {
                ImageLoader imageLoader = new ImageLoader ();
                Bitmap bitmap;
                bitmap = imageLoader.loadImg(img_url, imageView);
                // If loadImg returns null the default drawable is shown in place of the avatar.
                if (bitmap == null) {
                    imageView.setImageResource(R.drawable.defaultimg);
                } else {
                    imageView.setImageBitmap(bitmap);
                }
                // Visibility is reset to visible because the recycled row may have been hidden for
                // a user without an avatar.
                imageView.setVisibility(View.VISIBLE);
            }
        }
    }
     
	/**
	 * Holder stored as the row's tag, keeping the views found once at inflation.
	 */
	private static class ItemViewCache
	{
		private TextView mTextViewUserNick;
		private Button mButtonAsk;
		private ImageView mImageViewUserImg;
	}

}
