/*
 * Home-screen fragment that shows the agency id as its title and routes each of six menu tiles to
 * its own screen, passing mode and title values as intent extras. findView points every tile at
 * this fragment's onClick, which builds the intent for the tapped id; most branches also finish
 * the host activity, so the new screen replaces it. Only the business-query tile keeps the host
 * alive and waits for a result. onActivityResult toasts the returned value for request codes 1 or
 * 2 and calls gotoResult only when that value is present.
 */
package com.example.panpass.fragmain;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.panpass.base.BaseFragment;
import com.example.panpass.base.GVariables;
import com.example.panpass.feiheapp.R;
import com.example.panpass.select.SelectMainActivity;
import com.example.panpass.stock.ShowStockActivity;
import com.example.panpass.upload.UploadMainActivity;

public class FragementMain extends BaseFragment implements View.OnClickListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InitDialog(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the root's layout_ attributes from fm_main are not
        // applied; the fragment framework attaches the returned view itself.
        View v = inflater.inflate(R.layout.fm_main, null);
        findView(v);
        initView();

        //获取账号为标题
        String s = GVariables.getInstance().getAgencyId();
        // Concatenating with "" turns a null agency id into the text "null" instead of passing
        // null to initTitle.
        initTitle("",""+s,"",v);

        return v;
    }


    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    //映射控件
    private void findView(View v) {
        // All six tiles share this fragment as listener and onClick tells them apart by view id,
        // so a new tile needs both a line here and a case there.
        v.findViewById(R.id.mendiantuihuo).setOnClickListener(this);
        v.findViewById(R.id.mendianjinhuo).setOnClickListener(this);
        v.findViewById(R.id.mendianxiaoshou).setOnClickListener(this);
        v.findViewById(R.id.yewuchaxun).setOnClickListener(this);
        v.findViewById(R.id.kucunguanli).setOnClickListener(this);
        v.findViewById(R.id.lixianshangchuan).setOnClickListener(this);

    }

    //点击事件（跳转）
    @Override
    public void onClick(View v) {
        // Extras reuse the shared "panpass.intent.params*" keys: params2 carries the screen title,
        // params4 or params1 a mode value that the target screen interprets.
        switch (v.getId()) {
            case R.id.mendianjinhuo://门店进货
                Intent i = new Intent(getActivity(), StoreInActivity.class);
                i.putExtra("panpass.intent.params4", "1");
                i.putExtra("panpass.intent.params2", "门店进货");
                // Only the purchase path adds JHfromwhere, always 1 from here.
                i.putExtra("JHfromwhere",1);
                startActivity(i);
                // With the host finished, pressing back in the target does not return to this
                // menu.
                getActivity().finish();
                break;

            case R.id.mendiantuihuo://门店退货
                Intent i1 = new Intent(getActivity(), ReturnActivity.class);
                i1.putExtra("panpass.intent.params4", "2");
                i1.putExtra("panpass.intent.params2", "退货");
                startActivity(i1);
                getActivity().finish();
                break;
            case R.id.mendianxiaoshou://门店销售
                Intent i2 = new Intent(getActivity(), SaleActivity.class);
                i2.putExtra("panpass.intent.params1", 1);
                i2.putExtra("panpass.intent.params2", "门店销售");
                startActivity(i2);
                getActivity().finish();
                break;
            case R.id.yewuchaxun://业务查询
                Intent i3 = new Intent(getActivity(), SelectMainActivity.class);
                i3.putExtra("panpass.intent.params1", 2);
                i3.putExtra("panpass.intent.params2", "业务查询");
                // The host stays alive here, so the query screen's result arrives in
                // onActivityResult under request code 1.
                startActivityForResult(i3,1);
                break;
            case R.id.kucunguanli://库存管理
                Intent i4 = new Intent(getActivity(), ShowStockActivity.class);
                startActivity(i4);
                getActivity().finish();
                break;
            case R.id.lixianshangchuan://离线上传
                Intent i5 = new Intent(getActivity(), UploadMainActivity.class);
                i5.putExtra("panpass.intent.params1", 2);
                i5.putExtra("panpass.intent.params2", "离线上传");
                startActivityForResult(i5,1);
                getActivity().finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    //初始化view数据
    protected void initView() {

    }

    //获取数据
    private void getData() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 1 and 2 are both accepted. With RESULT_OK the toast shows "null" when the
        // extra is absent, and gotoResult runs only for a non-null value.
        if (requestCode == 1 || requestCode == 2)
            if (resultCode == Activity.RESULT_OK) {

                //把返回数据显示出来
                showToast("" + data.getStringExtra(
                        "panpass.intent.params1"));
                if(data.getStringExtra("panpass.intent.params1")!=null) {
                    //获取跳转的值，进行跳转
                    gotoResult();
                }

            }
    }

    /**
     * Shows a fixed toast and receives nothing from the returned data.
     */
    private void gotoResult() {
        showToast("跳转到Umeng");
    }

}
