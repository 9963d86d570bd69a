/*
 * Base class for the app's fragments, giving them toasts that are skipped once the fragment is
 * detached, a loading dialog that stops MainService on any key, a last-updated label for
 * pull-to-refresh lists, title-bar wiring and a string cache stored through DBHelperManager under
 * the `tag` key. initTitle must run before the tvLeft, tvRight, ivBack and tvTitle fields are
 * read. The cache methods need `tag` set by the subclass first, and updateCache expects the value
 * getCache returned.
 */
package com.example.panpass.base;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.panpass.db.DBHelperManager;
import com.example.panpass.feiheapp.R;
import com.example.panpass.view.LoadingDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

public class BaseFragment extends Fragment implements View.OnClickListener {

    /**
     * Stays null until one of the InitDialog methods has run.
     */
    protected LoadingDialog mLdDialog = null;// 载入对话框，显示等待中
    protected TextView tvLeft;
    protected TextView tvRight;
    protected ImageView ivBack;
    // 缓存的键，为空时不读写缓存
    protected String tag;
    protected TextView tvTitle;

    public void showToast(int id) {
        if (getActivity() == null) return;// 页面已离开，不再提示
        Toast.makeText(getActivity(), id, Toast.LENGTH_SHORT).show();
    }

    public void showToast(String msg) {
        if (getActivity() == null) return;// 页面已离开，不再提示
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    protected void InitDialog(Context context) {
        mLdDialog = new LoadingDialog(context);
        // The listener fires for every key event, not only Back, and returns false so the event is
        // not consumed.
        mLdDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                dialog.cancel();
                MainService.setStop();
                return false;
            }
        });
    }

    /**
     * Unlike the protected overload, this one uses getActivity(), so it needs an attached
     * fragment, and it sets a default message.
     */
    private void InitDialog() {
        mLdDialog = new LoadingDialog(getActivity());
        mLdDialog.setMessage("正在载入...");
        mLdDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                dialog.cancel();
                MainService.setStop();
                return false;
            }
        });
    }

    /**
     * Needs an attached activity; the label shows the current date and time in abbreviated form.
     */
    protected void updateFreshTime(PullToRefreshBase<ListView> refreshView) {
        String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
    }

    /**
     * A null left text or an empty title keeps the back icon, which finishes the activity.
     * Otherwise the icon is hidden and the left text is shown. For example, ("", "店员管理", "",
     * layout) takes the text branch, with empty left text and this fragment as its listener.
     */
    protected void initTitle(String left, String titleText, String rightText, View layout) {
        ivBack = (ImageView) layout.findViewById(R.id.iv_back);
        tvLeft = (TextView) layout.findViewById(R.id.tv_left_text);
        tvRight = (TextView) layout.findViewById(R.id.tv_right_text);
        tvTitle = (TextView) layout.findViewById(R.id.tv_title);

        if (left == null || TextUtils.isEmpty(titleText)) {
            ivBack.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    getActivity().finish();
                }
            });
        } else {

            ivBack.setVisibility(View.GONE);
            tvLeft.setVisibility(View.VISIBLE);
            // The base onClick does nothing, so a tap on the left text has no effect unless a
            // subclass overrides onClick.
            tvLeft.setOnClickListener(this);

            tvLeft.setText(left);
        }
        if (titleText != null) {
            tvTitle.setText(titleText);
        }
        // This overload sets the right text but never gives it a click listener.
        if (rightText != null) {
            tvRight.setText(rightText);
        }
    }

    /**
     * Same layout rules as the shorter overload. A non-null leftLinstener replaces `this` on the
     * left text. rightLinstener is attached only when rightText is non-null.
     */
    protected void initTitle(View.OnClickListener leftLinstener, String left, String titleText, String rightText,
            View.OnClickListener rightLinstener, View layout) {
        ivBack = (ImageView) layout.findViewById(R.id.iv_back);
        tvLeft = (TextView) layout.findViewById(R.id.tv_left_text);
        tvRight = (TextView) layout.findViewById(R.id.tv_right_text);
        tvTitle = (TextView) layout.findViewById(R.id.tv_title);

        if (left == null || TextUtils.isEmpty(titleText)) {
            ivBack.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    getActivity().finish();
                }
            });
        } else {

            ivBack.setVisibility(View.GONE);
            tvLeft.setVisibility(View.VISIBLE);
            tvLeft.setOnClickListener(this);

            tvLeft.setText(left);
            if (leftLinstener != null) {
                tvLeft.setOnClickListener(leftLinstener);
            }
        }
        if (titleText != null) {
            tvTitle.setText(titleText);
        }
        if (rightText != null) {
            tvRight.setText(rightText);
            if (rightLinstener != null) {
                tvRight.setOnClickListener(rightLinstener);
            }
        }
    }

    public void onClick(View v) {
    }

    /**
     * Does nothing and returns false when `tag` is null; each call opens a new DBHelperManager.
     */
    protected boolean insertCache(String value) {
        if (tag == null) {
            return false;
        }
        DBHelperManager dbManager = new DBHelperManager(getActivity());
        dbManager.insertCache(tag, value);
        return true;
    }

    /**
     * Returns "" when `tag` is null, otherwise whatever the database holds under `tag`.
     */
    protected String getCache() {
        if (tag == null) {
            return "";
        }
        DBHelperManager dbManager = new DBHelperManager(getActivity());
        return dbManager.getContent(tag);
    }

    /**
     * An empty or null current cache is taken to mean no row exists yet, so the value is inserted
     * instead of updated.
     */
    protected boolean updateCache(String cache, String value) {
        if (TextUtils.isEmpty(cache)) {
            return insertCache(value);
        }
        if (tag == null) {
            return false;
        }
        DBHelperManager dbManager = new DBHelperManager(getActivity());
        dbManager.upDateCache(tag, value);
        return true;
    }

}
