/*
 * Base for the app's screens: onCreate builds the loading dialog and then calls the subclass's
 * initView, where the subclass sets its layout and may call initTitle. Because the dialog exists
 * before initView runs, showPd and dissmissPd work from initView onward. Each subclass is also the
 * click listener that initTitle attaches to the left title text.
 */
package com.example.panpass.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.panpass.feiheapp.R;
import com.example.panpass.util.ToastUtil;
import com.example.panpass.view.LoadingDialog;

public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {

    protected LoadingDialog mLdDialog = null;// 载入对话框，显示等待中
    protected Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog is created before initView so that a subclass can show it during its own
        // setup.
        mLdDialog = new LoadingDialog(this);
        mLdDialog.setMessage("正在载入...");
        initView();
    }

    protected abstract void initView();

    /**
     * 标题栏：左侧文字或返回箭头、标题、右侧文字
     */
    public void initTitle(String left, String title, String right) {
        ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
        TextView tvLeft = (TextView) findViewById(R.id.tv_left_text);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        TextView tvRight = (TextView) findViewById(R.id.tv_right_text);
        // If the left text or the title is null or empty, the back arrow stays and closes the
        // screen. Only when both are present is the arrow hidden and the left text routed to this
        // activity's onClick. Example: initTitle("", "店员详情", null) keeps the arrow.
        if (TextUtils.isEmpty(left) || TextUtils.isEmpty(title)) {
            ivBack.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    finish();
                }
            });
        } else {
            ivBack.setVisibility(View.GONE);
            tvLeft.setVisibility(View.VISIBLE);
            tvLeft.setText(left);
            tvLeft.setOnClickListener(this);
        }
        // A null title or right text leaves whatever the layout already shows.
        if (title != null) {
            tvTitle.setText(title);
        }
        if (right != null) {
            tvRight.setText(right);
        }
    }

    protected void showToast(String msg) {
        ToastUtil.showShort(this, msg);
    }

    protected void showPd() {
        mLdDialog.show();
    }

    protected void dissmissPd() {
        // isShowing is checked so the method can be called when the dialog was never shown.
        if (mLdDialog != null && mLdDialog.isShowing()) {
            mLdDialog.dismiss();
        }
    }

    protected void hideKeyboard() {
        View focus = getCurrentFocus();
        // With no focused view there is no window token to pass, so the keyboard is left as it is.
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
