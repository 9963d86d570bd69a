/*
 * Lists scanned codes, each with a box-code or traceability-code label and a delete button, and
 * tints the rows whose code appears in the error list. Every getView rebinds label, colour and
 * delete listener, so a recycled row never keeps the state of the row it last showed. Removing an
 * item is left to the DiyProductDeleteOnClick given to setClick: the row listener calls it
 * directly, and the caller then edits its own list and calls notifyDataSetChanged.
 */
package com.example.panpass.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.panpass.feiheapp.R;

import java.util.List;

/**
 * 扫码列表：每行显示箱码/追溯码和删除按钮，错误码按错误列表中的颜色标记背景。
 * 用调用者自己的列表，删除由调用者在 onDiyClick 中完成后 notifyDataSetChanged。
 */
public class SaleLisAdapter extends BaseAdapter {

	/** 行上删除按钮的回调 */
	public interface DiyProductDeleteOnClick {
		void onDiyClick(View v, int position);
	}

	private Context context;
	private List<String> codes;
	private List<String> errorCodes;
	private DiyProductDeleteOnClick click;

	public SaleLisAdapter(Context context, List<String> codes, List<String> errorCodes) {
		this.context = context;
		this.codes = codes;
		this.errorCodes = errorCodes;
	}

	public void setClick(DiyProductDeleteOnClick click) {
		this.click = click;
	}

	@Override
	public int getCount() {
		return codes.size();
	}

	@Override
	public Object getItem(int position) {
		return codes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final View vi;
		final Holder holder;
		if (convertView == null) {
			vi = LayoutInflater.from(context).inflate(R.layout.item_sale_detail_value, parent, false);
			holder = new Holder();
			holder.tv_title = (TextView) vi.findViewById(R.id.tv_title);
			holder.tv_value = (TextView) vi.findViewById(R.id.tv_value);
			holder.img_del = vi.findViewById(R.id.img_del);
			holder.item = vi.findViewById(R.id.item);
			vi.setTag(holder);
		} else {
			vi = convertView;
			holder = (Holder) vi.getTag();
		}
		String code = codes.get(position);
		// The background is reset to white first because a recycled row may still carry an error
		// colour from its previous code.
		holder.item.setBackgroundColor(Color.parseColor("#ffffff"));
		// Only an 18-character code gets the box-code label. Every other length is labelled as a
		// traceability code.
		holder.tv_title.setText(code.length() == 18 ? "箱码:" : "追溯码:");
		holder.tv_value.setText(code);
		// The loop checks every error entry and does not stop at a match, so when a code appears
		// in several entries the last one decides the colour. Example: "ABC123FF0000" splits into
		// barcode "ABC123" and colour "FF0000", which paints the row #FF0000 when its code is
		// "ABC123".
		for (int i = 0; i < errorCodes.size(); i++) {
			// 错误码的末尾6位是颜色值，其余部分是条码
			String error = errorCodes.get(i);
			String barcode = error.substring(0, error.length() - 6);
			String color = error.substring(error.length() - 6);
			if (barcode.equals(code)) {
				holder.item.setBackgroundColor(Color.parseColor("#" + color));
			}
		}
		// The final position captured here is the one bound in this call, so a reused row reports
		// its current index to the callback.
		holder.img_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				click.onDiyClick(v, position);
			}
		});
		return vi;
	}

	class Holder {
		TextView tv_title;
		TextView tv_value;
		View img_del;
		View item;
	}
}
