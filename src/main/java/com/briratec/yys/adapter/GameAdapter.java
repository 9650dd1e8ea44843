/*
 * Builds the game rows: name, a version-and-size line, icon, and a download button with its bar.
 * getGameView does the binding and is shared with InformationAdapter, which passes its own text
 * and route and a callback for when a download starts. Here each row takes its route from the
 * game's downloadRoute and runs no callback. The button's label and its click behaviour come from
 * DownloadService.showDownload.
 */
package com.briratec.yys.adapter;

import android.content.Context;
import android.os.Handler;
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
import com.briratec.yys.model.GameModel;

import java.util.List;

/**
 * The settings screens' list of downloaded games, each with its download, install or open button.
 */
public class GameAdapter extends ListModelAdapter<GameModel> {

	public GameAdapter(Context context, List<GameModel> games, Handler handler, boolean flag) {
		super(context, games);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GameModel game = list.get(position);
		// Version "1.2" and size "30M" give the line "版本 1.2  大小 30M", with two spaces before the
		// size.
		return getGameView(context, game, "版本 " + game.getVersionName() + "  大小 " + game.getSize(),
				game.getDownloadRoute(), convertView, parent, null);
	}

	/**
	 * An item_game row for game, whose download button starts it under route, then runs onStart.
	 */
	static View getGameView(Context context, GameModel game, String introduce, int route, View convertView,
			ViewGroup parent, Runnable onStart) {
		// Only a fresh row is inflated. A recycled row is filled again in full, including a new
		// click listener on its button.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_game, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_item_game_name)).setText(game.getName());
		((TextView) convertView.findViewById(R.id.tv_item_game_introduce)).setText(introduce);
		MyXUtilsBitMapUtils.GetBitmapUtils(context).GetXUtilsImage(
				(ImageView) convertView.findViewById(R.id.iv_item_game_head), game.getIcon());
		// A new DownloadData is built from the game each time the row is bound. The game's url is
		// the download path, so the button's progress and the stored record are both keyed by the
		// file named after the URL's last path segment.
		DownloadService.showDownload(context, new DownloadData(game.getId(), game.getName(), game.getIcon(),
				game.getPackages(), game.getSize(), game.getUrl(), game.getVersionName()), route,
				(TextView) convertView.findViewById(R.id.tv_item_game_download),
				(ProgressBar) convertView.findViewById(R.id.pb_item_game_download), onStart);
		return convertView;
	}
}
