/*
 * Lists the third-party share platforms bound to the current user and lets each row's button be
 * dragged like an on/off switch. The constructor picks the user key (the logged-in user id, or a
 * device UUID otherwise) and loads the rows once from ThirdPartyDBManager. getView hides expired
 * rows' switches and marks them in the database; on live rows the touch listener drags the button
 * within the switch track. On release the button snaps to the nearer end and the chosen state is
 * written to both the database and the row object.
 */
package com.vallavex.hangjia.activity.site.share;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallavex.hangjia.thirdpartylogin.F;
import com.vallavex.hangjia.thirdpartylogin.ThirdPartyDBManager;
import com.vallavex.hangjia.thirdpartylogin.ThirdPartySendObject;
import com.vallavex.hangjia.util.CommonTool;
import com.welnetro.hangjia.R;

import java.util.List;

public class ShareBlogCountAdapter extends BaseAdapter
{
	private Context context;
	private List<ThirdPartySendObject> mblogCountList;
	/**
	 * Key for every database read and write in this adapter, so rows stored for one user are never
	 * touched for another.
	 */
	private String user_id;
	
	public ShareBlogCountAdapter(Context context)
	{
		this.context=context;
		if(CommonTool.isLogin(context))
		{
			this.user_id=CommonTool.getGlobal("User", "userId", context);
		}
		else
		{
			this.user_id=CommonTool.getUUID(context);
		}
		// Loaded only here, so the row count stays fixed until a new adapter is built.
		mblogCountList=ThirdPartyDBManager.getInstance(context).getSendDBList(user_id);
		F.out("绑定平台数："+mblogCountList.size());
	}
	public List<ThirdPartySendObject> getList()
	{
		return this.mblogCountList;
	}
	@Override
	public int getCount()
	{
		return mblogCountList.size();
	}
	
	@Override
	public ThirdPartySendObject getItem(int position)
	{
		return mblogCountList.get(position);
	}
	
	@Override
	public long getItemId(int position)
	{
		return 0;
	}
	
