/*
 * Renders the stock list rows through FeiHeBaseAdapter, which fills each row from the chosen
 * fields. It then turns the name and quantity red and shows the warning label, but only for items
 * whose IsStockAlarm is set.
 */
package com.example.panpass.stock;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.panpass.base.FeiHeBaseAdapter;
import com.example.panpass.entity.FeiHe;
import com.example.panpass.feiheapp.R;

import java.util.List;

/**
 * 库存列表：商品名和当前库存，库存预警的行标红并显示"库存预警"。
 */
public class StockAdapter extends FeiHeBaseAdapter {

	/**
	 * @param filedName 要显示的字段，为 null 时用 StockBean.filedName
	 */
	public StockAdapter(Context context, int layoutId, List<FeiHe> list, String[] filedName) {
		// Callers that pass null get the two fields GoodsName and TotalNow.
		super(context, layoutId, list, filedName == null ? StockBean.filedName : filedName);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The base adapter fills the row first; every item in list must be a StockBean, or the
		// cast below fails.
		View row = super.getView(position, convertView, parent);
		boolean alarm = ((StockBean) list.get(position)).IsStockAlarm;
		int color = Color.parseColor(alarm ? "#ff0000" : "#333333");
		((TextView) row.findViewById(R.id.GoodsName)).setTextColor(color);
		((TextView) row.findViewById(R.id.TotalNow)).setTextColor(color);
		// GONE rather than INVISIBLE, so rows without a warning leave no space for the label; each
		// call sets both colour and visibility, so a recycled row never keeps the state of its
		// last item.
		row.findViewById(R.id.tv_stock_alarm).setVisibility(alarm ? View.VISIBLE : View.GONE);
		return row;
	}
}
