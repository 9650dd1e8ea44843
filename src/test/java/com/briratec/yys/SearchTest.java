/*
 * Tests of the search flow: SearchActivity's term entry and saved history, SearchDataActivity's
 * paged results, and its no-match and failure views. search types a term and presses the button,
 * results reads the next started intent and gives its name extra, and resultsOf opens
 * SearchDataActivity directly with that extra. History is checked across fresh launches, so it
 * must outlive the activity that made it.
 */
package com.briratec.yys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.briratec.yys.activity.SearchActivity;
import com.briratec.yys.activity.SearchDataActivity;
import com.briratec.yys.model.FragmentListModel;
import com.briratec.yys.model.SearchHistoryModel;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SearchTest extends AppTestBase {

	/**
	 * Types term into activity's search head and presses its search button; gives the term that
	 * the results page was started with, or null.
	 */
	private static String search(Activity activity, String term) {
		((EditText) activity.findViewById(R.id.search_head_edit)).setText(term);
		activity.findViewById(R.id.search_head_search).performClick();
		return results(activity);
	}

	/**
	 * Gives null when no activity was started; otherwise asserts the intent goes to
	 * SearchDataActivity and returns the term it carries under name.
	 */
	private static String results(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		assertEquals(SearchDataActivity.class.getName(), intent.getComponent().getClassName());
		return intent.getStringExtra("name");
	}

	private static SearchDataActivity resultsOf(String term) {
		return Robolectric.buildActivity(SearchDataActivity.class, new Intent().putExtra("name", term)).setup().get();
	}

	@Test
	public void searchKeepsItsHistoryAcrossLaunchesAndSearchesFromIt() {
		SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
		// search_text stays hidden while there is no history.
		assertEquals(View.GONE, activity.findViewById(R.id.search_text).getVisibility());
		// An empty term starts nothing and leaves the search screen open.
		assertNull(search(activity, ""));
		assertFalse(activity.isFinishing());
		// A real term starts the results page and finishes the search screen.
		assertEquals("式神", search(activity, "式神"));
		assertTrue(activity.isFinishing());
		assertEquals("御魂", search(Robolectric.buildActivity(SearchActivity.class).setup().get(), "御魂"));

		activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
		ListView history = (ListView) activity.findViewById(R.id.search_listview);
		// The two earlier searches give two rows in the order made, 式神 at 0 and 御魂 at 1; reading
		// through getView also checks the row layout, not just the data.
		assertEquals(2, history.getCount());
		assertEquals("御魂", ((SearchHistoryModel) history.getItemAtPosition(1)).getName());
		assertEquals("御魂", textOf(history.getAdapter().getView(1, null, history), R.id.search_list_itme_text));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.search_text).getVisibility());
		// Clicking a history row searches its term.
		history.performItemClick(null, 0, history.getItemIdAtPosition(0));
		assertEquals("式神", results(activity));

		activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
		// search_text clears the history: the list empties, the link hides, and a new launch still
		// shows no rows.
		activity.findViewById(R.id.search_text).performClick();
		assertEquals(0, ((ListView) activity.findViewById(R.id.search_listview)).getCount());
		assertEquals(View.GONE, activity.findViewById(R.id.search_text).getVisibility());
		activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
		assertEquals(0, ((ListView) activity.findViewById(R.id.search_listview)).getCount());
	}

	@Test
	public void resultsComePageByPageToTheEndAndOpenPosts() {
		SearchDataActivity activity = resultsOf("式神");
		ListView list = (ListView) activity.findViewById(R.id.activity_search_listview);
		waitFor(() -> list.getVisibility() == View.VISIBLE);
		// a page that fails is asked for again on the next scroll
		serverDown();
		// The next page request fails and the no-data view appears while the list keeps what it
		// had.
		scrollToBottom(list, activity);
		View failed = activity.findViewById(R.id.activity_search_data_nodata);
		waitFor(() -> failed.getVisibility() == View.VISIBLE);
		System.clearProperty("stub.content");
		// With stub.content cleared, later scrolls fetch the failed page again and go on until the
		// end message.
		assertEquals("没有更多数据", loadToTheEnd(list, () -> scrollToBottom(list, activity)));
		int posts = 0;
		for (int i = 0; i < list.getCount(); i++) {
			// Only FragmentListModel items count as posts; header and footer rows are skipped.
			if (list.getItemAtPosition(i) instanceof FragmentListModel) {
				assertTrue(((FragmentListModel) list.getItemAtPosition(i)).getTitle().contains("式神"));
				posts++;
			}
		}
		// 23 posts over all pages, each title containing the term.
		assertEquals(23, posts);

		// The first post sits right after the header views, so its position equals the header
		// count.
		int first = list.getHeaderViewsCount();
		list.performItemClick(null, first, list.getItemIdAtPosition(first));
		assertEquals("正文 " + ((FragmentListModel) list.getItemAtPosition(first)).getDetail_url(), webPage(activity));
		// A new search from the results page starts another results page and finishes this one.
		assertEquals("御魂", search(activity, "御魂"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aTermWithAnAmpersandIsSearchedWhole() {
		// The first post's title is changed to hold the whole term with its &, so it is the post
		// the search must find.
		content(c -> c.getJSONArray("posts").getJSONObject(0).put("title", "资讯：御魂&式神搭配"));
		SearchDataActivity activity = resultsOf("御魂&式神");
		ListView list = (ListView) activity.findViewById(R.id.activity_search_listview);
		waitFor(() -> list.getVisibility() == View.VISIBLE);
		// Rows minus headers and footers leaves exactly 1, the renamed post.
		assertEquals(1, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		assertEquals("资讯：御魂&式神搭配", ((FragmentListModel) list.getItemAtPosition(list.getHeaderViewsCount())).getTitle());
	}

	@Test
	public void aTermWithNoMatchSaysSoAndAFailureShowsTheNoDataView() {
		SearchDataActivity activity = resultsOf("不存在的词");
		View noData = activity.findViewById(R.id.activity_search_data_nodata);
		// A term matching nothing shows the no-data view with its no-match text.
		waitFor(() -> noData.getVisibility() == View.VISIBLE);
		assertEquals("找不到匹配项", textOf(noData, R.id.itme_nodata_text));

		serverDown();
		activity = resultsOf("式神");
		View failed = activity.findViewById(R.id.activity_search_data_nodata);
		waitFor(() -> failed.getVisibility() == View.VISIBLE);
		// A failed request shows the same no-data view and keeps the result list hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.activity_search_listview).getVisibility());
	}
}
