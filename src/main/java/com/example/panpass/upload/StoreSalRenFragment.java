/*
 * Lists the saved return orders for the signed-in user and agency as an expandable list, with one
 * group per order creation time and that time's scanned codes as children, and lets the user
 * delete or upload the checked groups. getItemNum rebuilds the parallel mGroups and mChilds lists
 * from the ReturnOrder and StoreInfo tables, and MyAdapter renders them, keeping each group's
 * selection in its "isCheck" entry. The upload button refuses to send while StoreInfo rows with
 * gurid 1, 4 or 3 remain. Otherwise uploadData posts the checked groups' codes as JSON, and the
 * callback either clears those rows and opens the success screen or stores per-barcode error
 * colors in GVariables for redisplay. initView must run after onCreateView has set layout, since
 * every view lookup goes through it.
 */
package com.example.panpass.upload;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import com.example.panpass.db.model.ReturnOrder;
import com.example.panpass.db.model.StoreInfo;
import com.example.panpass.entity.UpLoadGoods;
import com.example.panpass.feiheapp.R;
import com.example.panpass.fragmain.UpLoadSucActivity;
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

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class StoreSalRenFragment extends BaseFragment {

	/**
	 * Replaced by every initView call, so code that refreshes the list after initView uses this
	 * field.
	 */
	private MyAdapter myAdapter;
	private Button uploadAll;
	private Button deleteAll;
	private CheckBox checkAll;
	private TextView up_in_box;
	private TextView up_in_pice;
	/**
	 * All ReturnOrder rows for the current user and agency, reloaded by getItemNum and by child
	 * deletion.
	 */
	List<ReturnOrder> orders =new ArrayList<ReturnOrder>();
	List<StoreInfo> codes = new ArrayList<StoreInfo>();
	List<StoreInfo> codeList;
	 /**
	  * Parallel to mGroups: entry n holds the codes of group n. Both lists are replaced, never
	  * edited, on every rebuild.
	  */
	 List<List<String>> mChilds;
	 /**
	  * One map per ReturnOrder with keys time, box, pic and isCheck. isCheck is "1" or "0" and is
	  * the only place row selection is kept, so every rebuild clears all selections.
	  */
	 List<Map<String,String>> mGroups ; 
	 List<ReturnOrder> reorderlist = new ArrayList<ReturnOrder>();
	 List<UpLoadGoods> listBean;
	private MyExpandableListView melv;
	/**
	 * While false, every group bind forces isCheck to "0". It becomes true when check-all is
	 * ticked or any row checkbox is clicked.
	 */
	private boolean onCheckedAll;
	/**
	 * While true, every group bind forces isCheck to "1". A row click clears it so that individual
	 * choices stick.
	 */
	private boolean isCheckedAll;
	private ProgressDialog dialog;
	/**
	 * Totals of 18-character codes (boxes) and other codes (pieces). getItemNum counts all groups,
	 * and uploadData recounts only the selected ones before they go into the success intent.
	 */
	private int boxsum;
	private int picsum;
	
	 SharedPreferences.Editor editor;
	 SharedPreferences mySharedPreferences;
	 SharedPreferences sp;
	 
	 LinearLayout layout;
	 String path1;
	 JSONObject postData,info;
	 Dialog mydialog;
	 ImageView img1,img2;
	 TextView text1,text2;
	 LinearLayout backlayout;
	 /**
	  * Each entry is a server barcode with its 6-character color appended, as built in onSuccess.
	  */
	 List<String> errorlist = new ArrayList<String>();
	 String msgResult,errmsgResult;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	/**
	 * Shows the two-color legend only after a response has stored colors. Stored colors are "#"
	 * plus the server value, so a length above 1 means a value came back. The views used here are
	 * looked up by initView, which must have run first.
	 */
	private void WriteColor2() {
		if(GVariables.getInstance().getColor11().length() > 1){
			backlayout.setVisibility(View.VISIBLE);
			img1.setBackgroundColor(Color.parseColor(GVariables.getInstance().getColor11()));
			img2.setBackgroundColor(Color.parseColor(GVariables.getInstance().getColor12()));
			text1.setText(GVariables.getInstance().getDesc11());
			text2.setText(GVariables.getInstance().getDesc12());
			}
	}
	
	/**
	 * Matches on create_time alone, across every gurid and user, so counts taken from it include
	 * other kinds of rows that share the same time.
	 */
	public List<StoreInfo> getStoreInfobyCreateTime(String createTime) {
		return new Select()
		.from(StoreInfo.class)
	   .where("create_time = ?", createTime)
	   .execute();
	}
	/**
	 * Removes every gurid "5" row carrying this code, whatever its create time or owner.
	 */
	public List<StoreInfo> delStoreInfobycode(String code) {
		return new Delete()
		.from(StoreInfo.class)
	   .where("code = ? and gurid = ?", code,"5")
	   .execute();
	}
	/**
	 * Scoped to the signed-in user and the current agency, so another user's order with the same
	 * time is kept.
	 */
	public List<ReturnOrder> delReturnOrderbytime(String createtime) {
		return new Delete()
		.from(ReturnOrder.class)
	   .where("createtime = ? and username = ? and storename = ?", createtime,GVariables.get_instance().getUserSN(),GVariables.get_instance().AgencyId)
	   .execute();
	}
	public List<StoreInfo> getStoreInfobycode(String code) {
		return new Select()
		.from(StoreInfo.class)
	   .where("code = ? and gurid = ?", code,"5")
	   .execute();
	}
		/**
	 * 清空数据库
	 */
	public static void clearStoreInfo(){
		
		// Removes this user's and agency's rows of every gurid.
		new Delete().from(StoreInfo.class).where("username = ? and storename = ?",GVariables.get_instance().getUserSN(),GVariables.get_instance().AgencyId).execute();
	}
	
	/**
	 * 清空数据库
	 */
	public static void clearCode(){
		
		// Has no where clause, so it empties StoreInfo for all users, agencies and gurid values.
		new Delete().from(StoreInfo.class).execute();
	}
	
	/**
	 * 清空数据库
	 */
	public static void clearStoreInfo(String gurid){
		
		// Same user and agency scope as above, narrowed to one gurid.
		new Delete().from(StoreInfo.class).where("gurid = ? and username = ? and storename = ?",gurid,GVariables.get_instance().getUserSN(),GVariables.get_instance().AgencyId).execute();
	}
	/**
	 * 清空数据库
	 */
	public static void clearStoreInfo(List<Map<String,String>> mGroups){
		
		// Deletes gurid 5 rows only for groups whose isCheck is "1". The times come from mGroups,
		// so call this before getItemNum rebuilds it, because a rebuild resets every isCheck to
		// "0".
		for(int i = 0; i < mGroups.size();i++){
			
			if("1".equals(mGroups.get(i).get("isCheck"))){
				new Delete().from(StoreInfo.class).where("gurid = ? and username = ? and storename = ? and create_time = ?",5,GVariables.get_instance().getUserSN(),GVariables.get_instance().AgencyId,mGroups.get(i).get("time")).execute();
			}
		}
	}
	public List<StoreInfo> selectStoreInfo(List<Map<String,String>> mGroups){
		List<StoreInfo> listRes = new ArrayList<StoreInfo>();
		for(int i = 0; i < mGroups.size();i++){
			
			if("1".equals(mGroups.get(i).get("isCheck"))){
				 // Same selection pattern as clearStoreInfo(mGroups), but it reads gurid 3 rows
				 // and concatenates them in group order.
				 List<StoreInfo> res = new Select().from(StoreInfo.class).where("gurid = ? and username = ? and storename = ? and create_time = ?",3,GVariables.get_instance().getUserSN(),GVariables.get_instance().AgencyId,mGroups.get(i).get("time")).execute();
				 listRes.addAll(res);
			}
		}
		return listRes;
	}
	/**
	 * Returns the ReturnOrder rows of every checked group. The upload button treats an empty
	 * result as nothing selected.
	 */
	public List<ReturnOrder> selectReturnOrder(List<Map<String,String>> mGroups){
		List<ReturnOrder> listRes = new ArrayList<ReturnOrder>();
		for(int i = 0; i < mGroups.size();i++){
			
			if("1".equals(mGroups.get(i).get("isCheck"))){
				 List<ReturnOrder> res = new Select().from(ReturnOrder.class).where("username = ? and storename = ? and createtime = ?",GVariables.get_instance().getUserSN(),GVariables.get_instance().AgencyId,mGroups.get(i).get("time")).execute();
				 listRes.addAll(res);
			}
		}
		return listRes;
	}
	/**
	 * 清空数据库
	 */
	public static void clearOrder(List<Map<String,String>> mGroups){
		
		for(int i = 0; i < mGroups.size();i++){
			
			if("1".equals(mGroups.get(i).get("isCheck"))){
				// Removes the order rows for each checked time, leaving unchecked groups and other
				// users' orders in place.
				new Delete().from(ReturnOrder.class).where("username = ? and storename = ? and createtime = ?",GVariables.get_instance().getUserSN(),GVariables.get_instance().AgencyId,mGroups.get(i).get("time")).execute();
			}
		}
	}
	
	/**
	 * 清空数据库
	 */
	public static void clearOrder(){
		
		// Removes every order of this user and agency, whatever is checked.
		new Delete().from(ReturnOrder.class).where("username = ? and storename = ?",GVariables.get_instance().getUserSN(),GVariables.get_instance().AgencyId).execute();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilds the groups, the legend and a fresh adapter that picks up the latest GVariables
		// error list. initView calls getItemNum again, so the tables are read twice per resume.
		getItemNum();
		WriteColor2();
		initView();
		myAdapter.notifyDataSetChanged();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// Every later findViewById goes through layout, so it must be assigned before initView
		// runs.
		layout = (LinearLayout) View.inflate(getActivity(), R.layout.fragment_sale, null);
		sp = getActivity().getSharedPreferences("preferences", Context.MODE_PRIVATE);
		 melv = (MyExpandableListView) layout.findViewById(R.id.melv);
		 // Builds the adapter here so the list has data before onResume runs.
		 initView();
		return layout;
	}
	
	private void initView() {
		img1 = (ImageView) layout.findViewById(R.id.error_back_color1);
		text1 = (TextView) layout.findViewById(R.id.error_back_text1);
		img2 = (ImageView) layout.findViewById(R.id.error_back_color2);
		text2 = (TextView) layout.findViewById(R.id.error_back_text2);
		backlayout = (LinearLayout) layout.findViewById(R.id.error_layout_back);

		checkAll = (CheckBox) layout.findViewById(R.id.checked_all);
		// Both flags follow the box. Ticked forces every group to "1" on its next bind, and
		// unticked forces every group to "0". The refresh is what triggers those binds.
		checkAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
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
				// The cancel label sits on the positive button, which has no action. The confirm
				// label sits on the negative button, which performs the delete.
				new AlertDialog.Builder(getActivity())
			       .setTitle("确认删除吗?")
			       .setPositiveButton("取消", null)
			       .setNegativeButton("确定", new DialogInterface.OnClickListener() {
			      public void onClick(DialogInterface dialog, int which) {
			  			// Both deletes run before getItemNum, because they read the checked times
			  			// from the current mGroups, which the rebuild then resets.
			  			clearOrder(mGroups);
			  			clearStoreInfo(mGroups);
			  			getItemNum();
			  			// Clearing both flags leaves the next binds forcing every group to "0",
			  			// matching the untouched check-all box.
			  			checkAll.setChecked(false);
			  			isCheckedAll = false;
				 		onCheckedAll = false;
			  			myAdapter.notifyDataSetChanged();
			 	  }
			  })
			  .show();
		
			}
		});
		
		uploadAll = (Button) layout.findViewById(R.id.in_upload_all);
		uploadAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
	             // Selection is resolved through the database. No checked group gives an empty
	             // list and the toast below.
	             reorderlist = selectReturnOrder(mGroups);
				if(reorderlist.size() > 0){
				 // Upload is held back while StoreInfo rows of gurid 1, then 4, then 3 exist. The
				 // first non-empty kind shows a message saying that unsent purchase, stocktaking
				 // or sales records block this upload, and nothing is sent.
				 List<StoreInfo> codeList = StoreInfoUtil.selectStoreInfo("1");
				 if(codeList.size() > 0){
					 new AlertDialog.Builder(getActivity())
				       .setTitle("提示信息").setMessage("您可能还有没上传的进货单，因此导致无法上传消费者退货记录。")
				       .setPositiveButton("确定", null)
				      .show();
				 }else{
					  codeList = StoreInfoUtil.selectStoreInfo("4");
					 if(codeList.size() > 0){
						 new AlertDialog.Builder(getActivity())
					       .setTitle("提示信息").setMessage("您可能还有没上传的盘点单，因此导致无法上传消费者退货记录。")
					       .setPositiveButton("确定", null)
					      .show();
					 }else{
						  codeList = StoreInfoUtil.selectStoreInfo("3");
						 if(codeList.size() > 0){
							 new AlertDialog.Builder(getActivity())
						       .setTitle("提示信息").setMessage("您可能还有没上传的销售单，因此导致无法上传消费者退货记录。")
						       .setPositiveButton("确定", null)
						      .show();
						 }else{
							 // mydialog is dismissed in every callback branch. The button becomes
							 // clickable again only in onFailure or after the user confirms an
							 // error alert; on success it stays disabled because the activity
							 // finishes.
							 mydialog = DialogUtil.buidDialog(dialog, "",
										"正在上传…请稍等");
								mydialog.show();
							uploadAll.setClickable(false);
							try {
								uploadData();
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						 }
					 }
				 }
				}else{
					ToastUtil.showShort(getActivity(), "请选中条目");
				}
			}
		});
		dialog = new ProgressDialog(getActivity());
		getItemNum();
		
		// The adapter captures the error list as it is at this moment. Later responses reach the
		// rows only when initView runs again.
		myAdapter = new MyAdapter(GVariables.getInstance().getErrorlist5());
		melv.setAdapter(myAdapter);

	}
	
	public void getItemNum(){
		orders = new Select().from(ReturnOrder.class).where("username = ? and storename = ?",GVariables.get_instance().getUserSN(),GVariables.get_instance().AgencyId).execute();
		 codes = StoreInfoUtil.selectStoreInfo("5");

		 		// The new lists replace the old ones, so the adapter reads them through the fields
		 		// and every selection is dropped.
		 		mGroups = new ArrayList<Map<String,String>>(); 
		 		mChilds = new ArrayList<List<String>>();
				boxsum = 0;
				picsum = 0;
    	  // Example: an order whose time matches codes of lengths 18, 18 and 20 yields box "2" and
    	  // pic "1", and adds 2 to boxsum and 1 to picsum.
    	  for (int n = 0; n < orders.size(); n++) {
    		  int box = 0;
    		  int pic = 0;
    		  ReturnOrder entity = orders.get(n);
    		  List<String> value = new ArrayList<String>();
    		  Map<String, String> item = new HashMap<String, String>();

    		  item.put("time", entity.getCreatetime());
     			  // Codes are tied to their order purely by equal create time.
     			  codeList = getStoreInfobyCreateTime(entity.getCreatetime());
     			  
     			  for(StoreInfo info:codeList){
     				  
     				value.add(info.getCode());
     				 if(info.getCode().length() == 18){
     					box++;
     					boxsum++;
     				}else{
     					pic++;
						picsum++;
     				}
     			  }
     			 item.put("box", String.valueOf(box));
	    		 // Every rebuilt group starts unselected.
	    		 item.put("isCheck", "0");
	    		 item.put("pic", String.valueOf(pic));
	    		 mGroups.add(item);
	    		 mChilds.add(value);
    	  }
     	  
     	  }
	
				/**
				 * 上传数据
				 * 
				 * @throws UnsupportedEncodingException
				 */
				private void uploadData() throws UnsupportedEncodingException {
					// 请求网络
					{
						
						try {
							
							path1 = GVariables.server() + "/AppWebApi.svc/webapi/ST/StockAddForSaleReturn.do";
							
							// Builds {SessionId, StoreId, AddClass "2",
							// List:[{Data:[{GoodsCode:code},...]},...]}, with one List entry per
							// selected order, in reorderlist order.
							JSONObject js = new JSONObject();
							js.put("SessionId", GVariables.getInstance().getSessionId());
							js.put("StoreId", GVariables.getInstance().mStoreId);
							js.put("AddClass", "2");
							JSONArray joa = new JSONArray();
							// The counts restart so that the success screen reports only what this
							// request carries.
							boxsum = 0;
							picsum = 0;
							for (int n = 0; n < reorderlist.size(); n++) {
									ReturnOrder entity = reorderlist.get(n);
								 codeList = getStoreInfobyCreateTime(entity.getCreatetime());
					
								JSONObject job = new JSONObject();
								JSONArray goodsCodeArray = new JSONArray();
								JSONObject goodsCode = null;
					
								// The null check lets an order with no codes still contribute an
								// empty Data array.
								for (int i = 0; codeList != null && i < codeList.size(); i++) {
									goodsCode = new JSONObject();
									goodsCode.put("GoodsCode",
											codeList.get(i).getCode());
									goodsCodeArray.put(goodsCode);
									if (codeList.get(i).getCode().length() == 18) {
										boxsum++;
									} else {
										picsum++;
									}
								}
								
								job.put("Data", goodsCodeArray);
					
								joa.put(job);
							}
							js.put("List", joa);
							
							postData = new JSONObject();
							// The whole payload is sent as a JSON string inside the "parameters"
							// field, not as a nested object.
							postData.put("parameters", js.toString());
					
						} catch (Exception e) {
							e.printStackTrace();
						}
					
					}
					
					RequestParams params = new RequestParams();
				StringEntity se = new StringEntity(postData.toString(),"UTF-8");  //解决中文乱码问题    
				se.setContentEncoding("UTF-8");
				se.setContentType("application/json");
				params.setBodyEntity(se);
								
				// 1000*60 = 60,000 ms is passed as the timeout. The null fills the user-agent
				// argument.
				HttpUtils http = new HttpUtils(1000*60, null);
			
				http.send(HttpRequest.HttpMethod.POST,
				path1, params, new RequestCallBack<String>() {
				
							//请求等待
							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {
							}
							//开始请求
							@Override
							public void onStart() {
								// 请求体含会话标识，不写入日志
								Log.i("DD", "++++++++++++-=========>>"+path1);
							}
				
							//请求成功
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								Log.i("DD", "++++++++++++-=========>>"+responseInfo.result);
								String result = responseInfo.result.toString();
								
								try {
									// A missing key or a short array below makes a JSON call
									// throw, and control goes to the catch branch without the
									// state check. ColorList needs two entries and Data needs at
									// least one.
									info = new JSONObject(result);
									 // optInt gives 0 when State is absent, which falls into the
									 // non-success branch.
									 int state = info.optInt("State");
									 JSONArray colorList = info.getJSONArray("ColorList");
									 GVariables.getInstance().setColor11("#"+colorList.getJSONObject(0).getString("Value").toString());
									 GVariables.getInstance().setColor12("#"+colorList.getJSONObject(1).getString("Value").toString());
									 GVariables.getInstance().setDesc11(colorList.getJSONObject(0).getString("Desc").toString());
									 GVariables.getInstance().setDesc12(colorList.getJSONObject(1).getString("Desc").toString());
										
										// The error list is replaced and stored even when State is
										// 1.
										errorlist = new ArrayList<String>();
										JSONArray errors = info.getJSONArray("ErrorList");
										for(int n=0;n<errors.length();n++){
											// Each entry is Barcode immediately followed by Color.
											// getChildView splits it again by taking the last 6
											// characters as the color.
											errorlist.add(errors.getJSONObject(n).getString("Barcode")+errors.getJSONObject(n).getString("Color"));
												
										}
										GVariables.getInstance().setErrorlist5(errorlist);
										
									 JSONArray data = info.getJSONArray("Data");
	
										 JSONObject object = data.getJSONObject(0);
										 String ProductCount = object.optString("ProductCount");
										 String creat_date = object.optString("StockDate");
										 String stockid = object.optString("StockId");
										 // Msg and ErrorCodeMsg come from the first Data entry.
										 // errmsgResult is kept, but the alert below shows
										 // msgResult.
										 msgResult = object.optString("Msg");
										 errmsgResult = object.optString("ErrorCodeMsg");
										
										if(state == 1){
											ToastUtil.showShort(getActivity(), "上传成功");
											// The deletes use the isCheck marks still in mGroups,
											// so they remove the groups that are selected when the
											// response arrives.
											clearOrder(mGroups);
											clearStoreInfo(mGroups);
											if (getActivity() == null) return;// 页面已离开，不再跳转
											Intent intent = new Intent(getActivity(),UpLoadSucActivity.class);
											// The success screen receives the recounted boxsum and
											// picsum from uploadData, not the totals of the whole
											// list.
											intent.putExtra("panpass.intent.params4", "5");
											 intent.putExtra("box", ""+boxsum);
											 intent.putExtra("pic", ""+picsum);
											 intent.putExtra("Msg", msgResult);
											 intent.putExtra("creat_date", creat_date);
											 intent.putExtra("stockid", stockid);
											 intent.putExtra("fromwhere", "1");
										startActivity(intent);
										
										mydialog.dismiss();
										// The hosting activity closes once the success screen has
										// started.
										getActivity().finish();
										}else{
											String titleString = "提示";
											String messageString = msgResult;
											/** 简化代码，各个按钮的显示文字的String型变量*/
											String confirmString = "确定";
											
											if (getActivity() == null) return;// 页面已离开，不再提示
											// Confirming re-enables upload and rebuilds the views,
											// which creates an adapter that now sees the stored
											// error colors.
											new AlertDialog.Builder(getActivity()).setTitle(titleString)
											.setMessage(messageString).setCancelable(true).setPositiveButton(confirmString, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
								         	DialogInterface dialog,
										  int which) {		
												uploadAll.setClickable(true);
												WriteColor2();
												initView();
												myAdapter.notifyDataSetChanged();
											} }).create().show();
										
										// The progress dialog closes at once, while the alert
										// stays up until confirmed.
										mydialog.dismiss();

										}		
									 
								} catch (Exception e1) {
									e1.printStackTrace();
									  // Reached for any parse or lookup error in the response,
									  // including a missing ColorList, ErrorList or Data.
									  ToastUtil.showShort(getActivity(), "上传失败");
									  String titleString = "提示";
										// Here the message is the top-level Msg of the response.
										// If parsing itself failed, info still holds the previous
										// response or null.
										String messageString = info != null ? info.optString("Msg") : "";
										/** 简化代码，各个按钮的显示文字的String型变量*/
										String confirmString = "确定";
										
									  if (getActivity() == null) return;// 页面已离开，不再提示
									  new AlertDialog.Builder(getActivity()).setTitle(titleString)
										.setMessage(messageString).setCancelable(true).setPositiveButton(confirmString, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
								         	DialogInterface dialog,
										  int which) {		
											uploadAll.setClickable(true);
											WriteColor2();
											initView();
												myAdapter.notifyDataSetChanged();
											} }).create().show();
								
									mydialog.dismiss();
		
								}
		
							}
				
							//请求失败
							@Override
							public void onFailure(HttpException error, String msg) {
								// Network or HTTP failure. Nothing is deleted, and the selection
								// stays as it was.
								ToastUtil.showShort(getActivity(), "上传失败");
								mydialog.dismiss();
								uploadAll.setClickable(true);
							}
							
				 });
				}

	/**
	 * Reads mGroups and mChilds through the outer fields, so replacing those lists and notifying
	 * is enough to refresh it.
	 */
	public class MyAdapter extends BaseExpandableListAdapter {
		private List<String> errorCodes;

		/**
		 * Leaves errorCodes null, although getChildView iterates it on every child bind.
		 */
		public MyAdapter() {
		}
		
		public MyAdapter(List<String> errorCodes) {
			this.errorCodes = errorCodes;
		}

		@Override
		public int getGroupCount() {
			return mGroups.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return mChilds.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return mGroups.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return mChilds.get(groupPosition).get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Ids are plain positions, and hasStableIds is false because the lists are rebuilt
			// wholesale.
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			final ViewHolder holder;

			if (convertView == null) {
				// Inflated once per recycled view. Later binds reuse the views cached in the
				// ViewHolder tag.
				convertView = getActivity().getLayoutInflater().inflate(R.layout.item_sale_count, null, false);
				// 实例化holder
				holder = new ViewHolder();
				// 获得各个组件
				holder.iv_next = (ImageView) convertView.findViewById(R.id.iv_next);
				holder.up_in_savatime = (TextView) convertView.findViewById(R.id.up_in_savatime);
				holder.up_in_box = (TextView) convertView.findViewById(R.id.up_in_box);
				holder.up_in_pice = (TextView) convertView.findViewById(R.id.up_in_pice);
				holder.cb_del= (CheckBox) convertView.findViewById(R.id.cb_del);
				
				// 将holder与convertView相关联
				convertView.setTag(holder);

			}else{
				// 通过相关联的holder实例化各个组件
				holder = (ViewHolder) convertView.getTag();
			}

			// An expanded group shows the arrow drawable decoded and rotated 90 degrees. A
			// collapsed group shows the drawable as it is.
			if (isExpanded) {
				Bitmap mBitmap = BitmapFactory.decodeResource(
			            getResources(), R.drawable.next);
				Matrix matrix = new Matrix();   
			     matrix.postRotate(90);
			  Bitmap bMapRotate = Bitmap.createBitmap(mBitmap, 0, 0,
			        mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
				
				holder.iv_next.setImageBitmap(bMapRotate);
			} else {
				holder.iv_next.setImageResource(R.drawable.next);
			}
			
			holder.up_in_savatime.setText(mGroups.get(groupPosition).get("time"));
			holder.up_in_box.setText(mGroups.get(groupPosition).get("box"));
			holder.up_in_pice.setText(mGroups.get(groupPosition).get("pic"));

			// Order matters: isCheckedAll forces "1", then a false onCheckedAll forces "0", and
			// the final block sets the box from the map, which overrides the setChecked and toggle
			// calls above.
			if (isCheckedAll) {
				holder.cb_del.setChecked(true);
				mGroups.get(groupPosition).put("isCheck", "1");
				holder.cb_del.toggle();
				notifyDataSetChanged();
			}

			if (onCheckedAll) {
			} else {
				holder.cb_del.setChecked(false);
				mGroups.get(groupPosition).put("isCheck", "0");
				holder.cb_del.toggle();
				notifyDataSetChanged();
			}

			// The map value alone decides what the checkbox shows after binding.
			if (mGroups.get(groupPosition).get("isCheck").equals("0")) {
				holder.cb_del.setChecked(false);
			} else {
				holder.cb_del.setChecked(true);
			}

			// A CheckBox has already flipped itself when onClick runs, so isChecked() is the new
			// choice. The flags are set so later binds keep per-row marks instead of forcing every
			// row. The rebind from the refresh puts the box back to the map value after the
			// toggle.
			holder.cb_del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					isCheckedAll = false;
					onCheckedAll = true;

					mGroups.get(groupPosition).put(
							"isCheck",
							holder.cb_del.isChecked() ? "1" : "0");
					holder.cb_del.toggle();
					notifyDataSetChanged();

				}
			});

			return convertView;
		}
		
		class ViewHolder {
			ImageView iv_next;
			TextView up_in_savatime;
			TextView up_in_box;
			TextView up_in_pice;
			CheckBox cb_del;
		}
	
		@Override
		public View getChildView(final int groupPosition, final int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// 实例化holder
			Holder holder;
			// 实例化convertView
			if (convertView == null) {
				// Child rows use their own layout and Holder, separate from the group rows.
				convertView = getActivity().getLayoutInflater().inflate(R.layout.item_sale_detail_value,
						null, false);
				// 初始化holder
				holder = new Holder();
				holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				holder.tv_value = (TextView) convertView.findViewById(R.id.tv_value);
				holder.img_del = (ImageView) convertView.findViewById(R.id.img_del);
				holder.item = (RelativeLayout) convertView.findViewById(R.id.item);
				// Set on first inflation so that a new row starts white.
				holder.item.setBackgroundColor(Color.parseColor("#ffffff"));
				// 将holder与convertView相关联
				convertView.setTag(holder);
			} else {
				// 将convertView的tag赋给holder
				holder = (Holder) convertView.getTag();
				 // Reset on every bind because rows are recycled. Without it, an error color from
				 // an earlier child would remain.
				 holder.item.setBackgroundColor(Color.parseColor("#ffffff"));
			}
					

			// 为holder中的组件进行赋值

			holder.tv_title.setText(mChilds.get(groupPosition).get(childPosition).length()==18?"箱码:":"追溯码:");

			// The title says box code for an 18-character code and trace code otherwise, matching
			// the box and pic split.
			holder.tv_value.setText(mChilds.get(groupPosition).get(childPosition));
			
			// 错误码末尾6位是颜色值，其余部分是条码
			for(int i = 0; i < errorCodes.size();i++){
				
				// Example: a 26-character entry gives a 20-character barcode and a 6-character
				// color. A match paints the row "#" plus that color, and when several entries
				// match, the last one wins.
				String barcode = errorCodes.get(i).substring(0, errorCodes.get(i).length() - 6);
				String color = errorCodes.get(i).substring(errorCodes.get(i).length()-6,errorCodes.get(i).length());
				if(barcode.equals(mChilds.get(groupPosition).get(childPosition))){
				  holder.item.setBackgroundColor(Color.parseColor("#"+color));
				}
			}

			holder.img_del.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Takes the create time of the first gurid 5 row with this code. If only one
					// StoreInfo row of any gurid has that time, the ReturnOrder is deleted too, so
					// that no empty group is left.
					String cr_time = getStoreInfobycode(mChilds.get(groupPosition).get(childPosition)).get(0).getCreate_time();
				   if(getStoreInfobyCreateTime(cr_time).size()==1){
				   delReturnOrderbytime(cr_time);
				   }
				   // Removes every gurid 5 row with this code. Duplicate codes therefore disappear
				   // together.
				   delStoreInfobycode(mChilds.get(groupPosition).get(childPosition));
				   // Repeats getItemNum's rebuild inline, except that codeList is local here. All
				   // group selections are reset.
				   orders = new Select().from(ReturnOrder.class).where("username = ? and storename = ?",GVariables.get_instance().getUserSN(),GVariables.get_instance().AgencyId).execute();
					 codes = StoreInfoUtil.selectStoreInfo("5");

					 		mGroups = new ArrayList<Map<String,String>>(); 
					 		mChilds = new ArrayList<List<String>>();
							boxsum = 0;
							picsum = 0;
				  for (int n = 0; n < orders.size(); n++) {
				  		  int box = 0;
				  		  int pic = 0;
				  		  ReturnOrder entity = orders.get(n);
				  		  List<String> value = new ArrayList<String>();
				  		  Map<String, String> item = new HashMap<String, String>();

				  		  item.put("time", entity.getCreatetime());
				   			  List<StoreInfo> codeList = getStoreInfobyCreateTime(entity.getCreatetime());
				   			  
				   			  for(StoreInfo info:codeList){
				   				  
				   				value.add(info.getCode());
				   				 if(info.getCode().length() == 18){
				   					box++;
				   					boxsum++;
				   				}else{
				   					pic++;
									picsum++;
				   				}
				   			  }
				   			 item.put("box", String.valueOf(box));
					    		 item.put("isCheck", "0");
					    		 item.put("pic", String.valueOf(pic));
					    		 mGroups.add(item);
					    		 mChilds.add(value);
				  	  }
				  myAdapter.notifyDataSetChanged();      
				  }
			});	
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Children can't be selected. Deletion goes through the img_del listener instead.
			return false;
		}
	 class Holder{
		 TextView tv_title;
		 TextView tv_value;
		 ImageView img_del;
		 RelativeLayout item;
	 }
	
	}
}
