/*
 * Fills a list of FeiHe items generically. The constructor turns field names into view ids,
 * getView inflates each row once and caches the found views as a View[] tag, and fieldText reads
 * each named public field by reflection. Index i in filedName, viewIds and the cached array always
 * refers to the same field, so viewIds must be at least as long as filedName.
 */
package com.example.panpass.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.panpass.entity.FeiHe;

import java.util.List;

/**
 * 通用列表适配器：把条目中 filedName 列出的 public 字段写到行布局里同名 id 的 TextView 上。
 * 列表用调用者自己的 List（不复制），调用者改动后 notifyDataSetChanged 即可刷新。
 */
public class FeiHeBaseAdapter extends BaseAdapter {

	protected Context context;
	protected int layoutId;
	protected List<FeiHe> list;
	protected String[] filedName;
	protected int[] viewIds;

	public FeiHeBaseAdapter(Context context, int layoutId, List<FeiHe> list, String[] filedName) {
		this(context, layoutId, list, filedName, null);
	}

	/**
	 * @param viewIds 与 filedName 一一对应的控件 id；为 null 时按字段名查找同名 id
	 */
	public FeiHeBaseAdapter(Context context, int layoutId, List<FeiHe> list, String[] filedName, int[] viewIds) {
		this.context = context;
		this.layoutId = layoutId;
		this.list = list;
		this.filedName = filedName;
		// getIdentifier returns 0 for a name with no matching id; getView then stores null for
		// that slot and skips it. Example: "RealName" resolves to R.id.RealName when the resources
		// define that id.
		if (viewIds == null) {
			viewIds = new int[filedName.length];
			for (int i = 0; i < filedName.length; i++) {
				viewIds[i] = context.getResources().getIdentifier(filedName[i], "id", context.getPackageName());
			}
		}
		this.viewIds = viewIds;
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
		View row = convertView;
		View[] views;
		if (row == null) {
			row = LayoutInflater.from(context).inflate(layoutId, parent, false);
			views = new View[viewIds.length];
			for (int i = 0; i < viewIds.length; i++) {
				views[i] = viewIds[i] == 0 ? null : row.findViewById(viewIds[i]);
			}
			row.setTag(views);
		} else {
			views = (View[]) row.getTag();
		}
		FeiHe item = list.get(position);
		// A slot that is null or not a TextView is skipped, so that view keeps whatever text it
		// already held.
		for (int i = 0; i < filedName.length; i++) {
			if (views[i] instanceof TextView) {
				((TextView) views[i]).setText(fieldText(item, filedName[i]));
			}
		}
		return row;
	}

	/** 读取条目的 public 字段，null 显示为空串 */
	protected String fieldText(FeiHe item, String name) {
		try {
			Object value = item.getClass().getField(name).get(item);
			return value == null ? "" : String.valueOf(value);
		} catch (NoSuchFieldException | IllegalAccessException e) {
			return "";
		}
	}
}
