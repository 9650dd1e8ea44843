package com.briratec.yys.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briratec.yys.R;
import com.briratec.yys.model.SearchHistoryModel;

import java.util.List;

/**
 * The search history's rows. An item's id is its position in the list.
 */
public class SearchListAdapter extends BaseAdapter {
	private Context context;
	private List<SearchHistoryModel> list;

	public SearchListAdapter(Context context, List<SearchHistoryModel> list) {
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.search_list_itme, parent, false);
		}
		((TextView) convertView.findViewById(R.id.search_list_itme_text)).setText(list.get(position).getName());
		return convertView;
	}
}
