/*
 * Shows a paged, pull-to-refresh list of new-member records for the current store, fetched from
 * the GetNewMemberList endpoint. onCreateView inflates the layout, sends the first request, builds
 * a NewMemberAdapter over records and wires the list view. Pull-down, pull-up and onResume all
 * call getData, which posts the next page number; the asynchronous callback parses the Data array
 * into NewMember objects. pageIndex and mRefreshMode are shared between the callers and the
 * callback: the mode set before the request decides whether records is replaced or appended to.
 */
package com.example.panpass.select;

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
import android.widget.Toast;

import com.example.panpass.adapter.NewMemberAdapter;
import com.example.panpass.base.BaseFragment;
import com.example.panpass.base.GVariables;
import com.example.panpass.base.JsonString;
import com.example.panpass.entity.NewMember;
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

/***
 * 新客信息
 * 
 */
public class FragmentSelectNewMember extends BaseFragment
{

	PullToRefreshListView lvGoods;
	NewMemberAdapter adapter;
	/**
	 * Backing rows for the adapter; created in onCreateView and then only cleared or appended to
	 * in place.
	 */
	private List<NewMember> records;

	Handler handler;
	public static final int REFRESH_MODE_UP = 1;
	public static final int REFRESH_MODE_DOWN = 0;
	/**
	 * Read by both callbacks to choose replace versus append, and whether a failure rolls back
	 * pageIndex.
	 */
	public int mRefreshMode = REFRESH_MODE_DOWN;
	JSONObject postData;
	String path1;
	/**
	 * Pages requested so far; 0 means the next getData asks for page 1.
	 */
	int pageIndex = 0;
	/**
	 * Static, so it is shared across instances; getData sets it to the latest requested page
	 * number.
	 */
	private static int cachNum = 0;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		tag = FragmentSelectNewMember.class.getSimpleName();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{

		LinearLayout llroot = (LinearLayout) View.inflate(getActivity(),
				R.layout.fm_select_in, null);

		initTitle(null, "业务查询", "查询", llroot);

		try
		{
			// First request for page 1, in the default down mode; its reply is handled later in
			// the callback.
			getData();
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}

		records = new ArrayList<NewMember>();

		adapter = new NewMemberAdapter(getActivity(), records);

		initPullListView(llroot);

		addListener(llroot);

		return llroot;
	}

