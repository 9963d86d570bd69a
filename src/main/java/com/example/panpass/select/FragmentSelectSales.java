/*
 * Shows a paged list of sales orders from the SaleList endpoint in a pull-to-refresh list. A title
 * button opens the search screen and a row tap opens the detail screen, both with TYPE_ID 3. Every
 * fetch goes through getData, which increments pageIndex and then sends that page. mRefreshMode,
 * set before each call, tells the callback whether to replace list or append to it. Pull-down and
 * resume restart at page 1, pull-up asks for the next page, and a failed pull-up gives its page
 * number back.
 */
package com.example.panpass.select;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.activeandroid.util.Log;
import com.example.panpass.base.BaseFragment;
import com.example.panpass.base.FeiHeBaseAdapter;
import com.example.panpass.base.GVariables;
import com.example.panpass.base.JsonString;
import com.example.panpass.entity.FeiHe;
import com.example.panpass.entity.SelectGoods;
import com.example.panpass.feiheapp.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 销售单查询
 * 
 */
public class FragmentSelectSales extends BaseFragment {

	/**
	 * In DOWN mode a successful response replaces list; in UP mode it is appended, and a failure
	 * rolls pageIndex back by one.
	 */
	public static final int REFRESH_MODE_DOWN = 0;

	/**
	 * Read by the response callbacks when the response arrives, not when the request is sent.
	 */
	public int mRefreshMode = REFRESH_MODE_DOWN;

	public static final int REFRESH_MODE_UP = 1;
	PullToRefreshListView lvGoods;
	ArrayList<FeiHe> list = new ArrayList<FeiHe>();
	JSONObject postData;
	/**
	 * Last page number requested; getData increments it before sending, so 0 leads to a request
	 * for page 1.
	 */
	private int pageIndex = 0;
	Handler handler;
	FeiHeBaseAdapter adapter;
	private static int cachNum;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.tag = FragmentSelectSales.class.getSimpleName();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LinearLayout layout = (LinearLayout) View.inflate(getActivity(),
				R.layout.fm_select_in, null);
		initTitle(null, "业务查询", "查询", layout);
		// The search button is wired before the first request; it does not depend on list or
		// adapter.
		addListener(layout);
		try {
			// The response is handled in the getData callback, which uses adapter and lvGoods,
			// both assigned below.
			getData();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// adapter is bound to this list instance; later code only clears and refills it in place,
		// so the adapter sees the changes.
		list = new ArrayList<FeiHe>();
		adapter = new FeiHeBaseAdapter(getActivity(), R.layout.item_select_sale,
				list, SelectGoods.filedName);
		initPullListView(layout);
		return layout;
	}

