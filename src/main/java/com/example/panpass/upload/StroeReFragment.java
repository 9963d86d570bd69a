/*
 * Shows the locally stored codes of kind "2" as a list with box and piece counts, and lets the
 * user delete one, delete all, or upload them all to the server's ReturnGoods endpoint. initView
 * reads the codes from StoreInfoUtil, builds a parallel list of code strings for SaleLisAdapter,
 * and wires the buttons; it runs again on every resume and after each server reply. uploadData
 * posts the codes, saves the colour legend and the per-barcode error marks from the reply in
 * GVariables so the adapter can highlight them, and then shows an error dialog or opens
 * UpLoadSucActivity. The SharedPreferences key "creat_time2" holds the save time shown on screen.
 */
package com.example.panpass.upload;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.panpass.adapter.SaleLisAdapter;
import com.example.panpass.base.BaseFragment;
import com.example.panpass.base.GVariables;
import com.example.panpass.db.model.StoreInfo;
import com.example.panpass.feiheapp.R;
import com.example.panpass.fragmain.UpLoadSucActivity;
import com.example.panpass.util.DialogUtil;
import com.example.panpass.util.StoreInfoUtil;
import com.example.panpass.util.ToastUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class StroeReFragment extends BaseFragment {
    private ListView mListView;
    LinearLayout layout;
    private Button uploadAll;
    private Button deleteAll;
    /**
     * Counts set by setValue from the current list; they are sent to the success screen after an
     * upload.
     */
    private int pic, box;
    private TextView up_in_box;   //箱数
    private SaleLisAdapter adapter;
    private TextView up_in_pice; //盒数
    private TextView up_in_savetimes;// 保存时间
    SharedPreferences sp;
    SharedPreferences.Editor edit;
    List<StoreInfo> list;
    ArrayList<String> strings;
    ProgressDialog dialog;
    String path1;
    JSONObject postData;
    TextView text1;
    TextView text2;
    JSONObject info;
    /**
     * Each entry is a barcode followed directly by its colour value, and it is handed to
     * GVariables as errorlist1 for the adapter.
     */
    ArrayList<String> errorlist = new ArrayList<String>();
    ImageView img1;
    ImageView img2;
    LinearLayout backlayout;
    Dialog mydialog;
    private String errmsgResult;
    String msgResult;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is kept in a field because initView and its handlers look up every view
        // through it.
        layout = (LinearLayout) View.inflate(getActivity(), R.layout.fm_upload_in, null);
        mListView = ((ListView) layout.findViewById(R.id.lv_upload_in_activity));
        initView();//加载数据
        return layout;
    }

    private void initView() {

        //删除按钮
        deleteAll = (Button) layout.findViewById(R.id.in_delete_all);
        // The delete-all dialog opens only when entries of kind "2" exist. The clearing runs from
        // the negative button, and the positive button does nothing.
        deleteAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (StoreInfoUtil.selectStoreInfo("2").size() > 0) {
                    new AlertDialog.Builder(getActivity()).setTitle("确认删除吗?")
                            .setPositiveButton("取消", null)
                            .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    StoreInfoUtil.clearStoreInfo("2");

                                    // A single "." is stored as the save time after clearing. The
                                    // successful upload path stores an empty string instead.
                                    edit.putString("creat_time2", ".");
                                    edit.commit();
                                    //删除后跳转回主界面
                                    Intent intent = new Intent();
                                    intent.setClass(getActivity(), UploadMainActivity.class);
                                    startActivity(intent);
                                    getActivity().finish();
                                }
                            }).show();
                }

            }
        });

        //上传按钮
        uploadAll = (Button) layout.findViewById(R.id.in_upload_all);
        uploadAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uploads only when this screen's list is non-empty. Stored entries of kind "1" or
                // "4" block it, and a notice is shown instead of uploading.
                if (list.size() > 0) {
                    if (StoreInfoUtil.selectStoreInfo("1").size() > 0) {
                        new AlertDialog.Builder(getActivity())
                                .setTitle("提示信息")
                                .setMessage("您可能还有没上传的进货单，因此导致无法上传退货记录。")
                                .setPositiveButton("确定", null).show();
                    } else if (StoreInfoUtil.selectStoreInfo("4").size() > 0) {
                        new AlertDialog.Builder(getActivity())
                                .setTitle("提示信息")
                                .setMessage("您可能还有没上传的盘点单，因此导致无法上传退货记录。")
                                .setPositiveButton("确定", null)
                                .show();
                    } else {
                        // The wait dialog is shown and the button disabled before the request;
                        // onSuccess and onFailure dismiss the dialog again and, on failure paths,
                        // re-enable the button.
                        mydialog = DialogUtil.buidDialog(dialog, "", "正在上传…请稍等");
                        mydialog.show();
                        uploadAll.setClickable(false);
                        try {
                            uploadData();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }


                } else {
                    ToastUtil.showShort(getActivity(), "您尚未添加任何箱码或追溯码");
                }

            }
        });

        //获取箱数，盒数
        list = StoreInfoUtil.selectStoreInfo("2");
        up_in_box = ((TextView) layout.findViewById(R.id.up_in_box));
        up_in_pice = ((TextView) layout.findViewById(R.id.up_in_pice));
        //获取保存时间
        up_in_savetimes = ((TextView) layout.findViewById(R.id.up_in_savatime));
        sp = getActivity().getSharedPreferences("preferences", Context.MODE_PRIVATE);
        edit = sp.edit();

        // A single space is the default when no save time has been stored yet.
        String savetime = sp.getString("creat_time2", " ");
        up_in_savetimes.setText(savetime);
        dialog = new ProgressDialog(getActivity());

        // The strings list is built in the same order as the list, so one adapter position indexes
        // both lists.
        strings = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            strings.add(list.get(i).getCode());
        }
        setValue();
        // The adapter gets the error marks from the last upload reply, which lets rejected codes
        // be highlighted after initView rebuilds the list.
        adapter = new SaleLisAdapter(getActivity(), strings, GVariables.getInstance().getErrorlist1());
        adapter.setClick(new SaleLisAdapter.DiyProductDeleteOnClick() {
            @Override
            public void onDiyClick(View v, int position) {
                // The stored record is deleted first, then the same position is removed from both
                // parallel lists so they stay aligned, and the counts are recomputed.
                list.get(position).delete();
                strings.remove(position);
                list.remove(position);
                setValue();
                adapter.notifyDataSetChanged();
            }
        });


        mListView.setAdapter(adapter);

        img1 = (ImageView) layout.findViewById(R.id.error_back_color1);
        img2 = (ImageView) layout.findViewById(R.id.error_back_color2);
        text1 = (TextView) layout.findViewById(R.id.error_back_text1);
        text2 = (TextView) layout.findViewById(R.id.error_back_text2);
        backlayout = (LinearLayout) layout.findViewById(R.id.error_layout_back);


    }


    //判断 错误 滞销是不是需要写颜色
    private void WriteColor2() {
        // Runs only when the stored colour has more than one character, that is, more than the
        // bare "#" prefix that onSuccess puts in front of a server value.
        if (GVariables.getInstance().getColor6().length() > 1) {
            backlayout.setVisibility(View.VISIBLE);
            // Color.parseColor throws on a string it cannot read, so the two values must be valid
            // colour strings such as "#FF0000".
            img1.setBackgroundColor(Color.parseColor(GVariables.getInstance().getColor6()));
            img2.setBackgroundColor(Color.parseColor(GVariables.getInstance().getColor7()));

            text1.setText(GVariables.getInstance().getDesc6());
            text2.setText(GVariables.getInstance().getDesc7());

        }
    }


    /**
     * Builds the JSON body from the current list and sends it asynchronously. The result is
     * handled only in the callbacks below.
     */
    private void uploadData() throws UnsupportedEncodingException {

        try {
            path1 = GVariables.server() + "/AppWebApi.svc/webapi/ST/ReturnGoods.do";

            JSONObject js = new JSONObject();

            js.put("SessionId", GVariables.getInstance().getSessionId());
            js.put("StoreId", GVariables.getInstance().mStoreId);
            // ReturnType is always "1" here.
            js.put("ReturnType", "1");

            // Data对象数组
            JSONArray goodsCodeArray = new JSONArray();
            // Example: codes A and B give Data = [{"GoodsCode":"A"},{"GoodsCode":"B"}].
            for (int i = 0; list != null && i < list.size(); i++) {
                JSONObject goodsCode = new JSONObject();
                goodsCode.put("GoodsCode", list.get(i).getCode());
                goodsCodeArray.put(goodsCode);
            }

            js.put("Data", goodsCodeArray);

            postData = new JSONObject();
            // The request object is stored as a JSON string inside "parameters", so the body looks
            // like {"parameters":"{\"SessionId\":...}"}.
            postData.put("parameters", js.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestParams params = new RequestParams();
        // postData is null if building the JSON threw above, and then this line throws.
        StringEntity entity = new StringEntity(postData.toString(), "UTF-8");
        entity.setContentEncoding("UTF-8");
        entity.setContentType("application/json");
        params.setBodyEntity(entity);

        // The HttpUtils instance uses a 60-second timeout and no custom user agent.
        HttpUtils http = new HttpUtils(60000, null);

        http.send(HttpRequest.HttpMethod.POST, path1, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                Log.i("DD", "++++++++++++-=========>>" + path1);
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                try {
                    info = new JSONObject(responseInfo.result.toString());

                    // optInt returns 0 when "State" is missing, which goes down the error branch
                    // below.
                    int state = info.optInt("State");
                    // ColorList must hold at least two entries. The first gives colour and
                    // description 6 and the second gives 7, and a shorter array throws into the
                    // catch block.
                    JSONArray colorList = info.getJSONArray("ColorList");
                    GVariables.getInstance().setColor6("#" + colorList.getJSONObject(0).getString("Value").toString());
                    GVariables.getInstance().setColor7("#" + colorList.getJSONObject(1).getString("Value").toString());

                    GVariables.getInstance().setDesc6(colorList.getJSONObject(0).getString("Desc").toString());
                    GVariables.getInstance().setDesc7(colorList.getJSONObject(1).getString("Desc").toString());


                    // 记录错误和滞销的条码及其颜色，供列表显示标记
                    errorlist = new ArrayList<String>();
                    JSONArray errors = info.getJSONArray("ErrorList");
                    for (int i = 0; i < errors.length(); i++) {
                        // Barcode and colour are joined with no separator, for example "123" and
                        // "FF0000" give "123FF0000".
                        errorlist.add(errors.getJSONObject(i).getString("Barcode") + errors.getJSONObject(i).getString("Color"));
                    }
                    GVariables.getInstance().setErrorlist1(errorlist);

                    //刷新界面
                    initView();

                    JSONArray data = info.getJSONArray("Data");

                    //取第一个对象
                    JSONObject object = data.getJSONObject(0);

                    object.optString("ProductCount");
                    String creat_date = object.optString("StockDate");
                    String stockid = object.optString("StockId");

                    errmsgResult = object.optString("ErrorCodeMsg");
                    msgResult = object.optString("Msg");

                    // Any state other than 1 counts as a rejection. The server's Msg is shown both
                    // as a toast and in a dialog.
                    if (state != 1) {
                        ToastUtil.showShort(getActivity(), msgResult);
                        String titleString = "提示";
                        String messageString = msgResult;
                        String confirmString = "确定";
                        if (getActivity() == null) return;// 页面已离开，不再提示
                        new AlertDialog.Builder(getActivity()).setTitle(titleString)
                                .setMessage(messageString)
                                .setCancelable(true)
                                .setPositiveButton(confirmString, new DialogInterface.OnClickListener() {
                                    // Confirming the dialog re-enables upload and redraws the
                                    // colour legend and the list, so the error marks now appear.
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        uploadAll.setClickable(true);
                                        WriteColor2();//重新显示颜色说明
                                        initView();   //刷新界面
                                        adapter.notifyDataSetChanged();

                                    }
                                })
                                .create()
                                .show();
                        uploadAll.setClickable(true);
                        mydialog.dismiss();
                    } else {
                        // On success the local kind "2" records are cleared and the save time is
                        // reset to an empty string before the result screen opens.
                        StoreInfoUtil.clearStoreInfo("2");
                        ToastUtil.showShort(getActivity(), "上传成功");

                        if (getActivity() == null) return;// 页面已离开，不再跳转
                        Intent intent = new Intent(getActivity(), UpLoadSucActivity.class);
                        intent.putExtra("panpass.intent.params4", "2");
                        // The counts are passed as strings, built by appending them to an empty
                        // string.
                        intent.putExtra("box", box + "");
                        intent.putExtra("pic", pic + "");
                        intent.putExtra("creat_date", creat_date);
                        intent.putExtra("stockid", stockid);
                        intent.putExtra("ErrMsg", errmsgResult);
                        intent.putExtra("Msg", msgResult);
                        // This screen finishes after starting the result screen, so back
                        // navigation does not return to it.
                        intent.putExtra("fromwhere", "1");
                        edit.putString("creat_time2", "");
                        edit.commit();
                        startActivity(intent);
                        mydialog.dismiss();
                        getActivity().finish();
                    }
                } catch (Exception e) {
                    // This block is reached by any parse or missing-field error in the reply. The
                    // dialog shows the reply's Msg when the reply was parsed, otherwise an empty
                    // message.
                    e.printStackTrace();
                    ToastUtil.showShort(getActivity(), "上传失败");
                    String titleString = "提示";
                    String messageString = info != null ? info.optString("Msg") : "";
                    String confirmString = "确定";
                    if (getActivity() == null) return;// 页面已离开，不再提示
                    new AlertDialog.Builder(getActivity()).setTitle(titleString)
                            .setMessage(messageString)
                            .setCancelable(true)
                            .setPositiveButton(confirmString, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface arg0, int arg1) {
                                    uploadAll.setClickable(true);
                                    WriteColor2();//重新显示颜色说明
                                    initView();   //刷新界面
                                    adapter.notifyDataSetChanged();

                                }
                            })
                            .create()
                            .show();
                    uploadAll.setClickable(true);
                    mydialog.dismiss();
                    uploadAll.setClickable(true);
                    dialog.dismiss();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Transport failures only show a toast and restore the button. Colours and error
                // marks are left as they were.
                ToastUtil.showShort(getActivity(), "上传失败");
                mydialog.dismiss();
                uploadAll.setClickable(true);
            }

        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // The legend is drawn and the list rebuilt on each resume, so marks stored by an earlier
        // upload reappear.
        WriteColor2();
        initView();
        adapter.notifyDataSetChanged();

    }

    /**
     * Codes exactly 18 characters long count as boxes and all others as pieces. For example, codes
     * of lengths 18, 20 and 18 give box 2 and pic 1.
     */
    private void setValue() {
        box = 0;
        pic = 0;
        for (StoreInfo info : list) {
            String s = info.getCode();
            if (s.length() == 18) {
                box++;
            } else {
                pic++;
            }
        }
        up_in_box.setText("" + box);
        up_in_pice.setText("" + pic);
    }
}