	private void addListener(View root)
	{
		// The title's "查询" button opens NewMemberSearchActivity with the "新客信息" label and TYPE_ID
		// 1.
		root.findViewById(R.id.tv_right_text).setOnClickListener(
				new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						Intent inte = new Intent(getActivity(),
								NewMemberSearchActivity.class);
						inte.putExtra("panpass.intent.params2", "新客信息");
						inte.putExtra("TYPE_ID", 1);
						startActivity(inte);
					}
				});
	}

	private void initPullListView(View llroot)
	{
		lvGoods = (PullToRefreshListView) llroot.findViewById(R.id.lv_ExGoods);

		// With includeStart false and includeEnd true these labels apply only to the pull-up
		// loading layout.
		lvGoods.getLoadingLayoutProxy(false, true).setPullLabel(
				getString(R.string.pull_to_load));
		lvGoods.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				getString(R.string.loading));
		lvGoods.getLoadingLayoutProxy(false, true).setReleaseLabel(
				getString(R.string.release_to_load));

		lvGoods.setMode(PullToRefreshBase.Mode.BOTH);

		lvGoods.getLoadingLayoutProxy(false, true).setPullLabel(
				getString(R.string.pull_to_load));
		lvGoods.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				getString(R.string.loading));
		lvGoods.getLoadingLayoutProxy(false, true).setReleaseLabel(
				getString(R.string.release_to_load));

		lvGoods.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
		{

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				updateFreshTime(refreshView);
				mRefreshMode = REFRESH_MODE_DOWN;
				// Resetting to 0 makes getData request page 1, and down mode makes the success
				// branch replace records.
				pageIndex = 0;
				Toast.makeText(getActivity(), "下拉刷新成功", Toast.LENGTH_SHORT)
						.show();

				try
				{
					getData();
				} catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView)
			{
				Toast.makeText(getActivity(), "上拉加载更多", Toast.LENGTH_SHORT)
						.show();
				// pageIndex is not reset, so this requests the page after the last one: after page
				// 2 it sends 3.
				mRefreshMode = REFRESH_MODE_UP;
				updateFreshTime(refreshView);
				try
				{
					getData();
				} catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}
			}
		});
		lvGoods.setAdapter(adapter);

		lvGoods.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id)
			{
				// Position is one ahead of the records index, so row position 1 opens records
				// element 0.
				NewMember handleGoods = records.get(position - 1);
				Intent it = new Intent(getActivity(),
						NewMemberSearchDetailActivity.class);

				it.putExtra("TYPE_ID", 1);
				// The member id and the whole record are both passed to the detail screen.
				it.putExtra("MEMBER_ID", handleGoods.getMemberId());
				it.putExtra("panpass.intent.params1", records.get(position - 1));
				it.putExtra("panpass.intent.params2", "新客信息");
				startActivity(it);
			}
		});

		lvGoods.setRefreshing(true);
	}

	protected void getData() throws UnsupportedEncodingException
	{

		path1 = GVariables.server() + "/AppWebApi.svc/webapi/ST/GetNewMemberList.do";
		try
		{
			JsonString js = new JsonString()
			{
			};
			js.addElement("SessionId", GVariables.getInstance().getSessionId());
			js.addElement("StoreId", GVariables.getInstance().mStoreId);
			// (pageIndex+1) is computed before the string concatenation: pageIndex 2 gives "3".
			js.addElement("PageIndex", pageIndex+1 + "");
			pageIndex++;
			cachNum = pageIndex;
			postData = new JSONObject();
			// The body is one JSON key, "parameters", holding the string from js.jsonToString().
			postData.put("parameters", js.jsonToString());
			RequestParams params = new RequestParams();
			StringEntity s = new StringEntity(postData.toString(), "UTF-8");
			s.setContentEncoding("UTF-8");
			s.setContentType("application/json");
			params.setBodyEntity(s);
			// 60000 ms connection timeout and no user agent.
			HttpUtils http = new HttpUtils(60000, null);
			http.send(HttpRequest.HttpMethod.POST, path1, params,
					new RequestCallBack<String>()
					{

						@Override
						public void onStart()
						{
							Log.i("DD", "++++++++++++-=========>>" + path1
									+ "}}");
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading)
						{
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo)
						{
							Log.i("DD", "++++++++++++-=========>>"
									+ responseInfo.result + "}}");

							// Down mode empties records before parsing, so a reload never keeps
							// stale rows.
							if (mRefreshMode == REFRESH_MODE_DOWN)
							{
								records.clear();
								NewMember goodsup;
								try
								{
									String searchResult = responseInfo.result
											.toString();
									JSONObject alldata = new JSONObject(
											searchResult);
									JSONArray pdata = alldata
											.getJSONArray("Data");
									// The page is built in pvals and added only after the whole
									// array parses, so a JSONException adds none of its rows.
									List<NewMember> pvals = new ArrayList<NewMember>();
									for (int i = 0; i < pdata.length(); i++)
									{
										JSONObject item = pdata
												.getJSONObject(i);

										// Every field, IsEffective included, is taken with
										// getString and stored as a string.
										goodsup = new NewMember(item
												.getString("FristBuyTime")
												+ "", item
												.getString("MemberId") + "",
												item
														.getString("MemberMobile")
														+ "",
												item
														.getString("MemberName")
														+ "",
												item
														.getString("ProductName")
														+ "",
												item.getString("IsEffective") + "");
										pvals.add(goodsup);

									}
									records.addAll(pvals);
								} catch (JSONException e)
								{
									e.printStackTrace();
								}
								// Runs even if parsing failed, so the view reflects the cleared
								// records and the refresh indicator stops.
								adapter.notifyDataSetChanged();
								lvGoods.onRefreshComplete();
							} else
							{
								NewMember goodsup;
								try
								{
									String searchResult = responseInfo.result
											.toString();
									JSONObject alldata = new JSONObject(
											searchResult);
									JSONArray pdata = alldata
											.getJSONArray("Data");
									List<NewMember> pvals = new ArrayList<NewMember>();
									for (int i = 0; i < pdata.length(); i++)
									{
										JSONObject item = pdata
												.getJSONObject(i);

										goodsup = new NewMember(item
												.getString("FristBuyTime")
												+ "", item
												.getString("MemberId") + "",
												item
														.getString("MemberMobile")
														+ "",
												item
														.getString("MemberName")
														+ "",
												item
														.getString("ProductName")
														+ "",
												item.getString("IsEffective")
														+ "");
										pvals.add(goodsup);

									}
									// The page is appended only when pageIndex is not 1, so a
									// pull-up reply for page 1 is dropped; page 1 is shown only
									// through the down branch.
									if(pageIndex==1){

									}else {
										records.addAll(pvals);
									}
								} catch (JSONException e)
								{
									e.printStackTrace();
								}
								adapter.notifyDataSetChanged();
								lvGoods.onRefreshComplete();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg)
						{
							// A failed pull-up restores pageIndex, so retrying requests the same
							// page; e.g. a failed request for page 4 leaves pageIndex at 3.
							if (mRefreshMode == REFRESH_MODE_UP) pageIndex--;
							lvGoods.onRefreshComplete();
							showToast(R.string.http_error_1);
						}
					});
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Every resume reloads from page 1 in down mode, replacing records.
		pageIndex = 0;
		mRefreshMode = REFRESH_MODE_DOWN;
		try
		{
			getData();
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
	}
}
