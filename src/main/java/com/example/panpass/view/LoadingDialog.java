/*
 * Builds a dialog with no title whose content is a horizontal row holding a spinning ProgressBar
 * and a TextView. setMessage changes only that text, and the caller shows the dialog.
 */
package com.example.panpass.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 载入对话框：转圈加一行提示文字，布局在代码里建好。
 */
public class LoadingDialog extends Dialog {

    private final TextView tvMessage;

    public LoadingDialog(Context context) {
        super(context);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 16 dp in pixels, for example 32 px at density 2; it pads around the row and between the
        // spinner and the text.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setGravity(Gravity.CENTER_VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.addView(new ProgressBar(context));
        tvMessage = new TextView(context);
        tvMessage.setPadding(pad, 0, 0, 0);
        root.addView(tvMessage);
        setContentView(root);
    }

    public void setMessage(String message) {
        tvMessage.setText(message);
    }
}
