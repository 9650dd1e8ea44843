package com.briratec.yys.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * An adapter over a list whose item ids are the positions in the list.
 */
public abstract class ListModelAdapter<T> extends BaseAdapter {
	protected Context context;
	protected List<T> list;

	public ListModelAdapter(Context context, List<T> list) {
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
}
