/*
 * Shows an "about" screen with no window title, a navigation bar titled "关于" and the app version.
 * The bar is a child view taken from a separately inflated layout. Resume and pause are reported
 * to MobclickAgent, and the back key closes the screen.
 */
package com.vallavex.hangjia.activity.more;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnetro.hangjia.R;
import com.mobclick.android.MobclickAgent;

public class About extends Activity {
	TextView aboutRow12;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Any exception during setup, such as a missing view id, is logged and swallowed, so the
		// screen may show only partly built.
		try{
		super.onCreate(savedInstanceState);
		
        // This must run before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about);
		
		LinearLayout viewNavbarLayout = (LinearLayout) findViewById(R.id.layout_nav);
		viewNavbarLayout.setVisibility(View.VISIBLE);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.nav_bar, null);
		View viewNavbarIndexLayout = layout.findViewById(R.id.layout_nav_no_button);
		// The child is detached first because a view that still has a parent cannot be added to
		// another.
		layout.removeView(viewNavbarIndexLayout);
		viewNavbarLayout.addView(viewNavbarIndexLayout);
		TextView tvNavTitle = (TextView) viewNavbarLayout.findViewById(R.id.txt_nav_title);
		tvNavTitle.setText("关于");
		
		setAboutRow12();
		}catch(Exception e){
			Log.e(e.getMessage(), "about activity", e);
		}
	}
	
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	private void setAboutRow12()throws Exception{
		aboutRow12 = (TextView)findViewById(R.id.about_row12);
		String appVer = getResources().getString(R.string.app_ver);
		// The string resource app_ver with "版" appended.
		String aboutRow12Content = appVer + "版";	
		aboutRow12.setText(aboutRow12Content);
	}

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK:
                // The key event is still passed to the superclass after finish().
                finish();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
