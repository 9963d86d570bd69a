/*
 * Shows the sale records saved on the device for the current user and store as an expandable list,
 * and uploads the checked ones to the server. Order rows become the group headers, keyed by their
 * create time. StoreInfo rows with gurid "3" that share that time become the scanned codes shown
 * as children. getItemNum rebuilds the shared mGroups and mChilds lists from the database,
 * MyAdapter draws them, and the select-all, delete and upload buttons all read the isCheck flag
 * kept in each group map. After an upload, the server's error codes and colour legend are stored
 * in GVariables, so the next initView and WriteColor calls highlight the rejected codes; on full
 * success the uploaded rows are deleted and a result activity is started.
 */
package com.example.panpass.upload;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.example.panpass.base.BaseFragment;
import com.example.panpass.base.GVariables;
import com.example.panpass.db.model.Order;
import com.example.panpass.db.model.ReturnOrder;
import com.example.panpass.db.model.StoreInfo;
import com.example.panpass.entity.UpLoadGoods;
import com.example.panpass.feiheapp.R;
import com.example.panpass.fragmain.UpLoadSalSucActivity;
import com.example.panpass.util.DialogUtil;
import com.example.panpass.util.StoreInfoUtil;
import com.example.panpass.util.ToastUtil;
import com.example.panpass.view.MyExpandableListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class StoreSalFragment extends BaseFragment {

    private MyExpandableListView melv;
    private MyAdapter myAdapter;
    private CheckBox checkAll;
    private Button deleteAll;
    LinearLayout salelayout;
    private Button uploadAll;
    LinearLayout layout;
    SharedPreferences sp;
    /**
     * Running totals of box codes (exactly 18 characters) and other codes. getItemNum recomputes
     * them over all groups, and uploadData recomputes them over the uploaded orders only and
     * passes them to the result screen.
     */
    private int boxsum;
    private int picsum;
    JSONObject info;
    /**
     * While false, getGroupView forces every group it draws to unchecked. A single row click sets
     * it to true, so the choices stored in mGroups survive the next redraw.
     */
    private boolean onCheckedAll;// 点击
    /**
     * While true, getGroupView forces every group it draws to checked. A single row click clears
     * it.
     */
    private boolean isCheckedAll;// 全选

    Dialog mydialog;
    JSONObject postData;
    String path1;
    String msgResult;
    private String errmsgResult;
    // 内存存储组数据
    List<Map<String, String>> mGroups;
    List<Map<String, String>> mGroups2;

    // 内存存储孩子们的数据
    List<List<String>> mChilds;
    List<String> list;
    Map<String, String> item;
    List<String> value;
    private ProgressDialog dialog;
    /**
     * Filled by the upload response handler with alternating lines: an order timestamp, then that
     * order's error message. These lines are shown as the items of the failure dialog.
     */
    private List<String> errmsglist;
    /**
     * Holds one summary string per uploaded order, built from box and piece counts, e.g. "2箱1个"
     * for two 18-character codes and one other code. Response entry i reads element i.
     */
    private List<String> countlist;
    List<String> errorlist;
    /**
     * Holds all Order rows of the current user and store, reloaded on every rebuild of the list.
     */
    List<Order> orders = new ArrayList<>();
    /**
     * Holds the Order rows of the checked groups, captured when upload is clicked and read by
     * uploadData.
     */
    List<Order> orderlist = new ArrayList<>();
    List<StoreInfo> codeList;
    List<StoreInfo> codes = new ArrayList<>();
    /**
     * Holds one result bean per response Data entry, passed to the result activity as a
     * Serializable extra.
     */
    List<UpLoadGoods> listBean;
    ImageView img1;
    ImageView img2;
    ImageView img3;
    TextView text1;
    TextView text2;
    TextView text3;
    private SharedPreferences.Editor editor;
    private TextView up_in_box;
    private TextView up_in_pice;
    private SharedPreferences mySharedPreferences;
    /**
     * Collects the client timestamps of response entries whose State is 1 or 3. On overall
     * success, the local orders and codes with these times are deleted.
     */
    List<String> timelist = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mySharedPreferences= getActivity().getSharedPreferences("shangchuan",
                Activity.MODE_PRIVATE);
        editor = mySharedPreferences.edit();
    }




    //按创建时间查询表
    public List<StoreInfo> getStoreInfobyCreateTime(String s) {
        // Matches on create_time alone, so it returns codes of any gurid, user or store that share
        // the timestamp. getItemNum, uploadData and the child delete button use it to gather the
        // codes of one order.
        return new Select()
                .from(StoreInfo.class)
                .where("create_time = ?",s)
                .execute();
    }

    //清除缓存
    public static void clearStoreInfo(){
        // Deletes every StoreInfo row of the logged-in user (getUserSN) and the current AgencyId,
        // whatever its gurid.
        new Delete().from(StoreInfo.class).where("username = ? and storename = ?",
                GVariables.get_instance().getUserSN(),GVariables.get_instance().AgencyId).execute();
    }

    //清除缓存
    public static void clearStoreInfo(String  gurid){
        // Uses the same user and store scope as above, narrowed to a single gurid value.
        new Delete().from(StoreInfo.class).where("gurid = ? and username = ? and storename = ?",
                gurid,GVariables.get_instance().getUserSN(),GVariables.get_instance().AgencyId).execute();
    }


    /**
     * Collects the Order rows of each group whose isCheck is "1", matching on the group's time.
     * When nothing is checked it returns an empty list, which the upload button turns into a
     * prompt to select items.
     */
    public List<Order> selectOrder(List<Map<String, String>> mGroups){
        List<Order> listRes= new ArrayList<>();
        for (int i = 0; i < mGroups.size(); i++) {
            if ("1".equals(mGroups.get(i).get("isCheck"))) {
                List<Order> res = new Select()
                        .from(Order.class)
                        .where("username = ? and storename = ? and createtime = ?",
                                GVariables.get_instance().getUserSN(), GVariables.get_instance().AgencyId
                                , mGroups.get(i).get("time"))
                        .execute();
                listRes.addAll(res);
            }
        }
        return listRes;
    }


    //清除缓存
    public static void clearStoreInfo(List<Map<String, String>> mGroups){
        // For each checked group, deletes that time's codes with gurid 3 for the current user and
        // store. Unchecked groups are left untouched.
        for (int i = 0; i < mGroups.size(); i++) {
            if ("1".equals(mGroups.get(i).get("isCheck"))) {
                new Delete().from(StoreInfo.class).where("gurid = ? and username = ? and storename = ? and create_time = ?",
                        3, GVariables.get_instance().getUserSN(), GVariables.get_instance().AgencyId, mGroups.get(i).get("time")).execute();
            }
        }
    }

    //按码删除
    public List<StoreInfo> delStoreInfobycode(String code) {
        // Removes every row that has this code and gurid "3", with no user or store filter.
        return new Delete()
                .from(StoreInfo.class)
                .where("code = ? and gurid = ?",code,"3")
                .execute();
    }

    //按码查询
    public List<StoreInfo> getStoreInfobycode(String code) {
        // The child delete handler takes element 0 of this result, so the code must exist with
        // gurid "3" or get(0) throws.
        return new Select()
                .from(StoreInfo.class)
                .where("code = ? and gurid = ?",code,"3")
                .execute();
    }

    //按创建时间删除订单
    public List<ReturnOrder> delOrderbytime(String time) {
        // Removes the Order header of one create time for the current user and store.
        return new Delete()
                .from(Order.class)
                .where("createtime = ? and username = ? and storename = ?",time,
                        GVariables.get_instance().getUserSN(),GVariables.get_instance().AgencyId)
                .execute();
    }


    //清除缓存
    public static void clearOrder(List<Map<String, String>> mGroups){
        // Deletes the Order header of each checked group. The delete dialog pairs it with
        // clearStoreInfo(mGroups), so headers and their codes go together.
        for (int i = 0; i < mGroups.size(); i++) {
            if ("1".equals(mGroups.get(i).get("isCheck"))) {
                new Delete().from(Order.class).where("username = ? and storename = ? and createtime = ?",
                        GVariables.get_instance().getUserSN(), GVariables.get_instance().AgencyId, mGroups.get(i).get("time")).execute();
            }
        }
    }

    /**
     * Deletes Order rows for each given timestamp; an empty list deletes nothing. Called after a
     * successful upload, together with clearStoreInfobyTime.
     */
    public static void clearOrderbyTime(List<String>times){
        for (int i = 0; i < times.size() ; i++) {
            new Delete().from(Order.class).where("username = ? and storename = ? and createtime = ?",
                    GVariables.get_instance().getUserSN(), GVariables.get_instance().AgencyId, times.get(i)).execute();
        }
    }

    /**
     * Deletes the codes for each timestamp within the current user and store, whatever their
     * gurid.
     */
    public static void clearStoreInfobyTime(List<String>times){
        for (int i = 0; i < times.size(); i++) {
            new Delete().from(StoreInfo.class).where("username = ? and storename = ? and create_time = ?",
                    GVariables.get_instance().getUserSN(), GVariables.get_instance().AgencyId, times.get(i)).execute();
        }
    }

    //清除缓存
    public static void clearOrder(){
        // Removes all Order rows of the current user and store.
        new Delete().from(Order.class).where("username = ? and storename = ?",
                GVariables.get_instance().getUserSN(), GVariables.get_instance().AgencyId).execute();
    }





    @Override
    public void onResume() {
        super.onResume();

        // onResume always runs after onCreateView, so layout and the views found by the first
        // initView already exist here. WriteColor relies on those views, and initView then
        // recreates the adapter with the error list currently stored in GVariables.
        orders = new Select()
                .from(Order.class)
                .where("username = ? and storename = ?", GVariables.get_instance().getUserSN(),
                        GVariables.get_instance().AgencyId)
                .execute();
        codes = StoreInfoUtil.selectStoreInfo("3");
        getItemNum();
        WriteColor();
        initView();
        myAdapter.notifyDataSetChanged();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
            // The inflated root is kept in layout. initView and WriteColor find every child view
            // through it, so both require this call to have run first.
            layout = (LinearLayout) View.inflate(getActivity(), R.layout.fragment_sale, null);
        sp = getActivity().getSharedPreferences("preferences", Activity.MODE_PRIVATE);


        melv = (MyExpandableListView) layout.findViewById(R.id.melv);

        initView();

        return layout;
    }

    /**
     * uploadData stores the colour as "#" plus the server's Value, so a length over 1 means a real
     * value arrived. For example, an empty Value gives "#", whose length is 1, and the legend is
     * left as it is. Only the first legend entry is applied here.
     */
    private void WriteColor() {
        if(GVariables.getInstance().getSalecolor1().length()>1){
            salelayout.setVisibility(View.VISIBLE);
            img1.setBackgroundColor(Color.parseColor(GVariables.getInstance().getSalecolor1()));
            text1.setText(GVariables.getInstance().getSaledesc1());
        }


    }

    /**
     * Rebinds all views and click listeners, reloads the groups through getItemNum, and creates a
     * new MyAdapter from GVariables' current error list. It runs from onCreateView, onResume and
     * the upload dialogs, so listeners and the adapter are replaced each time.
     */
    private void initView() {

        img1 = (ImageView) layout.findViewById(R.id.error_sale_color1);
        img2 = (ImageView) layout.findViewById(R.id.error_sale_color2);
        img3 = (ImageView)layout.findViewById(R.id.error_sale_color3);

        text1 = (TextView) layout.findViewById(R.id.error_sale_text1);
        text2 = (TextView) layout.findViewById(R.id.error_sale_text2);
        text3 = (TextView)layout.findViewById(R.id.error_sale_text3);

        salelayout = (LinearLayout)layout.findViewById(R.id.error_layout_sale);

        checkAll = (CheckBox) layout.findViewById(R.id.checked_all);

        checkAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags the same way makes every group take the box's state on the
                // next redraw, and getGroupView writes that state into each group's isCheck.
                if (checkAll.isChecked()) {
                    onCheckedAll = true;
                    isCheckedAll = true;
                    myAdapter.notifyDataSetChanged();
                } else if (!checkAll.isChecked()) {
                    onCheckedAll = false;
                    isCheckedAll = false;
                    myAdapter.notifyDataSetChanged();
                }
            }
        });

        deleteAll = (Button) layout.findViewById(R.id.in_delete_all);
        deleteAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation appears only when gurid "3" codes exist; otherwise the click
                // does nothing.
                if (StoreInfoUtil.selectStoreInfo("3").size()>0) {
                    // The button labelled cancel is the positive button and has no listener. The
                    // deletion runs from the negative button, which is labelled confirm.
                    new AlertDialog.Builder(getActivity())
                            .setTitle("确认删除吗?")
                            .setPositiveButton("取消", null)
                            .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Deletes headers and codes only for checked groups, then
                                    // getItemNum rebuilds the lists. The select-all state is
                                    // reset, so no group shows as checked afterwards.
                                    clearOrder(mGroups);
                                    clearStoreInfo(mGroups);
                                    getItemNum();
                                    checkAll.setChecked(false);
                                    isCheckedAll = false;
                                    onCheckedAll = false;
                                    myAdapter.notifyDataSetChanged();
                                }
                            })
                            .show();

                }
            }
        });

        uploadAll = (Button) layout.findViewById(R.id.in_upload_all);
        uploadAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only checked groups are uploaded, and their Order rows are read fresh from the
                // database.
                orderlist = selectOrder(mGroups);
                if (orderlist.size()>0) {
                    // The upload is refused while any gurid "1" or "4" codes remain. The prompts
                    // say that pending purchase or stock-take records block the sale upload.
                    if (StoreInfoUtil.selectStoreInfo("1").size()>0){
                    new AlertDialog.Builder(getActivity())
                            .setTitle("提示信息")
                            .setMessage("您可能还有没上传的进货单，因此导致无法上传销售记录。")
                            .setPositiveButton("确定", null)
                            .show();
                    } else if (StoreInfoUtil.selectStoreInfo("4").size()>0){
                        new AlertDialog.Builder(getActivity())
                                .setTitle("提示信息")
                                .setMessage("您可能还有没上传的盘点单，因此导致无法上传销售记录。")
                                .setPositiveButton("确定", null)
                                .show();
                    } else {
                        mydialog = DialogUtil.buidDialog(dialog, "", "正在上传…请稍等");
                        mydialog.show();
                        // The button stays unclickable until the HTTP callback runs. Every failure
                        // path turns it back on, while the success path finishes the activity
                        // instead.
                        uploadAll.setClickable(false);
                        try {
                            // The UnsupportedEncodingException can only come from building the
                            // UTF-8 request entity inside uploadData.
                            uploadData();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }

                } else {
                    ToastUtil.showShort(getActivity(), "请选中条目");
                }
            }
        });
        dialog = new ProgressDialog(getActivity());

        getItemNum();

            // The adapter receives the error list stored by the last upload response. Each entry
            // is a barcode followed by six colour hex digits.
            myAdapter = new MyAdapter(GVariables.getInstance().getErrorlist3());
            melv.setAdapter(myAdapter);

    }


    /**
     * Draws mGroups as headers and mChilds as code rows. Both lists are fragment fields that are
     * replaced rather than changed in place on each rebuild, so notifyDataSetChanged must follow
     * every rebuild.
     */
    public class MyAdapter extends BaseExpandableListAdapter {
        /**
         * Holds entries built in onSuccess as Barcode followed by Color. Each entry must be at
         * least six characters long for the split in getChildView.
         */
        private List<String> errorCodes;

        public MyAdapter() {
            super();
        }

        public MyAdapter(List<String> errorCodes) {
            super();
            this.errorCodes = errorCodes;
        }


        //得到组的总个数
        @Override
        public int getGroupCount() {
            return mGroups.size();
        }


        //得到孩子的总个数
        @Override
        public int getChildrenCount(int groupPosition) {
            // mChilds is index-aligned with mGroups: the codes of group i are in mChilds.get(i).
            return mChilds.get(groupPosition).size();
        }


        //得到组的数据
        @Override
        public Object getGroup(int groupPosition) {
            return mGroups.get(groupPosition);
        }


        //得到孩子的数据
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return mChilds.get(groupPosition).get(childPosition);
        }


        //得到组的id
        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions, which matches hasStableIds returning false.
            return groupPosition;
        }


        //得到孩子的id
        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }


        //判断id是否发生改变
        @Override
        public boolean hasStableIds() {
            return false;
        }


        //返回组的视图
        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            final View vi;
            ViewHolder holder;
            if (convertView == null) {
                vi = getActivity().getLayoutInflater().inflate(R.layout.item_sale_count, null, false);
                holder = new ViewHolder();
                holder.iv_next = (ImageView) vi.findViewById(R.id.iv_next);
                holder.up_in_savatime = (TextView) vi.findViewById(R.id.up_in_savatime);
                holder.up_in_box = (TextView) vi.findViewById(R.id.up_in_box);
                holder.up_in_pice = (TextView) vi.findViewById(R.id.up_in_pice);
                holder.cb_del = (CheckBox) vi.findViewById(R.id.cb_del);
                vi.setTag(holder);
            } else {
                vi = convertView;
                holder = (ViewHolder) vi.getTag();
            }
            if (isExpanded) {  //判断分组所处的状态,默认为false
                // An expanded group shows the arrow drawable rotated 90 degrees, built anew on
                // each bind. A collapsed group uses the drawable as it is.
                Bitmap mBitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.next);
                Matrix matrix = new Matrix();
                matrix.postRotate(90);
                Bitmap bMapRotate = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
                holder.iv_next.setImageBitmap(bMapRotate);
            } else {
                holder.iv_next.setImageResource(R.drawable.next);
            }
            // time, box and pic come from getItemNum. box and pic are counts stored as strings.
            holder.up_in_savatime.setText(mGroups.get(groupPosition).get("time"));
            holder.up_in_box.setText(mGroups.get(groupPosition).get("box"));
            holder.up_in_pice.setText(mGroups.get(groupPosition).get("pic"));
            // These two flags override the checked state of every group being drawn and write it
            // back into isCheck, so uploads and deletes see the select-all choice.
            if (onCheckedAll == false) {
                holder.cb_del.setChecked(false);
                mGroups.get(groupPosition).put("isCheck", "0");

                holder.cb_del.toggle();
                notifyDataSetChanged();
            }
            if (isCheckedAll == true) {
                holder.cb_del.setChecked(true);
                mGroups.get(groupPosition).put("isCheck", "1");

                holder.cb_del.toggle();
                notifyDataSetChanged();
            }

            // The displayed state is finally always taken from isCheck: any value other than "0"
            // shows as checked.
            holder.cb_del.setChecked(mGroups.get(groupPosition).get("isCheck").equals("0") ? false : true);
            final ViewHolder finalHolder = holder;
            // A row click keeps that row's choice. Clearing isCheckedAll and setting onCheckedAll
            // stop the overrides above from resetting this group on redraw.
            holder.cb_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCheckedAll = false;
                    onCheckedAll = true;
                    // The CheckBox has already toggled itself when the click is delivered, so
                    // isChecked is the new state, stored as "1" or "0".
                    mGroups.get(groupPosition).put("isCheck", finalHolder.cb_del.isChecked() ? "1" : "0");
                    finalHolder.cb_del.toggle();
                    notifyDataSetChanged();
                }
            });


            return vi;
        }

        class ViewHolder {
            ImageView iv_next;
            TextView up_in_savatime;
            TextView up_in_box;
            TextView up_in_pice;
            CheckBox cb_del;
        }

        public void checkAll() {
            ViewHolder holder = new ViewHolder();
            for (int i = 0; i < mGroups.size(); i++) {

                mGroups.get(i).put("isCheck", "1");

            }
            holder.cb_del.toggle();
            notifyDataSetChanged();
        }

        //返回孩子的视图
        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            final View vi;
            final Holder holder;
            if (convertView == null) {
                vi = getActivity().getLayoutInflater().inflate(R.layout.item_sale_detail_value, null, false);
                holder = new Holder();
                holder.tv_title = (TextView) vi.findViewById(R.id.tv_title);
                holder.tv_value = (TextView) vi.findViewById(R.id.tv_value);
                holder.img_del = (ImageView) vi.findViewById(R.id.img_del);
                holder.item = (RelativeLayout) vi.findViewById(R.id.item);
                // The background is reset to white on every bind, so a recycled row does not keep
                // an earlier row's error colour.
                holder.item.setBackgroundColor(Color.parseColor("#ffffff"));
                vi.setTag(holder);
            } else {
                vi = convertView;
                holder = (Holder) vi.getTag();
                holder.item.setBackgroundColor(Color.parseColor("#ffffff"));
            }

            // A code of exactly 18 characters is titled as a box code and any other length as a
            // trace code. This matches the box and piece counting in getItemNum.
            holder.tv_title.setText(mChilds.get(groupPosition).get(childPosition).length() == 18 ? "箱码:" : "追溯码:");
            holder.tv_value.setText(mChilds.get(groupPosition).get(childPosition));
            // Every error entry is compared with this code, and a match paints the row with that
            // entry's colour; with several matches the last one wins. For example, entry
            // "A1B2C3ff0000" splits into barcode "A1B2C3" and colour "#ff0000".
            for (int i = 0; i < errorCodes.size(); i++) {

                // 错误码的末尾6位是颜色值，其余部分是条码
                String barcode = errorCodes.get(i).substring(0,errorCodes.get(i).length() - 6);
                String color = errorCodes.get(i).substring(errorCodes.get(i).length() - 6, errorCodes.get(i).length());
                    if (barcode.equals(mChilds.get(groupPosition).get(childPosition))) {
                        holder.item.setBackgroundColor(Color.parseColor("#" + color));
                    }
            }

            holder.img_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The code's create time links it to its order. If this is the only code with
                    // that time, the Order header is deleted too, so no empty group stays behind.
                    String createtime = getStoreInfobycode(mChilds.get(groupPosition).get(childPosition)).get(0).getCreate_time();
                    if (getStoreInfobyCreateTime(createtime).size() == 1) {
                        delOrderbytime(createtime);
                    }
                    // The code is then removed and the groups are rebuilt the same way getItemNum
                    // does, but with local variables. Every group's isCheck resets to "0".
                    delStoreInfobycode(mChilds.get(groupPosition).get(childPosition));
                    orders = new Select()
                            .from(Order.class)
                            .where("username = ? and storename = ?", GVariables.get_instance().getUserSN(),
                                    GVariables.get_instance().AgencyId)
                            .execute();
                    codes = StoreInfoUtil.selectStoreInfo("3");
                    mGroups = new ArrayList<>();
                    mChilds = new ArrayList<>();
                    int box1;
                    int pic1;
                    boxsum = 0;
                    picsum = 0;

                    for (int i = 0; i < orders.size(); i++) {
                        box1 = 0;
                        pic1 = 0;
                        final Order entity = orders.get(i);
                        List<String> value = new ArrayList<>();
                        Map<String, String> item = new HashMap<>();
                        item.put("time", entity.getCreatetime());

                        codeList = getStoreInfobyCreateTime(entity.getCreatetime());
                        for (StoreInfo info : codeList) {
                            value.add(info.getCode());

                            if (info.getCode().length() == 18) {
                                box1 = box1 + 1;
                                boxsum = boxsum + 1;
                            } else {
                                pic1 = pic1 + 1;
                                picsum = picsum + 1;
                            }

                        }

                        item.put("box", String.valueOf(box1));
                        item.put("isCheck", "0");
                        item.put("pic", String.valueOf(pic1));
                        mGroups.add(item);
                        mChilds.add(value);
                    }
                    myAdapter.notifyDataSetChanged();
                }
            });


            return vi;
        }

        class Holder {
            TextView tv_title;
            TextView tv_value;
            ImageView img_del;
            RelativeLayout item;
        }

        //判断孩子是否可以被选择
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

    }


    /**
     * Rebuilds mGroups and mChilds from the database. Each Order row becomes one group map with
     * keys time, box, pic and isCheck ("0"), and its codes become one child list at the same
     * index. boxsum and picsum are reset to totals over all groups.
     */
    public void getItemNum() {
        orders = new Select()
                .from(Order.class)
                .where("username = ? and storename = ?", GVariables.get_instance().getUserSN(),
                        GVariables.get_instance().AgencyId)
                .execute();
        codes = StoreInfoUtil.selectStoreInfo("3");
        mGroups = new ArrayList<>();
        mChilds = new ArrayList<>();
        int box1 = 0;
        int pic1 = 0;
        boxsum = 0;
        picsum = 0;
        // For example, an order whose time matches three codes of lengths 18, 18 and 20 gives box
        // "2" and pic "1", and adds 2 and 1 to the totals.
        for (int i = 0; i < orders.size(); i++) {
            box1 = 0;
            pic1 = 0;
            final Order entity = orders.get(i);
            value = new ArrayList<>();
            item = new HashMap<>();
            item.put("time", entity.getCreatetime());

            codeList = getStoreInfobyCreateTime(entity.getCreatetime());
            for (StoreInfo info : codeList) {
                value.add(info.getCode());

                if (info.getCode().length() == 18) {
                    box1 = box1 + 1;
                    boxsum = boxsum + 1;
                } else {
                    pic1 = pic1 + 1;
                    picsum = picsum + 1;
                }

            }

            item.put("box", String.valueOf(box1));
            item.put("isCheck", "0");
            item.put("pic", String.valueOf(pic1));
            mGroups.add(item);
            mChilds.add(value);
        }
    }

    /**
     * Builds one JSON entity per order in orderlist and posts them asynchronously. The callback
     * reads countlist and errmsglist, which are filled here, so both are reset at the start of
     * each upload.
     */
    private void uploadData() throws UnsupportedEncodingException {

        // 2.参数
        try {
            // 服务器路径
            path1 = GVariables.server() + "/AppWebApi.svc/webapi/ST/StockOut2.do";
            //1.拼装
            JSONArray entityList = new JSONArray();
            countlist = new ArrayList<>();
            errmsglist = new ArrayList<>();
            boxsum = 0;
            picsum = 0;
            // countlist grows in the same order as entityList, so response Data entry i is paired
            // with countlist element i.
            for (int i = 0; i < orderlist.size(); i++) {
                int box = 0;
                int pic = 0;
                final Order entity = orderlist.get(i);
                JSONObject js = new JSONObject();
                codeList = getStoreInfobyCreateTime(entity.getCreatetime());

                // ConsumerName and BName both take getName, and Gender is always sent as an empty
                // string.
                js.put("ConsumerName", entity.getName());
                js.put("MobilePhone", entity.getPhone());
                js.put("Gender", "");
                js.put("FamilyRole", entity.getRelationship());
                js.put("BName", entity.getName());
                js.put("ClientTimestamp", entity.getCreatetime());
                js.put("BGender", entity.getBbgender());
                js.put("BBirthDay", entity.getBbir());
                js.put("DueDate", entity.getEdd());
                JSONArray goodsCodeArray = new JSONArray();
                for (int j = 0; codeList != null && j < codeList.size(); j++) {
                    JSONObject goodsCode = new JSONObject();
                    goodsCode.put("GoodsCode", codeList.get(j).getCode());
                    goodsCodeArray.put(goodsCode);
                    // Counting follows getItemNum: exactly 18 characters counts as a box and
                    // anything else as a piece. boxsum and picsum become totals for the uploaded
                    // orders only.
                    if (codeList.get(j).getCode().length() == 18) {
                        box = box + 1;
                    } else {
                        pic = pic + 1;
                    }
                }
                countlist.add(box + "箱" + pic + "个");
                boxsum = boxsum + box;
                picsum = picsum + pic;
                js.put("Data", goodsCodeArray);
                entityList.put(js);
            }

            //保存参数
            postData = new JSONObject();
            JSONObject pra = new JSONObject();
            JSONObject pra2 = new JSONObject();

            pra.put("SessionId", GVariables.getInstance().getSessionId());
            pra.put("StoreId", GVariables.getInstance().mStoreId);
            pra.put("OutClass", "1");
            pra.put("List", entityList);

            // The parameters object is stored as a JSON string under the "parameters" key, not as
            // a nested object.
            postData.put("parameters", pra.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams();
        // postData is sent as UTF-8 JSON. This constructor is the call that declares
        // UnsupportedEncodingException.
        StringEntity entity = new StringEntity(postData.toString(), "UTF-8");
        entity.setContentEncoding("UTF-8");
        entity.setContentType("application/json");
        params.setBodyEntity(entity);
        // 上传的方法
        HttpUtils http = new HttpUtils(60 * 1000,null);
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
                Log.i("DD", "++++++++++++-=========>>" + responseInfo.result);

                try {
                    // A body that is not JSON, a missing ColorList, ErrorList or Data key, or an
                    // empty ColorList throws here and falls through to the catch dialog.
                    info = new JSONObject(responseInfo.result.toString());
                    int state = info.optInt("State");

                    JSONArray colorList =info.getJSONArray("ColorList");
                    String color1 = "#"+colorList.getJSONObject(0).getString("Value").toString();
                    String desc1 = colorList.getJSONObject(0).getString("Desc").toString();

                    GVariables.getInstance().setSalecolor1(color1);
                    GVariables.getInstance().setSaledesc1(desc1);

                    errorlist = new ArrayList<>();
                    JSONArray errors =info.getJSONArray("ErrorList");

                    for(int i=0;i<errors.length();i++){
                        // Each stored entry is Barcode followed by Color, the form that MyAdapter
                        // splits at the last six characters.
                        errorlist.add(errors.getJSONObject(i).getString("Barcode")+errors.getJSONObject(i).getString("Color"));
                    }
                    GVariables.getInstance().setErrorlist3(errorlist);

                    JSONArray data = info.getJSONArray("Data");
                    listBean = new ArrayList<>();
                    // Each Data entry becomes one result bean. msgResult keeps the Msg of the last
                    // entry, which is what the toast and the result screen show.
                    for(int i = 0 ; i<data.length(); i++) {
                        mGroups2 = new ArrayList<>();
                        UpLoadGoods bean = new UpLoadGoods();
                        JSONObject goods = data.getJSONObject(i);
                        msgResult = goods.optString("Msg");
                        bean.setGoodsName(goods.optString("Msg"));
                        // countlist.get(i) pairs entries by position with the orders sent. More
                        // Data entries than orders throws and ends in the catch dialog.
                        bean.setCount(countlist.get(i));
                        bean.setHasErrorCode(goods.optBoolean("HasErrorCode"));
                        bean.setDate(goods.optString("StockDate"));
                        bean.setErrMsg(goods.optString("ErrorCodeMsg"));
                        bean.setExchangeId(goods.optString("StockId"));
                        bean.setExchangeName(GVariables.getInstance().getUserSN());
                        bean.setStoreName(GVariables.getInstance().getAgencyId());
                        listBean.add(bean);
                        if(goods.optInt("State") == 1 ||goods.optInt("State") == 3) {
                            timelist.add(goods.optString("ClientTimestamp"));
                        }
                        errmsglist.add("订单时间：" + goods.optString("ClientTimestamp"));
                        errmsglist.add(goods.optString("ErrorCodeMsg"));
                    }
                    // Any overall State other than 1 is handled as a failure: the dialog lists
                    // timestamps and error messages, local data is kept, and the button is turned
                    // back on.
                    if (state != 1) {
                        final String[] arr = errmsglist.toArray(new String[errmsglist.size()]);
                        ToastUtil.showShort(getActivity(), msgResult);
                        String titleString = "提示";
                        String messageString = msgResult;
                        String confirmString = "确定";
                        if (getActivity() == null) return;// 页面已离开，不再提示
                        new AlertDialog.Builder(getActivity()).setTitle(titleString)
                                .setItems(arr, null)
                                .setPositiveButton(confirmString,new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,int which) {
                                        uploadAll.setClickable(true);
                                        WriteColor();
                                        // Closing the dialog re-runs WriteColor and initView, so
                                        // the new legend and the highlights from the stored error
                                        // list appear.
                                        initView();
                                        myAdapter.notifyDataSetChanged();
                                    }
                                }).create().show();
                        mydialog.dismiss();
                        uploadAll.setClickable(true);
                    } else {
                        //清除
                        ToastUtil.showShort(getActivity(), "上传成功");
                        // On success, only the orders whose entry State was 1 or 3 are removed
                        // locally, together with their codes. The totals, message and beans then
                        // go to the result screen.
                        clearOrderbyTime(timelist);
                        clearStoreInfobyTime(timelist);
                        Log.e("SS=============",timelist.toString());
                        if (getActivity() == null) return;// 页面已离开，不再跳转
                        Intent intent = new Intent(getActivity(),UpLoadSalSucActivity.class);
                        intent.putExtra("panpass.intent.params4","3");
                        intent.putExtra("box",boxsum+"");
                        intent.putExtra("pic",picsum+"");
                        intent.putExtra("Msg",msgResult);
                        intent.putExtra("fromwhere","1");
                        // listBean is created as an ArrayList, so the cast to Serializable holds.
                        intent.putExtra("CheckBean", (Serializable) listBean);
                        startActivity(intent);
                        mydialog.dismiss();
                        // The host activity is closed after the result screen starts, so this list
                        // is not shown again.
                        getActivity().finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mydialog.dismiss();
                    String titleString = "提示";
                    // info is still null when the body was not valid JSON, so the message falls
                    // back to an empty string.
                    String messageString = info != null ? info.optString("Msg") : "";
                    String confirmString = "确定";
                    if (getActivity() == null) return;// 页面已离开，不再提示
                    new AlertDialog.Builder(getActivity()).setTitle(titleString)
                            .setMessage(messageString)
                            .setCancelable(true)
                            .setPositiveButton(confirmString,new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,int which) {
                                    uploadAll.setClickable(true);
                                    WriteColor();
                                    initView();
                                    myAdapter.notifyDataSetChanged();
                                }
                            }).create().show();
                    uploadAll.setClickable(true);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A network or HTTP failure keeps all local data and turns the upload button back
                // on.
                ToastUtil.showShort(getActivity(), "上传失败");
                mydialog.dismiss();
                uploadAll.setClickable(true);
            }
        });
    }
}
