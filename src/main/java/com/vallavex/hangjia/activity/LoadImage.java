package com.vallavex.hangjia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Window;

import com.vallavex.hangjia.util.CommonTool;
import com.vallavex.hangjia.util.Constant;
import com.welnetro.hangjia.R;
import com.mobclick.android.MobclickAgent;

import java.util.Arrays;

/**
 * The launcher. It logs a stored user in again in the background, then opens the guide on the
 * first install (which it records, following the default baikes for the guest) and the main
 * tabs on every later start.
 */
public class LoadImage extends Activity {

    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.load_image);

        new Thread(new Runnable() {
            @Override
            public void run() {
                CommonTool.autoLogin(LoadImage.this);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        startNext();
                    }
                });
            }
        }).start();
    }

    private void startNext() {
        Intent intent = new Intent();
        String isFirstInstall = CommonTool.getGlobal(Constant.IS_FIRST_INSTALL_XML_NAME, Constant.IS_FIRST_INSTALL_KEY, this);
        if (TextUtils.equals(Constant.IS_FIRST_INSTALL_VALUE, isFirstInstall)) {
            intent.setClass(this, IndexTabActivity.class);
        } else {
            CommonTool.saveBaikeFoucsIdForNoLogin(Arrays.asList(Constant.DEFAULT_BAIKE_IDS), this);
            CommonTool.setGlobal(Constant.IS_FIRST_INSTALL_XML_NAME, Constant.IS_FIRST_INSTALL_KEY, Constant.IS_FIRST_INSTALL_VALUE, this);
            intent.putExtra(Constant.FROM_WHERE_TO_GUIDE_KEY, Constant.FROM_WHERE_TO_GUIDE_VALUE);
            intent.setClass(this, UserGuide.class);
        }
        startActivity(intent);
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
