package com.briratec.yys.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briratec.yys.R;
import com.briratec.yys.httputils.MyXUtilsBitMapUtils;
import com.briratec.yys.model.FragmentListModel;

import java.util.List;

/**
 * Rows of posts: icon, title, time and read count. An item's id is its position in the list.
 */
public class FragmentListAdapter extends BaseAdapter {
	protected Context context;
	protected List<FragmentListModel> list;

	public FragmentListAdapter(Context context, List<FragmentListModel> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.fragment_listview_itme, parent, false);
		}
		FragmentListModel model = list.get(position);
		((TextView) convertView.findViewById(R.id.fragment_listview_name)).setText(model.getTitle());
		((TextView) convertView.findViewById(R.id.fragment_listview_time)).setText(model.getTime());
		((TextView) convertView.findViewById(R.id.fragment_listview_number)).setText("阅读 " + model.getNumber());
		MyXUtilsBitMapUtils.GetBitmapUtils(context).GetXUtilsImage(
				(ImageView) convertView.findViewById(R.id.fragment_listview_icon), model.getIcon());
		return convertView;
	}
}
