/*
 * Binds SelectGoods records to item_select_record rows by reading the record's fields directly
 * into six cached TextViews. The Holder kept in the row tag lets a recycled row reuse its views.
 * The list is held by reference, and changes show after notifyDataSetChanged.
 */
package com.example.panpass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.panpass.entity.SelectGoods;
import com.example.panpass.feiheapp.R;

import java.util.List;

/**
 * 按日期查询到的单据列表：单号、日期、门店、经办人、数量，有异常码时标出。
 */
public class SelectRecordAdapter extends BaseAdapter {

	private Context context;
	private List<SelectGoods> list;

	public SelectRecordAdapter(Context context, List<SelectGoods> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		Holder holder;
		// Views are looked up only after a fresh inflate. A convertView was inflated here before
		// and already carries a Holder.
		if (vi == null) {
			vi = LayoutInflater.from(context).inflate(R.layout.item_select_record, parent, false);
			holder = new Holder();
			holder.id = (TextView) vi.findViewById(R.id.tv_record_id);
			holder.error = (TextView) vi.findViewById(R.id.tv_record_error);
			holder.date = (TextView) vi.findViewById(R.id.tv_record_date);
			holder.store = (TextView) vi.findViewById(R.id.tv_record_store);
			holder.creator = (TextView) vi.findViewById(R.id.tv_record_creator);
			holder.count = (TextView) vi.findViewById(R.id.tv_record_count);
			vi.setTag(holder);
		} else {
			holder = (Holder) vi.getTag();
		}
		SelectGoods goods = list.get(position);
		holder.id.setText(goods.ExchangeId);
		// ErrMsg is written on every row, including rows without an error, so a recycled row never
		// keeps another record's message.
		holder.error.setText(goods.ErrMsg);
		holder.date.setText(goods.Date);
		holder.store.setText(goods.StoreName);
		// The creator view shows ExchangeName.
		holder.creator.setText(goods.ExchangeName);
		holder.count.setText(goods.Count);
		return vi;
	}

	class Holder {
		TextView id;
		TextView error;
		TextView date;
		TextView store;
		TextView creator;
		TextView count;
	}
}
