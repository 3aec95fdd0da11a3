/*
 * Adapts a list of MyListItem to an AdapterView: each row is the platform's spinner dropdown text
 * view showing the item's name. The list is stored as given, so later changes to it show once the
 * owner notifies the adapter.
 */
package com.braberio.fdr.city;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Spinner adapter that shows each item's name.
 */
public class MyAdapter extends BaseAdapter {
	private Context context;
	private List<MyListItem> list;

	public MyAdapter(Context context, List<MyListItem> list) {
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
		// The position serves as the id, so an id follows a place in the list and not a particular
		// item.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view can be cast straight back, because every view this adapter creates is
		// that platform layout's text view.
		TextView tv = (TextView) convertView;
		if (tv == null) {
			tv = (TextView) LayoutInflater.from(context).inflate(
					android.R.layout.simple_spinner_dropdown_item, parent, false);
		}
		tv.setText(list.get(position).getName());
		return tv;
	}
}