	private void addListener(View root) {
		root.findViewById(R.id.tv_right_text).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent inte = new Intent(getActivity(),
								SearchActivity.class);
						// The search screen gets TYPE_ID 3 and the sales-order title, the same
						// values the detail screen receives.
						inte.putExtra("TYPE_ID", 3);
						inte.putExtra("panpass.intent.params2", "销售单");
						startActivity(inte);
					}
				});
	}

	private void initPullListView(View layout) {
		lvGoods = (PullToRefreshListView) layout.findViewById(R.id.lv_ExGoods);
		// Only the end (pull-up) loading view gets these labels, because the proxy is requested
		// with includeStart false and includeEnd true.
		lvGoods.getLoadingLayoutProxy(false, true).setPullLabel(
				getString(R.string.pull_to_load));
		lvGoods.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				getString(R.string.loading));
		lvGoods.getLoadingLayoutProxy(false, true).setReleaseLabel(
				getString(R.string.release_to_load));
		// BOTH turns on pull-down refresh and pull-up loading.
		lvGoods.setMode(PullToRefreshBase.Mode.BOTH);
		lvGoods.getLoadingLayoutProxy(false, true).setPullLabel(
				getString(R.string.pull_to_load));
		lvGoods.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				getString(R.string.loading));
		lvGoods.getLoadingLayoutProxy(false, true).setReleaseLabel(
				getString(R.string.release_to_load));
		lvGoods.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				updateFreshTime(refreshView);
				// Pull-down restarts paging: page counter 0 and DOWN mode mean page 1 is fetched
				// and replaces list.
				mRefreshMode = REFRESH_MODE_DOWN;
				pageIndex = 0;
				Toast.makeText(getActivity(), "下拉刷新成功",
						Toast.LENGTH_SHORT).show();
				try {
					getData();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {

				Toast.makeText(getActivity(), "上拉加载更多",
						Toast.LENGTH_SHORT).show();
				// pageIndex is left as it is, so getData fetches the page after the last one;
				// after page 2 this sends 3.
				mRefreshMode = REFRESH_MODE_UP;
				updateFreshTime(refreshView);
				try {
					getData();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		});
		lvGoods.setAdapter(adapter);
		lvGoods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent it = new Intent(getActivity(),
						SearchDetailActivity.class);
				it.putExtra("TYPE_ID", 3);
				// The list view counts its refresh header as row 0, so position - 1 gives the
				// index in list; a tap on the first data row arrives as 1 and reads entry 0.
				it.putExtra("STOCK_ID", ((SelectGoods) list.get(position - 1)).ExchangeId);
				it.putExtra("panpass.intent.params1", list.get(position - 1));
				it.putExtra("panpass.intent.params2", "销售单");
				startActivity(it);
			}
		});
		// Puts the list into its refreshing state as it is first shown.
		lvGoods.setRefreshing(true);
	}

	/**
	 * Sends the next sales page as a JSON POST and handles the reply asynchronously. Exceptions
	 * raised while building or sending, including UnsupportedEncodingException, are caught and
	 * printed here, so callers never see them.
	 */
	protected void getData() throws UnsupportedEncodingException {
		path1 = GVariables.server() + "/AppWebApi.svc/webapi/ST/SaleList.do";
		try {
			JsonString js = new JsonString() {
			};
			js.addElement("SessionId", GVariables.getInstance().getSessionId());
			js.addElement("StoreId", GVariables.getInstance().mStoreId);
			// With pageIndex 0 this sends "1" and leaves pageIndex at 1.
			js.addElement("PageIndex", "" + ++pageIndex);
			cachNum = pageIndex;
			postData = new JSONObject();
			// The output of js.jsonToString() goes under the parameters key of the body object.
			postData.put("parameters", js.jsonToString());
			RequestParams params = new RequestParams();
			StringEntity entity = new StringEntity(postData.toString(), "UTF-8");
			entity.setContentEncoding("UTF-8");
			entity.setContentType("application/json");
			params.setBodyEntity(entity);
			// A timeout of 60 * 1000 ms, one minute.
			HttpUtils http = new HttpUtils(60 * 1000, null);
			http.send(HttpRequest.HttpMethod.POST, path1, params,
					new RequestCallBack<String>() {
						@Override
						public void onStart() {
							Log.i("DD", "++++++++++++-=========>>" + path1 + "}}");
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {

						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// The raw response is logged before parsing, which helps when the Data
							// array is missing or malformed.
							Log.i("DD", "++++++++++++-=========>>" + responseInfo.result + "}}");

							if (mRefreshMode == REFRESH_MODE_DOWN) {
								// The clear comes before parsing, so a bad response in DOWN mode
								// leaves an empty list.
								list.clear();
								try {
									String jn = responseInfo.result;
									JSONObject jo = new JSONObject(jn);

									JSONArray jsonArray = jo
											.getJSONArray("Data");
									List<SelectGoods> temp = new ArrayList<SelectGoods>();
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject item = jsonArray
												.getJSONObject(i);
										String s = "";
										// The 有异常码 label is set only for rows whose HasErrorCode
										// is true.
										if (item.getBoolean("HasErrorCode")) {
											s = "有异常码";
										}
										// The agency id comes from GVariables, so every row
										// carries the same value; ProductCount gets 个 appended, so
										// 4 becomes "4个".
										temp.add(new SelectGoods(""
												+ item.getString("StockId"), ""
												+ s, ""
												+ item.getString("StockDate"), ""
												+ GVariables.getInstance()
														.getAgencyId(), ""
												+ item
														.getString("Creator"), item
												.getInt("ProductCount")
												+ "个"));
									}
									list.addAll(temp);
								} catch (JSONException e) {
									e.printStackTrace();
									// On a parse error the response body is logged so the failing
									// payload can be inspected.
									Log.i("DD===============>",
											"" + responseInfo.result.toString());
								}
								adapter.notifyDataSetChanged();
								lvGoods.onRefreshComplete();
							} else {
								try {
									String jn = responseInfo.result;
									JSONObject jo = new JSONObject(jn);

									JSONArray jsonArray = jo
											.getJSONArray("Data");
									List<SelectGoods> temp = new ArrayList<SelectGoods>();
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject item = jsonArray
												.getJSONObject(i);
										String s = "";
										if (item.getBoolean("HasErrorCode")) {
											s = "有异常码";
										}
										temp.add(new SelectGoods(""
												+ item.getString("StockId"), ""
												+ s, ""
												+ item.getString("StockDate"), ""
												+ GVariables.getInstance()
														.getAgencyId(), ""
												+ item.getString("Creator"), ""
												+ item.getInt("ProductCount") + "个"));
									}
									// A response that arrives while pageIndex is 1 is not
									// appended, because page 1 only enters list through the
									// clearing DOWN path.
									if (pageIndex != 1) {
										list.addAll(temp);
									}

								} catch (JSONException e) {
									e.printStackTrace();
									Log.i("DD===============>",
											"" + responseInfo.result.toString());

								}
								adapter.notifyDataSetChanged();
								lvGoods.onRefreshComplete();
							}

						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// A failed pull-up returns pageIndex to the last page loaded, so
							// pulling up again retries the same page; after a failed page 3 it is
							// back at 2.
							if (mRefreshMode == REFRESH_MODE_UP) pageIndex--;
							lvGoods.onRefreshComplete();
							showToast(R.string.http_error_1);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	@Override
	public void onResume() {
		super.onResume();
		// Every resume reloads from page 1 and replaces list, so returning from the search or
		// detail screen refreshes the sales list.
		pageIndex = 0;
		mRefreshMode = REFRESH_MODE_DOWN;
		try {
			getData();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onPause() {

		super.onPause();
	}

	/**
	 * URL used by the latest getData call, read by the onStart log.
	 */
	String path1;
}
