/*
 * Turns the saved search entries into one-line text rows, each showing the entry's name.
 */
package com.briratec.yys.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briratec.yys.R;
import com.briratec.yys.model.SearchHistoryModel;

import java.util.List;

/**
 * The search history's rows. An item's id is its position in the list.
 */
public class SearchListAdapter extends ListModelAdapter<SearchHistoryModel> {

	public SearchListAdapter(Context context, List<SearchHistoryModel> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled row is reused as it is and only its text is replaced.
			convertView = LayoutInflater.from(context).inflate(R.layout.search_list_itme, parent, false);
		}
		((TextView) convertView.findViewById(R.id.search_list_itme_text)).setText(list.get(position).getName());
		return convertView;
	}
}
