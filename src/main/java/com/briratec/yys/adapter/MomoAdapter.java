/*
 * Binds the row for each MomoModel: name, description, icon, and a download button and bar run by
 * DownloadService.showDownload. A started download is recorded under route 0, and no callback runs
 * after it starts.
 */
package com.briratec.yys.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.briratec.yys.R;
import com.briratec.yys.download.DownloadData;
import com.briratec.yys.download.DownloadService;
import com.briratec.yys.httputils.MyXUtilsBitMapUtils;
import com.briratec.yys.model.MomoModel;

import java.util.List;

/**
 * The settings screens' MOMO row: its download, install or open button. MOMO's downloads go under
 * route 0, so they are not listed among the games.
 */
public class MomoAdapter extends ListModelAdapter<MomoModel> {

	public MomoAdapter(Context context, List<MomoModel> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Only a fresh row is inflated; a recycled row gets new text, a new image and a new
			// button listener below.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_momo, parent, false);
		}
		MomoModel momo = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_item_momo_name)).setText(momo.getName());
		((TextView) convertView.findViewById(R.id.tv_item_momo_introduce)).setText(momo.getDescription());
		MyXUtilsBitMapUtils.GetBitmapUtils(context).GetXUtilsImage(
				(ImageView) convertView.findViewById(R.id.iv_item_momo_head), momo.getIcon());
		// The model has no size or version, so both go into the record as null. Its url is the
		// download path, so the button follows the file named by that URL's last path segment.
		DownloadService.showDownload(context, new DownloadData(momo.getId(), momo.getName(), momo.getIcon(),
				momo.getPackages(), null, momo.getUrl(), null), 0,
				(TextView) convertView.findViewById(R.id.tv_item_momo_download),
				(ProgressBar) convertView.findViewById(R.id.pb_item_momo_download), null);
		return convertView;
	}
}
