/*
 * Lists the scanned codes stored locally under store-info category "4", shows how many are box
 * codes and how many are single pieces, and uploads them all as one stock-check order.
 * onCreateView inflates the layout and initView binds the views, loads the records and wires the
 * delete-all, upload-all and per-row delete handlers; onResume repaints the colour legend and
 * rebuilds the list. uploadData posts the codes as JSON, stores the returned legend colours,
 * descriptions and per-barcode error markers in the GVariables singleton, then either shows the
 * server message and lets the user retry or opens StockSureActivity with the result rows. The
 * record list, the code list and the adapter rows must stay index-aligned, and the "creat_time4"
 * preference is emptied whenever the records are dropped or uploaded.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.util.Log;
import com.example.panpass.adapter.SaleLisAdapter;
import com.example.panpass.base.BaseFragment;
import com.example.panpass.base.GVariables;
import com.example.panpass.db.model.StoreInfo;
import com.example.panpass.entity.CheckBean;
import com.example.panpass.feiheapp.R;
import com.example.panpass.stock.StockSureActivity;
import com.example.panpass.util.DialogUtil;
import com.example.panpass.util.StoreInfoUtil;
import com.example.panpass.util.ToastUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class StoreStoFragment extends BaseFragment {
    private ListView mListView;
    /**
     * Records loaded from category "4"; it shares indexes with strings, so one row position
     * removes the same record from both.
     */
    List<StoreInfo> list;
    private SaleLisAdapter adapter;
    /**
     * Codes shown by the adapter and sent to the server as GoodsCode values, in list order.
     */
    ArrayList<String> strings;
    private TextView up_in_box, up_in_pice, up_in_savetimes;

    /**
     * Wait dialog built around the ProgressDialog field; it is shown for the upload and dismissed
     * on every response path.
     */
    Dialog mydialog;
    private ProgressDialog dialog;
    LinearLayout layout;
    String path1;
    /**
     * Last parsed response, kept in a field so the catch block can still read its Msg when parsing
     * fails partway through.
     */
    JSONObject info;
    /**
     * Holds the Msg of the last Data row only, since the parsing loop overwrites it on each row.
     */
    String msgResult;
    private String errmsgResult;
    private int box, pic;
    private Button deleteAll, uploadAll;
    SharedPreferences sp;
    LinearLayout pandianlayout;
    TextView text1, text2, text3;
    ImageView img1, img2, img3;
    private List<CheckBean> listbean;
    /**
     * Each entry joins a Barcode with its Color; the list is handed to GVariables and from there
     * to the adapter.
     */
    ArrayList<String> errorlist = new ArrayList<String>();
    SharedPreferences.Editor edit;
    JSONObject postData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The view is kept in a field because initView and the response handlers look up their
        // children from it.
        layout = (LinearLayout) View.inflate(getActivity(), R.layout.fm_upload_in, null);
        mListView = (ListView) layout.findViewById(R.id.lv_upload_in_activity);
        // Must run after layout is assigned, since every lookup in initView goes through it.
        initView();
        return layout;
    }

    private void initView() {
        img1 = (ImageView) layout.findViewById(R.id.error_pandian_color1);
        img2 = (ImageView) layout.findViewById(R.id.error_pandian_color2);
        img3 = (ImageView) layout.findViewById(R.id.error_pandian_color3);
        text1 = (TextView) layout.findViewById(R.id.error_pandian_text1);
        text2 = (TextView) layout.findViewById(R.id.error_pandian_text2);
        text3 = (TextView) layout.findViewById(R.id.error_pandian_text3);
        pandianlayout = (LinearLayout) layout.findViewById(R.id.error_layout_pandian);
        deleteAll = (Button) layout.findViewById(R.id.in_delete_all);
        deleteAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation only appears when category "4" has records; with none the tap
                // does nothing.
                if (StoreInfoUtil.selectStoreInfo("4").size() > 0) {
                    new AlertDialog.Builder(getActivity()).setTitle("确认删除吗?").setPositiveButton("取消",
                            null).setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            // Clears the stored records and the saved time, then restarts
                            // UploadMainActivity and finishes this one instead of refreshing the
                            // list in place.
                            StoreInfoUtil.clearStoreInfo("4");
                            edit.putString("creat_time4", "");
                            edit.commit();
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), UploadMainActivity.class);
                            startActivity(intent);
                            getActivity().finish();

                        }
                    }).show();
                }

            }

        });
        uploadAll = (Button) layout.findViewById(R.id.in_upload_all);
        uploadAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // list is filled in initView, which always runs before the button can be tapped.
                if (list.size() > 0) {
                    // Upload is refused while category "1" still holds records; the message tells
                    // the user that un-uploaded purchase orders may be blocking the stock-check
                    // upload.
                    if (StoreInfoUtil.selectStoreInfo("1").size() > 0) {
                        new AlertDialog.Builder(getActivity()).setTitle("提示信息").setMessage("您可能还有没上传的进货单，因此导致无法上传盘点单。").setPositiveButton("确定", null).show();
                    } else {
                        mydialog = DialogUtil.buidDialog(dialog, "", "正在上传…请稍等");
                        mydialog.show();
                        // Disabling the button stops a second tap from sending a duplicate
                        // request; it is enabled again on failure or when the error dialog is
                        // confirmed.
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

        // A fresh ProgressDialog is created on every initView call and later passed to
        // DialogUtil.buidDialog at upload time.
        dialog = new ProgressDialog(getActivity());
        // Reloaded from storage on each call, so the list always reflects what is saved rather
        // than earlier in-memory edits.
        list = StoreInfoUtil.selectStoreInfo("4");
        up_in_box = (TextView) layout.findViewById(R.id.up_in_box);
        up_in_pice = (TextView) layout.findViewById(R.id.up_in_pice);
        up_in_savetimes= (TextView) layout.findViewById(R.id.up_in_savatime);
        sp=getActivity().getSharedPreferences("preferences",Context.MODE_PRIVATE);
        edit=sp.edit();
        // Shows a single space when no save time was stored, and an empty label after the key is
        // cleared.
        up_in_savetimes.setText("" + sp.getString("creat_time4"," "));
        strings = new ArrayList<String>();
        // For stored codes A, B and C this yields strings [A, B, C], matching list position for
        // position.
        for (int i = 0; i < list.size(); i++) {
            strings.add(list.get(i).getCode());
            Log.i("SS++++============>", strings.toString());
        }
        setValue();
        // A new adapter replaces the old one on every initView call, so its error markers come
        // from the latest upload response saved in GVariables.
        adapter = new SaleLisAdapter(getActivity(), strings, GVariables.getInstance().getErrorlist4());
        adapter.setClick(new SaleLisAdapter.DiyProductDeleteOnClick() {
            @Override
            public void onDiyClick(View v, int position) {
                // The record is deleted from storage first, then removed at the same index from
                // both lists; deleting position 0 of [A, B] leaves [B] in each, and setValue
                // recounts.
                list.get(position).delete();
                strings.remove(position);
                list.remove(position);
                setValue();
                adapter.notifyDataSetChanged();
            }
        });
        mListView.setAdapter(adapter);


    }

    @Override
    public void onResume() {
        super.onResume();
        // The legend is painted from values saved by the last upload before the list is rebuilt.
        WriteColor();
        // Rebuilding reloads the records from storage and attaches a new adapter with the current
        // error markers.
        initView();
        adapter.notifyDataSetChanged();
    }

    private void WriteColor() {
        // The stored colour is "#" plus the server value, so a length above 1 means a response has
        // been received; until then the legend is left as the layout defines it.
        if (GVariables.getInstance().getColor8().length() > 1) {
            pandianlayout.setVisibility(View.VISIBLE);
            // Color.parseColor throws if the stored string is not a valid colour.
            img1.setBackgroundColor(Color.parseColor(GVariables.getInstance().getColor8()));
            img2.setBackgroundColor(Color.parseColor(GVariables.getInstance().getColor9()));
            img3.setBackgroundColor(Color.parseColor(GVariables.getInstance().getColor10()));
            text1.setText(GVariables.getInstance().getDesc8());
            text2.setText(GVariables.getInstance().getDesc9());
            text3.setText(GVariables.getInstance().getDesc10());
        }
    }

    private void uploadData() throws UnsupportedEncodingException {
        try {
            path1 = GVariables.server() + "/AppWebApi.svc/webapi/ST/CheckStockOrder.do";
            JSONObject js = new JSONObject();
            js.put("SessionId", GVariables.getInstance().getSessionId());
            js.put("StoreId", GVariables.getInstance().mStoreId);
            JSONArray goodsCodeArray = new JSONArray();
            // The null check guards the loop; an empty code list gives an empty Data array.
            for (int i = 0; strings != null && i < strings.size(); i++) {
                JSONObject goodsCode = new JSONObject();
                goodsCode.put("GoodsCode", strings.get(i));
                goodsCodeArray.put(goodsCode);
            }
            js.put("Data", goodsCodeArray);
            postData = new JSONObject();
            // The inner object is stored as a string, so the body is JSON whose "parameters" field
            // itself contains serialized JSON.
            postData.put("parameters", js.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams();
        // This constructor is what can throw UnsupportedEncodingException, which the method
        // declares and the upload click handler catches.
        StringEntity entity = new StringEntity(postData.toString(), "UTF-8");

        entity.setContentEncoding("UTF-8");

        //发送Json格式的数据请求
        entity.setContentType("application/json");

        params.setBodyEntity(entity);
        // Connection timeout is 60000 ms, that is 60 seconds.
        HttpUtils http = new HttpUtils(60000, null);
        http.send(HttpRequest.HttpMethod.POST, path1, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                // the body carries the session id, so only the address is logged
                android.util.Log.i("DD", "++++++++++++-=========>>" + path1);
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("storestofragment-----",responseInfo.result.toString());
                try {
                    info = new JSONObject(responseInfo.result.toString());
                    // optInt gives 0 when State is missing, so a response without it takes the
                    // error branch.
                    int state = info.optInt("State");
                    // ColorList needs at least three entries; fewer makes getJSONObject throw and
                    // the catch block shows the message dialog.
                    JSONArray colorList = info.getJSONArray("ColorList");
                    GVariables.getInstance().setColor8("#" + colorList.getJSONObject(0).getString("Value").toString());
                    GVariables.getInstance().setColor9("#" + colorList.getJSONObject(1).getString("Value").toString());
                    GVariables.getInstance().setColor10("#" + colorList.getJSONObject(2).getString("Value").toString());
                    GVariables.getInstance().setDesc8(colorList.getJSONObject(0).getString("Desc").toString());
                    GVariables.getInstance().setDesc9(colorList.getJSONObject(1).getString("Desc").toString());
                    GVariables.getInstance().setDesc10(colorList.getJSONObject(2).getString("Desc").toString());
                    // A new list replaces the old one, so markers from an earlier upload are
                    // dropped.
                    errorlist = new ArrayList<String>();
                    JSONArray errors = info.getJSONArray("ErrorList");
                    for (int n = 0; n < errors.length(); n++) {
                        // A Barcode of "X" with a Color of "Y" is stored as "XY".
                        errorlist.add(errors.getJSONObject(n).getString("Barcode") + errors.getJSONObject(n).getString("Color"));
                    }
                    GVariables.getInstance().setErrorlist4(errorlist);
                    // Rebuilds the list so the new error markers show before the result branch
                    // runs.
                    initView();
                    JSONArray data = info.getJSONArray("Data");
                    listbean = new ArrayList<CheckBean>();
                    for (int x = 0; x < data.length(); x++) {
                        CheckBean bean = new CheckBean();
                        JSONObject posObject = data.getJSONObject(x);
                        bean.setCheckedQty(posObject.optString("CheckedQty", ""));
                        bean.setDiffCount(posObject.optString("DiffCount", ""));
                        bean.setGoodsName(posObject.optString("GoodsName", ""));
                        bean.setStockQty(posObject.optString("StockQty", ""));
                        listbean.add(bean);
                        // Only the Msg of the final Data row survives; with no Data rows msgResult
                        // keeps its earlier value.
                        msgResult = posObject.optString("Msg");
                    }
                    // Any State other than 1 is treated as a rejected upload.
                    if(state != 1){
                        mydialog.dismiss();
                        // The button stays disabled until the user confirms the dialog, whose
                        // handler re-enables it and refreshes legend and list.
                        uploadAll.setClickable(false);
                        String titlestring = "提示";
                        String messageString = msgResult;
                        String confirmString = "确定";
                        // If the fragment is detached, the wait dialog is already dismissed and
                        // nothing more is shown.
                        if (getActivity() == null) return;// 页面已离开，不再提示
                        new AlertDialog.Builder(getActivity()).setTitle(titlestring)
                                .setMessage(messageString)
                                .setCancelable(true)
                                .setPositiveButton(confirmString,
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                uploadAll.setClickable(true);
                                                WriteColor();
                                                initView();
                                                adapter.notifyDataSetChanged();
                                            }
                                        }).create().show();
                        // Dismisses the ProgressDialog from initView; the wait dialog was
                        // dismissed above.
                        dialog.dismiss();
                        ToastUtil.showShort(getActivity(), msgResult);
                    }else{
                        if (getActivity() == null) return;// 页面已离开，不再跳转
                        Intent intent = new Intent(getActivity(), StockSureActivity.class);
                        // The order id, the result rows and the messages are passed on, so the
                        // next screen needs no further request.
                        intent.putExtra("CheckOrderId", info.optString("CheckOrderId"));
                        intent.putExtra("CheckBean", (Serializable) listbean);
                        intent.putExtra("Msg", msgResult);
                        intent.putExtra("ErrMsg", errmsgResult);
                        intent.putExtra("fromwhere", 1);
                        // Only the saved time is cleared here; the category "4" records remain in
                        // storage.
                        edit.putString("creat_time4","");
                        edit.commit();
                        startActivity(intent);
                        mydialog.dismiss();
                        // The host activity is finished after the next screen starts, so back
                        // navigation does not return to this list.
                        getActivity().finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    String titlestring = "提示";
                    // info is null when the body was not valid JSON, and the dialog then has an
                    // empty message.
                    String messageString = info != null ? info.optString("Msg") : "";
                    String confirmString = "确定";
                    if (getActivity() == null) return;// 页面已离开，不再提示
                    new AlertDialog.Builder(getActivity()).setTitle(titlestring)
                            .setMessage(messageString)
                            .setCancelable(true)
                            .setPositiveButton(confirmString,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            uploadAll.setClickable(true);
                                            WriteColor();
                                            initView();
                                            adapter.notifyDataSetChanged();
                                        }
                                    }).create().show();
                    mydialog.dismiss();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // On a network or HTTP failure no stored data changes, so the button is re-enabled
                // at once for a retry.
                ToastUtil.showShort(getActivity(), "上传失败");
                mydialog.dismiss();
                uploadAll.setClickable(true);
            }
        });
    }

    private void setValue() {
        // Counters are fields, so they are reset and recounted over the whole list on every call;
        // codes of lengths 18, 18 and 20 give box 2 and pic 1.
        box = 0;
        pic = 0;
        for (StoreInfo info : list) {
            String s = info.getCode();
            // 18-character codes are box codes, everything else counts as a single piece
            if (s.length() == 18) {
                box++;
            } else {
                pic++;
            }
        }
        // Concatenating with "" turns the counts into text for setText.
        up_in_box.setText("" + box);
        up_in_pice.setText("" + pic);
    }

}
