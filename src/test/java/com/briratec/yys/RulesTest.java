/*
 * Checks of the rules the screens depend on, mostly on single objects rather than whole user
 * flows: the JSON helpers giving null, objects read back by CommandHelper, XListView's gesture
 * thresholds and enable switches, DownloadService's button after a failure and for an installed
 * app, ActivityManager's broadcast when a listener leaves mid-way, and no update offer at start.
 * The broadcast test registers listeners on the shared ActivityManager singleton, so it removes
 * them again before it ends.
 */
package com.briratec.yys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.briratec.yys.activity.ActivityManager;
import com.briratec.yys.activity.MainActivity;
import com.briratec.yys.activity.SettingActivity;
import com.briratec.yys.download.DownloadData;
import com.briratec.yys.download.DownloadService;
import com.briratec.yys.httputils.MyFastJsonUtils;
import com.briratec.yys.interfaces.IResponse;
import com.briratec.yys.model.FragmentListModel;
import com.briratec.yys.model.FragmentMainModel;
import com.briratec.yys.model.GameModel;
import com.briratec.yys.utils.CommandHelper;
import com.briratec.yys.view.xlistview.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The rules the jobs rest on: where the data path says "nothing", and the branches of the list
 * gestures and the download button.
 */
public class RulesTest extends AppTestBase {

	@Test
	public void jsonHelpersGiveNullForNoDataAndForTextThatIsNotJson() {
		// A page parses when its data array has entries; a missing or empty data array, text that
		// is not JSON and null input all give null, not an empty list.
		String page = "{\"data\":[{\"title\":\"式神\",\"type\":2329}],\"extra\":{\"bannerShowList\":[]}}";
		assertEquals("式神", MyFastJsonUtils.GetListData(page, FragmentListModel.class).get(0).getTitle());
		assertNull(MyFastJsonUtils.GetListData("{\"extra\":{}}", FragmentListModel.class));
		assertNull(MyFastJsonUtils.GetListData("{\"data\":[]}", FragmentListModel.class));
		assertNull(MyFastJsonUtils.GetSearchData("<html>", FragmentListModel.class));
		assertNull(MyFastJsonUtils.GetListData(null, FragmentListModel.class));
		// GetMainData differs: with no data it still returns the model, data null and extra
		// parsed, and only unparseable text gives null.
		FragmentMainModel end = MyFastJsonUtils.GetMainData("{\"extra\":{\"bannerShowList\":[]}}", FragmentMainModel.class);
		assertNull(end.getData());
		assertEquals(0, end.getExtra().getBannerShowList().size());
		assertNull(MyFastJsonUtils.GetMainData("not json", FragmentMainModel.class));
		// GetGameData reads the object under data; an empty object or non-JSON text gives null.
		assertEquals("1001", MyFastJsonUtils.GetGameData("{\"data\":{\"id\":\"1001\"}}", GameModel.class).getId());
		assertNull(MyFastJsonUtils.GetGameData("{}", GameModel.class));
		assertNull(MyFastJsonUtils.GetGameData("not json", GameModel.class));
	}

