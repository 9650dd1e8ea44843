package com.briratec.yys.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.briratec.yys.activity.MainActivity;
import com.briratec.yys.model.FragmentListModel;
import com.briratec.yys.model.GameModel;

import java.util.List;

/**
 * The home list: the game ad row first when there is a game, then the posts. A post's item id is
 * its index in the posts; the game row's is -1.
 */
public class InformationAdapter extends BaseAdapter {
	private Context context;
	private List<GameModel> games;
	private FragmentListAdapter postAdapter;

	/**
	 * Takes the main screen to the settings page, where downloaded games are listed.
	 */
	public interface CutFragment {
		void Cut();
	}

	public InformationAdapter(Context context, List<FragmentListModel> posts, List<GameModel> games) {
		this.context = context;
		this.games = games;
		postAdapter = new FragmentListAdapter(context, posts);
	}

	@Override
	public int getCount() {
		return games.size() + postAdapter.getCount();
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return position < games.size() ? 0 : 1;
	}

	@Override
	public Object getItem(int position) {
		return position < games.size() ? games.get(position) : postAdapter.getItem(position - games.size());
	}

	@Override
	public long getItemId(int position) {
		return position < games.size() ? -1 : position - games.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position >= games.size()) {
			return postAdapter.getView(position - games.size(), convertView, parent);
		}
		GameModel game = games.get(position);
		return GameAdapter.getGameView(context, game, game.getDescription(), 1, convertView, parent,
				new Runnable() {

					@Override
					public void run() {
						MainActivity.GetCutFragment().Cut();
					}
				});
	}
}