	@Override
	public View getView(final int position,View v,final ViewGroup parent)
	{
		final ThirdPartySendObject sendobject=getItem(position);
		final ListItem mblogcount;
		if(v==null)
		{
			// Requires the context to be a SiteArticleShareActivity; any other Context makes this
			// cast throw.
			LayoutInflater inflater =((SiteArticleShareActivity)context).getLayoutInflater();
			v=inflater.inflate(R.layout.baike_site_article_share_wb_count_listitem, null);
			mblogcount=new ListItem();
			mblogcount.mblogName=(TextView)v.findViewById(R.id.mblog_count_name);
			mblogcount.mblogNickName=(TextView)v.findViewById(R.id.mblog_count_nickname);
			mblogcount.fl=(FrameLayout)v.findViewById(R.id.fl);
			mblogcount.iv=(ImageView)v.findViewById(R.id.iv);
			mblogcount.b=(Button)v.findViewById(R.id.b);
			mblogcount.tv_life_over_state=(TextView)v.findViewById(R.id.tv_show_used_state);
			mblogcount.rl=(RelativeLayout)v.findViewById(R.id.sharetoitem);
			v.setTag(mblogcount);
		}
		else
		{
			mblogcount=(ListItem)v.getTag();
		}
		// Example: with three rows, 0 gets the top background, 2 the bottom and 1 the center; with
		// one row, position 0 matches first and gets the top background.
		if(position==0)
		{
			mblogcount.rl.setBackgroundResource(R.drawable.table_top);
		}
		else if(position==mblogCountList.size()-1)
		{
			mblogcount.rl.setBackgroundResource(R.drawable.table_bottom);
		}
		else
		{
			mblogcount.rl.setBackgroundResource(R.drawable.table_center);
		}
		// Recycled rows keep the visibility from their last use, so both parts are reset before
		// this row's state is applied.
		mblogcount.fl.setVisibility(View.GONE);
		mblogcount.tv_life_over_state.setVisibility(View.GONE);
		// Measuring unconstrained gives the image's natural width, which sets the right limit the
		// slider may reach.
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		mblogcount.iv.measure(w, h);
		// 开关滑动的右边界取背景图的测量宽度
		final int screen_width=mblogcount.iv.getMeasuredWidth();
		final int layout_left=mblogcount.fl.getWidth();
		long nowTime= System.currentTimeMillis();
		// Token time is in milliseconds and compared with the lifetime in seconds; for example, a
		// token stored 7201 seconds ago with a 7200-second life counts as expired.
		long timeGap=(nowTime-sendobject.getAccess_token_time())/1000;//表示已经过去几秒了
		// Expired rows show the notice with no switch, and are set to state 2 and unbound in the
		// database each time the row is drawn.
		if(timeGap>sendobject.getAccess_token_life())
		{
			mblogcount.tv_life_over_state.setVisibility(View.VISIBLE);
			//把数据库中关闭状态值改为2
			ThirdPartyDBManager.getInstance(context).updateBe_UsedState(sendobject.getId(), 2, user_id);
			//把数据库中该项标记为解绑
			ThirdPartyDBManager.getInstance(context).updateUnBindingDBItem(sendobject.getId(), user_id);
		}
		else
		{
			mblogcount.fl.setVisibility(View.VISIBLE);
			// State 0 puts the button at the left edge (off); any other state puts it at the right
			// (on).
			if(sendobject.getBe_used()==0)//如果状态为关闭则设置对应的位置
			{
				F.out("关闭");
				FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				params.gravity=Gravity.LEFT;
				mblogcount.b.setLayoutParams(params);
			}
			else
			{
				F.out("开启");
				FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				params.gravity=Gravity.RIGHT;
				mblogcount.b.setLayoutParams(params);
			}
		}
		mblogcount.mblogName.setText(sendobject.getName());
		mblogcount.mblogNickName.setText(sendobject.getUsername());
		//开关
		mblogcount.b.setOnTouchListener(new OnTouchListener()
		{
			int layoutLeft=0;//记录第一次的左位置
			int viewLeft=0;//移动后的左位置
			int lastX = 0;
			public boolean onTouch(View v, MotionEvent event)
			{
				int ea=event.getAction();
				switch(ea)
				{
					case MotionEvent.ACTION_DOWN:
						lastX=(int) event.getRawX();
						break;
					case MotionEvent.ACTION_MOVE:
						// Moves by the raw-X change since the last event, then clamps the button
						// between 0 and screen_width; with a 40-pixel button and screen_width 100,
						// left -5 becomes 0..40, and right 110 becomes 60..100.
						int dx=(int) event.getRawX()-lastX;
						if(layoutLeft==0)
						{
							layoutLeft=layout_left;
						}
						int l=v.getLeft()+dx;
						int t=v.getTop();
						int r=v.getRight()+dx;
						int b=v.getBottom();
						if(l<0)
						{
							l=0;
							r=l+v.getWidth();
						}
						if(r>screen_width)
						{
							r=screen_width;
							l=r-v.getWidth();
						}
						viewLeft=l;
						v.layout(l,t,r,b);
						lastX=(int) event.getRawX();
						break;
					// Handled with the same drag math as a move.
					case MotionEvent.ACTION_OUTSIDE:
						int dx_cancel=(int) event.getRawX()-lastX;
						if(layoutLeft==0)
						{
							layoutLeft=layout_left;
						}
						int l_cancel=v.getLeft()+dx_cancel;
						int t_cancel=v.getTop();
						int r_cancel=v.getRight()+dx_cancel;
						int b_cancel=v.getBottom();
						if(l_cancel<0)
						{
							l_cancel=0;
							r_cancel=l_cancel+v.getWidth();
						}
						if(r_cancel>screen_width)
						{
							r_cancel=screen_width;
							l_cancel=r_cancel-v.getWidth();
						}
						viewLeft=l_cancel;
						v.layout(l_cancel,t_cancel,r_cancel,b_cancel);
						lastX=(int) event.getRawX();
					break;
					case MotionEvent.ACTION_UP:
						// Snaps to the nearer end: with screen_width 100 and a 40-pixel button the
						// midpoint is 30, so left 20 switches off and 35 switches on; a tap with
						// no move leaves viewLeft at 0 and so switches off.
						if(viewLeft<(screen_width-v.getWidth())/2)
						{
							v.layout(0,v.getTop(),v.getWidth(),v.getBottom());
							F.out("关闭");
						    //修改绑定平台的状态
							ThirdPartyDBManager.getInstance(context).updateBe_UsedState(sendobject.getId(), 0, user_id);
							sendobject.setBe_used(0);
						}
						else
						{
							v.layout(screen_width-v.getWidth(),v.getTop(),screen_width,v.getBottom());
							F.out("开启");
							ThirdPartyDBManager.getInstance(context).updateBe_UsedState(sendobject.getId(), 1, user_id);
							sendobject.setBe_used(1);
						}
						break;
				}
				// Returning false passes every event on to the button's own touch handling as
				// well.
				return false;
			}
		});
		return v;
	}
	class ListItem
	{
		TextView tv_life_over_state;//是否以过期
		TextView mblogName;
		TextView mblogNickName;
		FrameLayout fl;
		/**
		 * Background of the switch track; its measured width bounds the button's travel.
		 */
		ImageView iv;
		Button b;
		RelativeLayout rl;
	}
}