	@Test
	public void savedObjectsComeBackAndMissingOrBrokenFilesGiveNull() throws Exception {
		ArrayList<String> list = new ArrayList<String>();
		list.add("式神");
		CommandHelper.saveObject(list, "saved");
		assertEquals(list, CommandHelper.readObject("saved"));
		assertNull(CommandHelper.readObject("never saved"));
		// Mode 0 is Context.MODE_PRIVATE; plain bytes leave a file that exists but holds no
		// serialized object, and readObject must give null for it rather than throw.
		try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("broken", 0)) {
			out.write("not an object".getBytes());
		}
		assertNull(CommandHelper.readObject("broken"));
	}

	@Test
	public void listGesturesAskOnlyWhenPulledFarEnoughAndEnabled() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// XListView is built directly inside a real activity so its gestures can be driven without
		// the home fragment.
		XListView list = new XListView(activity, null);
		activity.setContentView(list);
		// asked[0] counts refresh callbacks and asked[1] load-more callbacks; an array lets the
		// anonymous listener change them.
		final int[] asked = new int[2];
		list.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				asked[0]++;
			}

			@Override
			public void onLoadMore() {
				asked[1]++;
			}
		});
		// A 50 pixel pull is too short to refresh, and the upward drag does nothing while
		// pull-load is off, so both counters stay at 0.
		pull(list, 50);
		drag(list, 0, -300);
		assertEquals(0, asked[0] + asked[1]);
		list.setPullLoadEnable(true);
		drag(list, 0, -300);
		assertEquals(1, asked[1]);
		// Two full pulls give only one refresh, because the first has not been ended with
		// stopRefresh when the second comes.
		pull(list, 300);
		pull(list, 300);
		assertEquals(1, asked[0]);
		list.stopRefresh();
		// Once refreshing is stopped and pull refresh is disabled, a further 300 pixel pull asks
		// nothing.
		list.setPullRefreshEnable(false);
		pull(list, 300);
		assertEquals(1, asked[0]);
	}

	@Test
	public void downloadButtonStartsAgainAfterAFailureAndOpensAnInstalledApp() {
		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		TextView button = new TextView(activity);
		ProgressBar bar = new ProgressBar(activity);
		DownloadData game = new DownloadData("1001", "百鬼夜行", null, "com.example.hundredghosts", "1.2M",
				"http://mobile.guide-app.example/files/game.apk", "2.0");
		// With serverDown the first click's download fails; the test takes a negative progress for
		// the path as that failed state.
		serverDown();
		DownloadService.showDownload(activity, game, 1, button, bar, null);
		button.performClick();
		waitFor(() -> DownloadService.getProgress(game.getDownloadPath()) < 0);
		// Showing the button again after the failure puts it back to 下载, and the download store
		// holds exactly one record for kind 1.
		DownloadService.showDownload(activity, game, 1, button, bar, null);
		assertEquals("下载", button.getText().toString());
		assertEquals(1, DownloadService.getDownloadDao().getDownloadData(1).size());

		// A launcher activity registered for the game's package makes the app count as installed,
		// so the button reads 打开 and a click starts that package.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.example.hundredghosts");
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.example.hundredghosts";
		info.activityInfo.name = "com.example.hundredghosts.Main";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(launch, info);
		DownloadService.showDownload(activity, game, 1, button, bar, null);
		assertEquals("打开", button.getText().toString());
		button.performClick();
		assertEquals("com.example.hundredghosts", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
	}

	@Test
	public void aListenerThatLeavesDuringABroadcastDoesNotKeepItFromTheNextOne() {
		List<String> heard = new ArrayList<String>();
		// This listener removes itself from ActivityManager inside its own callback, while the
		// broadcast is still going through the listeners.
		IResponse leaving = new Listener(heard, "leaving") {
			@Override
			public void onBoardCast(int what, Object... obj) {
				super.onBoardCast(what, obj);
				ActivityManager.getInstance().remove(this);
			}
		};
		IResponse staying = new Listener(heard, "staying");
		ActivityManager.getInstance().add(leaving);
		ActivityManager.getInstance().add(staying);
		ActivityManager.getInstance().boardCast(100, "action_update_all_data");
		// staying is removed so it does not stay registered in the singleton for later tests.
		ActivityManager.getInstance().remove(staying);
		// Both names, in add order, show the removal during the broadcast did not skip the
		// listener after it.
		assertEquals(Arrays.asList("leaving", "staying"), heard);
	}

	/**
	 * Records its name in the shared list on every broadcast; the two set-up callbacks stay empty
	 * because only onBoardCast matters here.
	 */
	private static class Listener implements IResponse {
		private final List<String> heard;
		private final String name;

		Listener(List<String> heard, String name) {
			this.heard = heard;
			this.name = name;
		}

		@Override
		public void doInitFindView() {
		}

		@Override
		public void doInitData() {
		}

		@Override
		public void onBoardCast(int what, Object... obj) {
			heard.add(name);
		}
	}

	@Test
	public void startOffersNoUpdateForTheInstalledVersion() {
		startMain();
		// settle gives the start-up version check time to finish; no alert dialog means the served
		// version was not taken as newer than the installed one.
		settle(300);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
