/*
 * Drives MainActivity's category pages against the content server. For each page in PAGES, the
 * first test opens it from the menu, checks its posts by title prefix and count, pages to the end,
 * refreshes by a pull, breaks the server with serverDown and recovers through the error view's
 * retry. Other tests cover cached posts while the server is down, the video grid's swipe paging, a
 * strategy fragment added by hand, empty content, late answers after a page is left, and the web
 * and about activities. Tests switch the server's content with serverDown, content and
 * clearProperty between steps, so the order of steps decides which answer each request gets.
 */
package com.briratec.yys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.briratec.yys.activity.AboutusItmoActivity;
import com.briratec.yys.activity.MainActivity;
import com.briratec.yys.activity.WebViewActivity;
import com.briratec.yys.fragment.StartegyFragment;
import com.briratec.yys.model.FragmentListModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class CategoryTest extends AppTestBase {
	/**
	 * Each category page: its menu item, list, loading and error views, the word its posts' titles
	 * start with, and how many posts of its type the default content has.
	 */
	private static final Object[][] PAGES = {
			{ R.id.itme_main_menu_news, R.id.fragment_news_listview, R.id.fragment_news_loading, R.id.fragment_news_error, "资讯", 23 },
			{ R.id.itme_main_menu_newplayer, R.id.fragment_newpleyer_listview, R.id.fragment_newpleyer_loading, R.id.fragment_newpleyer_error, "新手", 12 },
			{ R.id.itme_main_menu_synthesis, R.id.fragment_synthesis_listview, R.id.fragment_synthesis_loading, R.id.fragment_synthesis_error, "综合", 11 },
			{ R.id.itme_main_menu_shishen, R.id.fragment_shishen_listview, R.id.fragment_shishen_loading, R.id.fragment_shishen_error, "式神", 12 },
			{ R.id.itme_main_menu_skill, R.id.fragment_skill_listview, R.id.fragment_skill_loading, R.id.fragment_skill_error, "技能", 6 },
			{ R.id.itme_main_menu_yuhun, R.id.fragment_yuhun_listview, R.id.fragment_yuhun_loading, R.id.fragment_yuhun_error, "御魂", 11 } };

	/**
	 * Returns once the loading view is GONE. The error view can become visible after that, so
	 * callers that expect it wait for it separately.
	 */
	private static ListView open(MainActivity activity, Object[] page) {
		pickFromMenu(activity, (Integer) page[0]);
		ListView list = (ListView) activity.findViewById((Integer) page[1]);
		View loading = activity.findViewById((Integer) page[2]);
		waitFor(() -> loading.getVisibility() == View.GONE);
		return list;
	}

	/**
	 * Counts only rows whose item is a FragmentListModel, which leaves out header and footer rows,
	 * and fails the test if any counted title lacks the prefix.
	 */
	private static int posts(ListView list, String word) {
		int posts = 0;
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemAtPosition(i) instanceof FragmentListModel) {
				assertTrue(((FragmentListModel) list.getItemAtPosition(i)).getTitle().startsWith(word));
				posts++;
			}
		}
		return posts;
	}

	@Test
	public void categoryPagesListTheirTypePageToTheEndRefreshRecoverAndOpenPosts() {
		MainActivity activity = startMain();
		for (Object[] page : PAGES) {
			ListView list = open(activity, page);
			String word = (String) page[4];
			int total = (Integer) page[5];
			// The first page holds at most 10 posts; for example, the skill page's 6 give 6, and
			// the news page's 23 give 10.
			assertEquals(Math.min(total, 10), posts(list, word));
			AbsListView.OnScrollListener fragment = (AbsListView.OnScrollListener) frameFragment(activity);
			View error = activity.findViewById((Integer) page[3]);
			if (total < 10) {
				// a short first page drops the footer and loads no more
				assertEquals(0, list.getFooterViewsCount());
				// Cleared so that a toast from an earlier page or step cannot count as one from
				// this scroll.
				ShadowToast.reset();
				scrollToBottom(list, fragment);
				idle(Duration.ofMillis(300));
				// null means no toast of any kind, so the scroll asked for nothing.
				assertEquals(null, ShadowToast.getTextOfLatestToast());
			} else {
				// a page that fails is asked for again on the next scroll
				serverDown();
				scrollToBottom(list, fragment);
				waitFor(() -> error.getVisibility() == View.VISIBLE);
				// Default content comes back before the next scroll, so the retried page succeeds.
				System.clearProperty("stub.content");
				// Each scroll loads one more page until an empty answer brings the end-of-data
				// toast. For news: 10, then 20, then 23, and a fourth request gives the toast.
				assertEquals("没有更多数据", loadToTheEnd(list, () -> scrollToBottom(list, fragment)));
			}
			// After paging, the list holds every post of the page's type in the default content.
			assertEquals(total, posts(list, word));

			// The single 300 px move grows the header by int(300 / 1.8) = 166 px, past the 60 px
			// pullHeight at density 1, so the release starts a refresh.
			pull(list, 300);
			// a short page has its posts before the answer comes; the refresh ends when the header's
			// progress hides
			View progress = list.findViewById(R.id.xlistview_header_progressbar);
			// A refresh brings the list back to the first page only, so the count drops to at most
			// 10.
			waitFor(() -> progress.getVisibility() == View.GONE && posts(list, word) == Math.min(total, 10));

			serverDown();
			pull(list, 300);
			waitFor(() -> error.getVisibility() == View.VISIBLE);
			// A failed refresh still ends the header's progress, not just shows the error view.
			assertEquals(View.GONE, progress.getVisibility());
			System.clearProperty("stub.content");
			// The retry runs against the default content again, and success hides both the loading
			// and error views.
			error.findViewById(R.id.tv_netword_error_refresh).performClick();
			View loading = activity.findViewById((Integer) page[2]);
			waitFor(() -> loading.getVisibility() == View.GONE);
			assertEquals(View.GONE, error.getVisibility());

			// Header rows come before the posts, so the first post's adapter position equals the
			// header count.
			int first = list.getHeaderViewsCount();
			list.performItemClick(null, first, list.getItemIdAtPosition(first));
			FragmentListModel post = (FragmentListModel) list.getItemAtPosition(first);
			// webPage fails unless WebViewActivity was started, then compares the post's title and
			// detail URL with the intent's extras.
			assertEquals(post.getTitle() + " " + post.getDetail_url(), webPage(activity));
		}
	}

	@Test
	public void eachPageShowsItsOwnCachedPostsWhenTheServerIsDown() {
		MainActivity activity = startMain();
		for (Object[] page : PAGES) {
			// Opening each page once while the server answers stores its first page in the cache.
			open(activity, page);
		}
		serverDown();
		// A fresh activity with the server down can fill its pages only from the cache.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		for (Object[] page : PAGES) {
			ListView list = open(activity, page);
			// Counting with each page's own prefix shows that no page displays another type's
			// cached posts.
			assertEquals(Math.min((Integer) page[5], 10), posts(list, (String) page[4]));
			View error = activity.findViewById((Integer) page[3]);
			// The error view still appears, because the fetch fails even though the cached posts
			// are shown.
			waitFor(() -> error.getVisibility() == View.VISIBLE);
		}
	}

	/**
	 * Shows position in grid, then moves a finger on it.
	 */
	private static void swipe(GridView grid, int position) {
		grid.setSelection(position);
		idle(Duration.ofMillis(100));
		long now = SystemClock.uptimeMillis();
		// Only a move event is sent, through dispatchTouchEvent, so whatever watches the grid's
		// touches sees the grid resting at the given position.
		grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 10, 0));
	}

	@Test
	public void videoGridLoadsMoreOnASwipeAtItsEndRecoversAndOpensVideos() {
		MainActivity activity = startMain();
		// The server is down before the video page opens, so its first load fails and shows the
		// error view.
		serverDown();
		pickFromMenu(activity, R.id.itme_main_menu_video);
		View error = activity.findViewById(R.id.fragment_video_error);
		waitFor(() -> error.getVisibility() == View.VISIBLE);
		// five videos come and are cached; the page shown again has them first, then the ten of
		// its new first page
		int[] videos = { 0 };
		// Keeps the first five posts of type 2330 and removes later ones. The counter rises only
		// for that type, because && skips it otherwise; for example, the sixth such post makes it
		// 6 > 5 and is removed.
		content(c -> c.getJSONArray("posts").removeIf(p -> ((JSONObject) p).getIntValue("type") == 2330 && ++videos[0] > 5));
		error.findViewById(R.id.tv_netword_error_refresh).performClick();
		GridView grid = (GridView) activity.findViewById(R.id.fragment_video_gridview);
		waitFor(() -> grid.getCount() == 5);
		assertEquals(View.GONE, error.getVisibility());
		// Default content is restored before the page is opened again.
		System.clearProperty("stub.content");
		pickFromMenu(activity, R.id.itme_main_menu_main);
		// Leaving the video page and opening it again makes it load a fresh first page.
		pickFromMenu(activity, R.id.itme_main_menu_video);
		waitFor(() -> grid.getCount() == 10);
		// The first grid item is still a post with the video title prefix.
		assertTrue(((FragmentListModel) grid.getItemAtPosition(0)).getTitle().startsWith("视频"));

		// a swipe at the top asks for nothing; at the end a failed page is asked for again
		swipe(grid, 0);
		settle(300);
		// The count is unchanged after 300 ms, so a swipe at the top requested nothing.
		assertEquals(10, grid.getCount());
		serverDown();
		// Position 9 is the last of ten items, so this swipe is at the grid's end and asks for the
		// next page, which fails.
		swipe(grid, 9);
		waitFor(() -> error.getVisibility() == View.VISIBLE);
		System.clearProperty("stub.content");
		// Each round swipes at whatever item is last now, until the end-of-data toast appears.
		assertEquals("没有更多数据", loadToTheEnd(grid, () -> swipe(grid, grid.getCount() - 1)));
		// The default content has 12 videos: the first page gives 10 and the next gives 2.
		assertEquals(12, grid.getCount());

		// The grid has no header rows, so position 11 is the twelfth video itself.
		grid.performItemClick(null, 11, grid.getItemIdAtPosition(11));
		FragmentListModel video = (FragmentListModel) grid.getItemAtPosition(11);
		assertEquals(video.getTitle() + " " + video.getDetail_url(), webPage(activity));
	}

	@Test
	public void strategyPageAddedByACallerListsItsTypeAndLoadsMoreWhenPulledUp() {
		MainActivity activity = startMain();
		// The fragment is swapped in directly instead of through the menu.
		activity.getSupportFragmentManager().beginTransaction()
				.replace(R.id.activity_main_frame, new StartegyFragment()).commit();
		idle(Duration.ZERO);
		ListView list = (ListView) activity.findViewById(R.id.fragment_startegy_listview);
		waitFor(() -> activity.findViewById(R.id.fragment_startegy_loading).getVisibility() == View.GONE);
		// The first page gives 10 posts, all with the same prefix as the shishen page.
		assertEquals(10, posts(list, "式神"));
		// header and footer rows open nothing
		list.performItemClick(null, 0, list.getItemIdAtPosition(0));
		list.performItemClick(null, list.getCount() - 1, list.getItemIdAtPosition(list.getCount() - 1));
		// null shows that neither click started any activity.
		assertNull(shadowOf(activity).getNextStartedActivity());

		// a page that fails is asked for again on the next pull
		serverDown();
		// A 300 px upward drag on the last row puts the pull-up total past pullHeight, so the
		// release asks for the next page, which fails.
		drag(list, list.getCount() - 1, -300);
		View error = activity.findViewById(R.id.fragment_startegy_error);
		waitFor(() -> error.getVisibility() == View.VISIBLE);
		System.clearProperty("stub.content");
		drag(list, list.getCount() - 1, -300);
		// 12 is the whole count of this type, as on the shishen page.
		waitFor(() -> posts(list, "式神") == 12);
		// past the end pulling up stops, until a refresh brings a first page again
		ShadowToast.reset();
		drag(list, list.getCount() - 1, -300);
		waitFor(() -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()));
		// The pull refresh brings back a first page of 10, after which pulling up loads again.
		pull(list, 300);
		View progress = list.findViewById(R.id.xlistview_header_progressbar);
		waitFor(() -> progress.getVisibility() == View.GONE && posts(list, "式神") == 10);
		drag(list, list.getCount() - 1, -300);
		waitFor(() -> posts(list, "式神") == 12);
	}

	@Test
	public void aPageWithNoPostsStopsLoadingAndShowsTheErrorView() {
		MainActivity activity = startMain();
		// With no posts at all, every type's first page comes back empty.
		content(c -> c.getJSONArray("posts").clear());
		for (Object[] page : PAGES) {
			open(activity, page);
			// The error view is already showing by the time loading has ended.
			assertEquals(View.VISIBLE, activity.findViewById((Integer) page[3]).getVisibility());
		}
		pickFromMenu(activity, R.id.itme_main_menu_video);
		waitFor(() -> activity.findViewById(R.id.fragment_video_loading).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_video_error).getVisibility());
		activity.getSupportFragmentManager().beginTransaction()
				.replace(R.id.activity_main_frame, new StartegyFragment()).commit();
		idle(Duration.ZERO);
		waitFor(() -> activity.findViewById(R.id.fragment_startegy_loading).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_startegy_error).getVisibility());
	}

	@Test
	public void lateNewsAnswersNeitherRepeatPostsNorFailOnceThePageIsLeft() {
		MainActivity activity = startMain();
		// Opening news once caches its first page; leaving it lets the next visit start from that
		// cache.
		open(activity, PAGES[0]);
		pickFromMenu(activity, R.id.itme_main_menu_main);
		// the cached first page waits for its answer, and a scroll meanwhile asks for nothing
		System.setProperty("stub.delay", "1000");
		// Every answer now waits 1000 ms, so the page shows cached posts while its first request
		// is still open.
		ListView list = open(activity, PAGES[0]);
		AbsListView.OnScrollListener fragment = (AbsListView.OnScrollListener) frameFragment(activity);
		scrollToBottom(list, fragment);
		System.clearProperty("stub.delay");
		// 1500 ms is longer than the 1000 ms delay, so the delayed answer has arrived.
		settle(1500);
		// Still 10: the answer did not add its posts again, and the scroll during the wait loaded
		// nothing.
		assertEquals(10, posts(list, "资讯"));

		// the end-of-data answer comes after the page was left
		scrollToBottom(list, fragment);
		waitFor(() -> posts(list, "资讯") == 20);
		scrollToBottom(list, fragment);
		// News has 23 posts, so the third page adds only 3.
		waitFor(() -> posts(list, "资讯") == 23);
		// The next answer waits 500 ms, which gives time to leave the page before it comes.
		System.setProperty("stub.delay", "500");
		ShadowToast.reset();
		scrollToBottom(list, fragment);
		pickFromMenu(activity, R.id.itme_main_menu_main);
		// 1000 ms is longer than the 500 ms delay, so the late end-of-data answer has come back.
		settle(1000);
		// No toast appears from a page that was already left, and nothing fails.
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void webPageShowsItsTitleLoadsItsUrlAndBackCloses() {
		// The activity is built directly with the title and URL extras that a post click would
		// send.
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class,
				new android.content.Intent().putExtra(WebViewActivity.TITLE, "正文")
						.putExtra(WebViewActivity.DETAIL_URL, "http://mobile.guide-app.example/detail/1"))
				.setup().get();
		assertEquals("正文", ((TextView) web.findViewById(R.id.activity_head_title)).getText().toString());
		// The WebView's shadow records the last URL it was asked to load.
		assertEquals("http://mobile.guide-app.example/detail/1",
				shadowOf((WebView) web.findViewById(R.id.wv_strategy_details)).getLastLoadedUrl());
		web.findViewById(R.id.activity_head_back).performClick();
		// The header's back button finishes the activity.
		assertTrue(web.isFinishing());

		// The about page uses the same header views and back behavior.
		AboutusItmoActivity about = Robolectric.buildActivity(AboutusItmoActivity.class).setup().get();
		assertEquals("关于爱萌ITMO", ((TextView) about.findViewById(R.id.activity_head_title)).getText().toString());
		about.findViewById(R.id.activity_head_back).performClick();
		assertTrue(about.isFinishing());
	}
}
