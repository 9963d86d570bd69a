/*
 * Binds NewMember records to item_new_member rows. The five TextViews of each row are cached in a
 * Holder stored as the row's tag, so a recycled row skips the findViewById calls. The list is the
 * caller's own, so changes appear after notifyDataSetChanged.
 */
package com.example.panpass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.panpass.entity.NewMember;
import com.example.panpass.feiheapp.R;

import java.util.List;

/**
 * 新客列表：姓名、手机、首购时间、产品、是否有效。
 */
public class NewMemberAdapter extends BaseAdapter {

	private Context context;
	private List<NewMember> list;

	public NewMemberAdapter(Context context, List<NewMember> list) {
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
		// A non-null convertView was inflated by this adapter earlier, so its tag is already a
		// Holder.
		View vi = convertView;
		Holder holder;
		if (vi == null) {
			vi = LayoutInflater.from(context).inflate(R.layout.item_new_member, parent, false);
			holder = new Holder();
			holder.name = (TextView) vi.findViewById(R.id.tv_member_name);
			holder.mobile = (TextView) vi.findViewById(R.id.tv_member_mobile);
			holder.time = (TextView) vi.findViewById(R.id.tv_member_buy_time);
			holder.product = (TextView) vi.findViewById(R.id.tv_member_product);
			holder.effective = (TextView) vi.findViewById(R.id.tv_member_effective);
			vi.setTag(holder);
		} else {
			holder = (Holder) vi.getTag();
		}
		// Every text is rewritten on each call, so a recycled row keeps nothing from the member it
		// showed before.
		NewMember member = list.get(position);
		holder.name.setText(member.getMemberName());
		holder.mobile.setText(member.getMemberMobile());
		holder.time.setText(member.getFristBuyTime());
		holder.product.setText(member.getProductName());
		// IsEffective 为 "true"/"false"，其他值原样显示
		String effective = member.getIsEffective();
		// Example: "true" shows 有效, "false" shows 无效 and "1" shows as 1. The comparison is
		// case-sensitive, so "True" also passes through unchanged.
		holder.effective.setText("true".equals(effective) ? "有效" : "false".equals(effective) ? "无效" : effective);
		return vi;
	}

	class Holder {
		TextView name;
		TextView mobile;
		TextView time;
		TextView product;
		TextView effective;
	}
}
