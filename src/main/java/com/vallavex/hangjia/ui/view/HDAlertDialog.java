/*
 * Popup window whose content is the inflated popup_warning_window, sized to wrap its content and
 * dismissed by touches outside it; show centers it in the anchor view's window.
 */
package com.vallavex.hangjia.ui.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.welnetro.hangjia.R;

/**
 * Confirmation popup (popup_warning_window: txt_waring_info, btn_ok, btn_cancel) shown in the
 * middle of the screen. The caller fills in the text and the buttons through getRootView.
 */
public class HDAlertDialog extends PopupWindow {

    public HDAlertDialog(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_warning_window, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
    }

    public void show(View anchor) {
        // A dismiss listener may have turned these off when the popup last closed.
        setTouchable(true);
        setFocusable(true);
        // The anchor only supplies the window; Gravity.CENTER with zero offsets centers the popup
        // in that window.
        showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    public View getRootView() {
        return getContentView();
    }
}
