/*
 * Fills a list with one row per post model. getView reuses the row it is handed when there is one,
 * and fills it from the model at that position; count, items and ids come from ListModelAdapter.
 */
package com.briratec.yys.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.briratec.yys.R;
import com.briratec.yys.httputils.MyXUtilsBitMapUtils;
import com.briratec.yys.model.FragmentListModel;

import java.util.List;

/**
 * Rows of posts: icon, title, time and read count. An item's id is its position in the list.
 */
public class FragmentListAdapter extends ListModelAdapter<FragmentListModel> {

	public FragmentListAdapter(Context context, List<FragmentListModel> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Only a fresh row is inflated; a recycled row keeps its views and gets new text and
			// image below.
			convertView = LayoutInflater.from(context).inflate(R.layout.fragment_listview_itme, parent, false);
		}
		// The model is read once and used for every field of the row. The read count is shown
		// after the label 阅读, so a number of "12" shows as "阅读 12".
		FragmentListModel model = list.get(position);
		((TextView) convertView.findViewById(R.id.fragment_listview_name)).setText(model.getTitle());
		((TextView) convertView.findViewById(R.id.fragment_listview_time)).setText(model.getTime());
		((TextView) convertView.findViewById(R.id.fragment_listview_number)).setText("阅读 " + model.getNumber());
		// The icon goes through MyXUtilsBitMapUtils, which leaves the view alone while the
		// settings picture switch is on.
		MyXUtilsBitMapUtils.GetBitmapUtils(context).GetXUtilsImage(
				(ImageView) convertView.findViewById(R.id.fragment_listview_icon), model.getIcon());
		return convertView;
	}
}
