/*
 * Fills a grid with the same post models as FragmentListAdapter. It keeps the parent's list, count
 * and position ids, and only replaces getView so that each cell uses the grid layout and shows
 * just the title and thumbnail.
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
 * The video grid's cells: thumbnail with its play mark, and title.
 */
public class FragmentGridAdapter extends FragmentListAdapter {
	public FragmentGridAdapter(Context context, List<FragmentListModel> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled cell skips the inflate and is refilled below. Passing false for
			// attachToRoot lets the grid add the cell itself.
			convertView = LayoutInflater.from(context).inflate(R.layout.fragment_grid_itme, parent, false);
		}
		((TextView) convertView.findViewById(R.id.fragment_grid_itme_name)).setText(list.get(position).getTitle());
		// Each call builds a new loader; the image is fetched only while the settings picture
		// switch is off.
		MyXUtilsBitMapUtils.GetBitmapUtils(context).GetXUtilsImage(
				(ImageView) convertView.findViewById(R.id.fragment_grid_itme_icon), list.get(position).getIcon());
		return convertView;
	}
}
