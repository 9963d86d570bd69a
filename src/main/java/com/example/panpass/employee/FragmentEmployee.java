/*
 * Shows one store's employees in a paged pull-to-refresh list. Pulling down resets the page
 * counter and replaces the rows; pulling up requests the next page and appends it. getData builds
 * a JSON body from the session, store id, an empty name filter and the page number, and sends it
 * from a background thread. The callback fills the `list` shared with the adapter and sets the
 * month start and end labels. Failures end the refresh spinner and undo a pull-up's page step.
 */
package com.example.panpass.employee;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.panpass.base.BaseFragment;
import com.example.panpass.base.FeiHeBaseAdapter;
import com.example.panpass.base.GVariables;
import com.example.panpass.entity.Employee;
import com.example.panpass.entity.FeiHe;
import com.example.panpass.feiheapp.R;
import com.example.panpass.util.ToastUtil;
import com.example.panpass.util.WcfNetUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentEmployee extends BaseFragment {

	private static final int MSG_OK = 0;
	private static final int MSG_FAIL = 1;
	/**
	 * Created in onCreate on the main thread, so runnables posted to it run where views may be
	 * touched.
	 */
	Handler handler;
	/**
	 * The adapter holds this same instance, so rows are changed in place and never by reassigning
	 * the field after onCreate.
	 */
	ArrayList<FeiHe> list = new ArrayList<FeiHe>();
	FeiHeBaseAdapter adapter;
	PullToRefreshListView lvGoods;
	public static final int REFRESH_MODE_PULL_DOWN = 0;
	public static final int REFRESH_MODE_PULL_UP = 1;
	/**
	 * Chosen by the refresh listener before getData runs; on success it decides whether rows are
	 * replaced or appended.
	 */
	public int mPullMode = REFRESH_MODE_PULL_DOWN;
	/**
	 * Last page requested. getData pre-increments it, so 0 means the next request asks for page 1.
	 */
	int pageIndex = 0;
	JSONObject jsonObjectParams;
	LinearLayout layout;
	TextView startTime;
	TextView endTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler();
		list = new ArrayList<FeiHe>();
		// The adapter must exist before initPullListView, which attaches it to the list view.
		adapter = new FeiHeBaseAdapter(getActivity(), R.layout.item_employee,
				list,Employee.filedName, null);
		// `layout` is assigned only in onCreateView, so this runs only if a view was already built
		// for this instance.
		if (layout != null) {
			initPullListView(layout);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layout = (LinearLayout) View.inflate(getActivity(),
				R.layout.fm_enployee, null);

		// An empty but non-null left text with a real title puts the title bar in left-text mode
		// and hides the back icon.
		this.initTitle("", "店员管理", "", layout);
		initPullListView(layout);
		// The first load uses the default pull-down mode and page 1, replacing the list.
		getData();
		// The response is handled later on the main thread, after this method returns, so the date
		// labels are found by then.
		initViews(layout);
		return layout;
	}

	private void initViews(View view) {
		startTime = (TextView) view.findViewById(R.id.start_time);
		endTime = (TextView) view.findViewById(R.id.end_time);

	}

	private void initPullListView(View layout) {
		lvGoods = (PullToRefreshListView) layout
				.findViewById(R.id.lv_ExGoods);
		// (false, true) selects only the bottom loading layout, so these labels apply to pull-up
		// loading.
		lvGoods.getLoadingLayoutProxy(false, true).setPullLabel(
				getString(R.string.pull_to_load));
		lvGoods.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				getString(R.string.loading));
		lvGoods.getLoadingLayoutProxy(false, true).setReleaseLabel(
				getString(R.string.release_to_load));
		// 设置上拉下滑模式
		lvGoods.setMode(PullToRefreshBase.Mode.BOTH);
		lvGoods.getLoadingLayoutProxy(false, true).setPullLabel(
				getString(R.string.pull_to_load));
		lvGoods.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				getString(R.string.loading));
		lvGoods.getLoadingLayoutProxy(false, true).setReleaseLabel(
				getString(R.string.release_to_load));
		// 设置上拉下滑监听
		lvGoods.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				updateFreshTime(refreshView);
				// Reset so that getData's pre-increment asks for page 1 again.
				pageIndex = 0;
				mPullMode = REFRESH_MODE_PULL_DOWN;

				Toast.makeText(getActivity(), "下拉刷新成功", Toast.LENGTH_SHORT)
						.show();
				getData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// pageIndex is kept, so after page 2 this request asks for page 3.
				mPullMode = REFRESH_MODE_PULL_UP;
				Toast.makeText(getActivity(), "上拉加载更多", Toast.LENGTH_SHORT)
						.show();
				updateFreshTime(refreshView);
				getData();
			}

		});

		lvGoods.setAdapter(adapter);

		lvGoods.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent it = new Intent(getActivity(), EmployeeActivity.class);
				it.putExtra("panpass.intent.params1",
						list.get(position - 1));
				startActivity(it);
			}
		});
		// 执行下拉
		lvGoods.setRefreshing(true);
	}

	protected void getData() {
		new Thread() {
			@Override
			public void run() {

				try {
					String path1 = GVariables.server() + "/AppWebApi.svc/webapi/ST/EmpList.do";
					// The inner object is serialized to a string and nested as the value of
					// "parameters".
					jsonObjectParams = new JSONObject();
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("SessionId", GVariables.getInstance()
							.getSessionId());
					jsonObject.put("StoreId", GVariables.getInstance().mStoreId);

					jsonObject.put("SelectName", "");
					jsonObject.put("PageIndex", "" + (++pageIndex));
					jsonObjectParams.put("parameters", jsonObject.toString());

					WcfNetUtil.mpost(path1, jsonObjectParams.toString());
					RequestParams params = new RequestParams();
					StringEntity entity = new StringEntity(
							jsonObjectParams.toString(), "UTF-8");
					entity.setContentEncoding("UTF-8");
					entity.setContentType("application/json");
					params.setBodyEntity(entity);
					// Uses a 60-second connection timeout; the callbacks run on the main thread.
					HttpUtils http = new HttpUtils(60 * 1000, null);
					http.send(HttpRequest.HttpMethod.POST, path1, params,
							new RequestCallBack<String>() {

								@Override
								public void onStart() {
									Log.i("DD",
											"++++++++++++-=========>>http://203.0.113.10:8080/AppWebApi.svc/webapi/ST/EmpList.do}}");
								}

								@Override
								public void onLoading(long total, long current,
										boolean isUploading) {

								}

								/**
								 * 返回成功执行此方法
								 */
								@Override
								public void onSuccess(
										ResponseInfo<String> responseInfo) {

									// A "State" of 1 marks success; a missing value reads as 0 and
									// is treated as failure.
									int state = 0;
									JSONObject jsonObjectResult;
									try {
										jsonObjectResult = new JSONObject(
												responseInfo.result);
										state = jsonObjectResult
												.optInt("State");
										String msgResult = jsonObjectResult.optString("Msg");
										String start = jsonObjectResult.optString("MonthStartDate");
										String end = jsonObjectResult.optString("MonthEndDate");
										
										// Shows the server's "Msg" and ends the spinner, leaving
										// rows and pageIndex as they are.
										if (state != 1) {
											ToastUtil.showShort(
													getActivity(),
													msgResult);
											lvGoods.onRefreshComplete();

										} else {
											// The month range labels are updated on every
											// successful reply, in either mode.
											startTime.setText(start);
											endTime.setText(end);
											// 假如是上拉加载
											if (mPullMode == REFRESH_MODE_PULL_UP) {
												JSONArray jsonArray = jsonObjectResult
														.optJSONArray("Data");
												for (int i = 0; i < jsonArray
														.length(); i++) {
													JSONObject JSONResult = jsonArray
															.optJSONObject(i);
													String employeeId = JSONResult
															.optString("EmployeeId");
													// When "RealName" is absent, the current user's SN
													// is shown instead.
													String realName = JSONResult
															.optString(
																	"RealName",
																	GVariables
																			.getInstance()
																			.getUserSN());
													String MobilePhone = JSONResult
															.optString("MobilePhone");
													// Missing counts read as 0, so a value of 5 shows as
													// "5个" and an absent one as "0个".
													String MonthSalesVolume = JSONResult
															.optInt("MonthSalesVolume")
															+ "个";
													String TotalSalesVolume = ""
															+ JSONResult
																	.optInt("TotalSalesVolume");
													String MonthReturnVolume = JSONResult
															.optInt("MonthReturnVolume")
															+ "个";
													String MonthExSalesVolume = JSONResult
															.optInt("MonthExSalesVolume")
															+ "个";
													Employee employee = new Employee(
															"", employeeId,
															realName,
															MobilePhone,
															MonthSalesVolume,
															MonthExSalesVolume,
															MonthReturnVolume);
													list.add(employee);
												}
												// Notified once after the whole page is added, so
												// the list redraws only once.
												adapter.notifyDataSetChanged();
												lvGoods.onRefreshComplete();
											} else
											// 假如是下拉刷新
											if (mPullMode == REFRESH_MODE_PULL_DOWN) {
												// Cleared first so a pull-down shows only page 1
												// rather than adding to old rows.
												list.clear();
												JSONArray jsonArray = jsonObjectResult
														.optJSONArray("Data");
												for (int i = 0; i < jsonArray
														.length(); i++) {
													JSONObject JSONResult = jsonArray
															.optJSONObject(i);
													String employeeId = JSONResult
															.optString("EmployeeId");
													String realName = JSONResult
															.optString(
																	"RealName",
																	GVariables
																			.getInstance()
																			.getUserSN());
													String MobilePhone = JSONResult
															.optString("MobilePhone");
													String MonthSalesVolume = JSONResult
															.optInt("MonthSalesVolume")
															+ "个";
													String TotalSalesVolume = ""
															+ JSONResult
																	.optInt("TotalSalesVolume");
													String MonthReturnVolume = JSONResult
															.optInt("MonthReturnVolume")
															+ "个";
													String MonthExSalesVolume = JSONResult
															.optInt("MonthExSalesVolume")
															+ "个";
													Employee employee = new Employee(
															"", employeeId,
															realName,
															MobilePhone,
															MonthSalesVolume,
															MonthExSalesVolume,
															MonthReturnVolume);
													list.add(employee);
												}
												adapter.notifyDataSetChanged();
												lvGoods.onRefreshComplete();
											}
										}
									} catch (JSONException e) {
										// A malformed reply only ends the spinner; no message is
										// shown and pageIndex keeps its new value.
										e.printStackTrace();
										lvGoods.onRefreshComplete();
									}

								}

								@Override
								public void onFailure(HttpException error,
										String msg) {
									// Runs on the main thread, so loadFailed can touch the list
									// view directly.
									loadFailed();
								}
							});

				} catch (Exception e) {
					e.printStackTrace();
					// This catch runs on the background thread, so loadFailed is posted to the
					// main-thread handler before it touches views.
					handler.post(new Runnable() {

						@Override
						public void run() {
							loadFailed();
						}
					});
				}

			}

		}.start();
	}

	/** A list request that could not be made: end the pull, keep the page, say so. */
	private void loadFailed() {
		// Undoing the pre-increment makes the next pull-up retry the same page. For example, from
		// page 2 a failed request for page 3 returns the counter to 2.
		if (mPullMode == REFRESH_MODE_PULL_UP) pageIndex--;
		lvGoods.onRefreshComplete();
		showToast(R.string.http_error_1);
	}
}
