/*
 * Robolectric tests of the home screen in MainActivity, driven through real views: the first page
 * of the home list with its banner, game row and timed ad, paging and pull-to-refresh with
 * recovery after server failures, the game row's download button, the side menu and the double
 * back press. Each test starts from startMain and the AppTestBase helpers, and waits on view state
 * with waitFor or idle rather than calling into fragments. Server failures are set up with
 * serverDown, and the tests clear the stub.content system property before each retry.
 */
package com.briratec.yys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.briratec.yys.activity.MainActivity;
import com.briratec.yys.activity.SearchActivity;
import com.briratec.yys.fragment.*;
import com.briratec.yys.model.FragmentListModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class HomeTest extends AppTestBase {

	@Test
	public void startShowsFirstPageBannersGameAndAdBanner() {
		// startMain gives a set-up MainActivity whose first page is the home page, so the header
		// title and the home menu item already carry the home drawables.
		MainActivity activity = startMain();
		assertEquals(R.drawable.yys_main_head_main, imageOf(activity.findViewById(R.id.activity_main_head_title)));
		assertEquals(R.drawable.yys_menu_main_click, imageOf(activity.findViewById(R.id.itme_main_menu_main)));
		// Position 2 of the list is the game row and position 3 the first post, with two header
		// rows ahead of them; the later tests count rows on this layout.
		ListView list = (ListView) activity.findViewById(R.id.fragment_main_listview);
		assertEquals("百鬼夜行", ((com.briratec.yys.model.GameModel) list.getItemAtPosition(2)).getName());
		assertEquals("资讯：百鬼夜行新版本今日上线", ((FragmentListModel) list.getItemAtPosition(3)).getTitle());
		assertEquals("冬季庆典活动火热进行中", textOf(activity.findViewById(R.id.fragment_main_content_advertview), R.id.tv_viewpager_title));

		View advert = activity.findViewById(R.id.rl_advert);
		// The ad bar is not visible at start and appears later, so the test polls for VISIBLE
		// instead of asserting at once.
		waitFor(() -> advert.getVisibility() == View.VISIBLE);
		assertEquals("百鬼夜行", textOf(advert, R.id.id_txt_download_tip));
		// a device without the stock browser opens the ad in the browser it has
		shadowOf(activity.getApplication()).checkActivities(true);
		// With checkActivities on, Robolectric lets startActivity through only for intents that a
		// registered activity resolves, so a browser is registered for the ad URL alone.
		ResolveInfo otherBrowser = new ResolveInfo();
		otherBrowser.activityInfo = new ActivityInfo();
		otherBrowser.activityInfo.packageName = "org.example.browser";
		otherBrowser.activityInfo.name = "org.example.browser.Browser";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW, Uri.parse("http://mobile.gamesite.example/detail/advert")), otherBrowser);
		// Clicking download on the ad must start a VIEW intent for the ad's URL and record a
		// statistics event with the strategy id.
		activity.findViewById(R.id.tv_download).performClick();
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://mobile.gamesite.example/detail/advert", browser.getDataString());
		assertTrue(logged("StatService", "eventId=strategy_id"));
		// After five seconds of idle time the ad bar hides itself with no further action.
		idle(Duration.ofSeconds(5));
		assertEquals(View.GONE, advert.getVisibility());

		// A second launch shows the ad again, and its close button hides it at once without
		// waiting out the timer.
		MainActivity again = startMain();
		View shown = again.findViewById(R.id.rl_advert);
		waitFor(() -> shown.getVisibility() == View.VISIBLE);
		again.findViewById(R.id.iv_close).performClick();
		assertEquals(View.GONE, shown.getVisibility());
	}

	@Test
	public void homeListRefreshesPagesToTheEndRecoversFromErrorsAndOpensPosts() {
		MainActivity activity = startMain();
		MainFragment fragment = (MainFragment) frameFragment(activity);
		ListView list = (ListView) activity.findViewById(R.id.fragment_main_listview);
		scrollToBottom(list, fragment);
		// Two headers, the game row, 10 posts and the footer give 14 rows after the first page,
		// and each further page adds 10, so 24 means page two has arrived and position 13 is its
		// first post.
		waitFor(() -> list.getCount() == 24);
		String second = ((FragmentListModel) list.getItemAtPosition(13)).getTitle();
		// A 300 pixel pull refreshes from the first page, dropping page two and going back to 14
		// rows.
		pull(list, 300);
		waitFor(() -> list.getCount() == 14);
		// a retry after a failed page asks for that page
		serverDown();
		scrollToBottom(list, fragment);
		View error = activity.findViewById(R.id.fragment_main_error);
		waitFor(() -> error.getVisibility() == View.VISIBLE);
		System.clearProperty("stub.content");
		// With stub.content cleared, the error view's refresh link must load page two again, so
		// position 13 must hold the same post as before the failure.
		error.findViewById(R.id.tv_netword_error_refresh).performClick();
		waitFor(() -> list.getCount() == 24);
		assertEquals(second, ((FragmentListModel) list.getItemAtPosition(13)).getTitle());

		// loadToTheEnd keeps scrolling until paging stops and gives back the message shown, which
		// must be the no-more-data prompt.
		assertEquals("没有更多数据", loadToTheEnd(list, () -> scrollToBottom(list, fragment)));
		// 87 posts, the game row and the banner and pull headers; the footer is gone
		assertEquals(90, list.getCount());
		// past the end, scrolling asks for nothing more
		ShadowToast.reset();
		scrollToBottom(list, fragment);
		settle(500);
		// No toast at all 500 ms after the scroll is how the test sees that nothing more was
		// requested.
		assertNull(ShadowToast.getTextOfLatestToast());

		serverDown();
		pull(list, 300);
		// A failed pull-to-refresh also shows the error view; the retry from it must reload only
		// the first page, 14 rows, with both the loading and the error views hidden.
		waitFor(() -> error.getVisibility() == View.VISIBLE);
		System.clearProperty("stub.content");
		error.findViewById(R.id.tv_netword_error_refresh).performClick();
		View loading = activity.findViewById(R.id.fragment_main_loading);
		waitFor(() -> loading.getVisibility() == View.GONE);
		assertEquals(View.GONE, error.getVisibility());
		assertEquals(14, list.getCount());

		// Position 3 is the first post; webPage reports the opened page as its title and URL
		// joined by a space.
		list.performItemClick(null, 3, list.getItemIdAtPosition(3));
		assertEquals("资讯：百鬼夜行新版本今日上线 http://mobile.guide-app.example/detail/1", webPage(activity));
		ViewGroup pager = (ViewGroup) activity.findViewById(R.id.vp);
		// The first banner page opens the banner's own detail URL, not a post's.
		pager.getChildAt(0).performClick();
		assertEquals("冬季庆典活动火热进行中 http://mobile.gamesite.example/detail/banner1", webPage(activity));
	}

	@Test
	public void gameRowDownloadsTheGameAndShowsItOnTheSettingsPage() {
		MainActivity activity = startMain();
		ListView list = (ListView) activity.findViewById(R.id.fragment_main_listview);
		// A ListView's children are only its laid-out rows, so adapter position 2, the game row,
		// is child 2 minus the first visible position.
		View gameRow = list.getChildAt(2 - list.getFirstVisiblePosition());
		assertEquals("下载", textOf(gameRow, R.id.tv_item_game_download));
		gameRow.findViewById(R.id.tv_item_game_download).performClick();
		idle(Duration.ZERO);
		// Clicking download on the game row switches the frame to SettingFragment with the
		// settings header.
		assertTrue(frameFragment(activity) instanceof SettingFragment);
		assertEquals(R.drawable.yys_main_head_setting, imageOf(activity.findViewById(R.id.activity_main_head_title)));
		ListView games = (ListView) activity.findViewById(R.id.down_game_list);
		// The adapter builds a fresh view for position 0 with no convert view, so the text follows
		// the current data, not a recycled row.
		assertEquals("百鬼夜行", textOf(games.getAdapter().getView(0, null, games), R.id.tv_item_game_name));
		// The button reads 安装 only once the download completes, so the test polls for it.
		waitFor(() -> textOf(games.getAdapter().getView(0, null, games), R.id.tv_item_game_download).equals("安装"));
	}

	@Test
	public void menuSwitchesPagesTitlesAndHighlights() {
		MainActivity activity = startMain();
		View menu = activity.findViewById(R.id.activity_main_menu_itme);
		activity.findViewById(R.id.activity_main_head_menu).performClick();
		assertEquals(View.VISIBLE, menu.getVisibility());
		// A tap on the nolinear area closes the open menu; the one-second idle lets the hide
		// finish.
		activity.findViewById(R.id.itmo_main_menu_nolinear).performClick();
		idle(Duration.ofSeconds(1));
		assertEquals(View.GONE, menu.getVisibility());
		activity.findViewById(R.id.activity_main_head_menu).performClick();
		// With the menu open, back closes the menu instead of counting as an exit press.
		activity.onBackPressed();
		idle(Duration.ofSeconds(1));
		assertEquals(View.GONE, menu.getVisibility());

		// Each row holds a menu item id, the fragment class expected in the frame, the header
		// title drawable and the item's highlighted drawable; the home row is last, so the loop
		// ends back on the home page.
		Object[][] pages = { { R.id.itme_main_menu_news, NewsFragment.class, R.drawable.yys_main_head_news, R.drawable.yys_menu_news_click },
				{ R.id.itme_main_menu_newplayer, NewPleyerFragment.class, R.drawable.yys_main_head_newplayer, R.drawable.yys_menu_newplayer_click },
				{ R.id.itme_main_menu_synthesis, SynthesisFragment.class, R.drawable.yys_main_head_syntheasis, R.drawable.yys_menu_synthesis_click },
				{ R.id.itme_main_menu_video, VideoFragment.class, R.drawable.yys_main_head_video, R.drawable.yys_menu_video_click },
				{ R.id.itme_main_menu_shishen, ShiShenFragment.class, R.drawable.yys_main_head_shishen, R.drawable.yys_menu_shishen_click },
				{ R.id.itme_main_menu_yuhun, YuHunFragment.class, R.drawable.yys_main_head_yuhun, R.drawable.yys_menu_yuhun_click },
				{ R.id.itme_main_menu_skill, SkillFragment.class, R.drawable.yys_main_head_skill, R.drawable.yys_menu_skill_click },
				{ R.id.itme_main_menu_main, MainFragment.class, R.drawable.yys_main_head_main, R.drawable.yys_menu_main_click } };
		// the home page shown again has the banners that came with its new first page
		content(c -> c.getJSONArray("banners").getJSONObject(0).put("title", "新春焦点图"));
		for (Object[] page : pages) {
			pickFromMenu(activity, (Integer) page[0]);
			assertEquals(View.GONE, menu.getVisibility());
			assertEquals(page[1], frameFragment(activity).getClass());
			assertEquals(page[2], imageOf(activity.findViewById(R.id.activity_main_head_title)));
			assertEquals(page[3], imageOf(activity.findViewById((Integer) page[0])));
			// Any page other than home puts the home item back to its plain yys_menu_mian
			// drawable.
			if (page[1] != MainFragment.class) {
				assertEquals(R.drawable.yys_menu_mian, imageOf(activity.findViewById(R.id.itme_main_menu_main)));
			}
		}
		View advertView = activity.findViewById(R.id.fragment_main_content_advertview);
		// Back on the home page the banner must show the title changed before the loop, so the
		// home page reloaded its first page rather than keeping the old banners.
		waitFor(() -> textOf(advertView, R.id.tv_viewpager_title).equals("新春焦点图"));
		activity.findViewById(R.id.activity_main_head_menu).performClick();
		// The relative item starts SearchActivity instead of swapping fragments.
		activity.findViewById(R.id.itme_main_menu_relative).performClick();
		assertEquals(SearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backToastsThenFinishesWithinTwoSeconds() {
		MainActivity activity = startMain();
		// The first back press only shows the exit prompt; a second press right after finishes the
		// activity.
		activity.onBackPressed();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertTrue(!activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
