package com.briratec.yys;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.briratec.yys.activity.MainActivity;
import com.briratec.yys.activity.WebViewActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import contentserver.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * Runs each test against the stand-in content server, with its default content unless a test
 * names another.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	@Before
	public void startServer() {
		ContentServer.start();
		System.clearProperty("stub.content");
	}

	@After
	public void restoreContent() {
		System.clearProperty("stub.content");
		System.clearProperty("stub.delay");
	}

	/**
	 * Makes the server answer every request with an error, as if it can't be had.
	 */
	public static void serverDown() {
		System.setProperty("stub.content", "target/no-such-content.json");
	}

	/**
	 * Makes the server answer from the default content as change leaves it.
	 */
	public static void content(Consumer<JSONObject> change) {
		try {
			JSONObject content = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/content/content.json")),
					StandardCharsets.UTF_8), Feature.OrderedField);
			change.accept(content);
			Path file = Paths.get("target/test-content.json");
			Files.write(file, content.toJSONString().getBytes(StandardCharsets.UTF_8));
			System.setProperty("stub.content", file.toString());
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Lets the main looper run, so the server's answers arrive, until condition holds.
	 */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			idle(Duration.ZERO);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		idle(Duration.ZERO);
	}

	/**
	 * Lets the main looper run for millis of real time.
	 */
	public static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	public static void idle(Duration duration) {
		shadowOf(Looper.getMainLooper()).idleFor(duration);
	}

	/**
	 * Whether a stand-in logged, under tag, a message holding text.
	 */
	public static boolean logged(String tag, String text) {
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.contains(text));
	}

	public static MainActivity startMain() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.fragment_main_listview);
		// the pull header and banner header, the game row, ten posts and the footer
		waitFor(() -> list.getCount() == 14);
		return activity;
	}

	/**
	 * Opens activity's menu, picks the item itemId and lets the page switch.
	 */
	public static void pickFromMenu(Activity activity, int itemId) {
		activity.findViewById(R.id.activity_main_head_menu).performClick();
		activity.findViewById(itemId).performClick();
		idle(Duration.ofSeconds(1));
	}

	public static Object frameFragment(FragmentActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.activity_main_frame);
	}

	public static int imageOf(View image) {
		return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
	}

	public static String textOf(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * The activity that activity started last, checked to be WebViewActivity; gives its title and
	 * URL extras.
	 */
	public static String webPage(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		if (!WebViewActivity.class.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("not a web page: " + intent);
		}
		return intent.getStringExtra(WebViewActivity.TITLE) + " " + intent.getStringExtra(WebViewActivity.DETAIL_URL);
	}

	/**
	 * Asks list for more with loadMore until a toast says there is no more; gives that toast.
	 */
	public static String loadToTheEnd(AbsListView list, Runnable loadMore) {
		ShadowToast.reset();
		while (ShadowToast.getTextOfLatestToast() == null) {
			int count = list.getCount();
			loadMore.run();
			waitFor(() -> list.getCount() != count || ShadowToast.getTextOfLatestToast() != null);
		}
		return ShadowToast.getTextOfLatestToast();
	}

	public static void scrollToBottom(AbsListView list, AbsListView.OnScrollListener listener) {
		list.setSelection(list.getCount() - 1);
		idle(Duration.ofMillis(100));
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/**
	 * Pulls list down from its top by distance pixels and lets go.
	 */
	public static void pull(ListView list, float distance) {
		drag(list, 0, distance);
	}

	/**
	 * Shows position in list, then drags the list by distance pixels (up when negative) and lets go.
	 */
	public static void drag(ListView list, int position, float distance) {
		list.setSelection(position);
		idle(Duration.ofMillis(100));
		long now = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 100, 0));
		list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 100 + distance, 0));
		list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 100 + distance, 0));
	}
}
