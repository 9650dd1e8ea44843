/*
 * Tests of the settings screen, both as SettingActivity and as the settings page inside
 * MainActivity: switches that persist, the push service log, the update check with its progress
 * dialog and toasts, the external links and clipboard copy, the MOMO download row, a newer version
 * offered and installed, and the picture switch's effect on home list images. The row helpers
 * build a fresh view for the first adapter row and read or click a view in it, and
 * assertInstallerOpened checks that the next started activity is an APK view intent on a file that
 * exists. The newer-version test writes its own content file under target and points stub.content
 * at it.
 */
package com.briratec.yys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.briratec.yys.activity.AboutusItmoActivity;
import com.briratec.yys.activity.ActivityManager;
import com.briratec.yys.activity.MainActivity;
import com.briratec.yys.activity.SettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

public class SettingsTest extends AppTestBase {

	private static String row(ListView list, int id) {
		// Builds position 0's view afresh with no convert view, so the text follows the adapter's
		// current data.
		return textOf(list.getAdapter().getView(0, null, list), id);
	}

	/**
	 * Clicks the download button of list's first row.
	 */
	private static void clickRowButton(ListView list, int id) {
		list.getAdapter().getView(0, null, list).findViewById(id).performClick();
	}

	private static void assertInstallerOpened(Activity activity) {
		Intent installer = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		// The intent's data path must name a real file, so the downloaded APK has to be written
		// before the installer starts.
		assertTrue(new File(installer.getData().getPath()).isFile());
	}

	@Test
	public void settingsScreenSwitchesChecksForUpdatesLinksAndDownloadsMomo() {
		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals("当前版本 1.0", ((TextView) activity.findViewById(R.id.activity_setting_version)).getText().toString());

		activity.findViewById(R.id.activity_setting_picture).performClick();
		activity.findViewById(R.id.activity_setting_push).performClick();
		// Turning push on starts the push service with the app key, seen in the log.
		assertTrue(logged("PushManager", "apiKey=yyf3sjop6pki3spq"));
		// A new SettingActivity reads the picture switch back checked, so the switch state is
		// stored outside the activity; push was left on, so this click stops it.
		activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertTrue(((ToggleButton) activity.findViewById(R.id.activity_setting_picture)).isChecked());
		activity.findViewById(R.id.activity_setting_push).performClick();
		assertTrue(logged("PushManager", "stopWork"));

		activity.findViewById(R.id.activity_setting_update).performClick();
		// The update check shows a progress dialog at once and closes it when the up-to-date toast
		// appears.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(progress.isShowing());

		activity.findViewById(R.id.activity_setting_official).performClick();
		// webPage gives the opened page's title and URL joined by a space.
		assertEquals("星野官网 http://m.portal.example/", webPage(activity));
		activity.findViewById(R.id.activity_setting_weibo).performClick();
		assertEquals("星野新浪微博 http://social.example/u/1234567890", webPage(activity));
		activity.findViewById(R.id.activity_setting_weixin).performClick();
		// The weixin item copies the account name to the clipboard and confirms with a toast.
		ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("fanportal", clip.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("已复制", ShadowToast.getTextOfLatestToast());
		activity.findViewById(R.id.activity_setting_about).performClick();
		assertEquals(AboutusItmoActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		ListView momo = (ListView) activity.findViewById(R.id.xlv_setting_list);
		// The MOMO list has one row once its data arrives.
		waitFor(() -> momo.getCount() == 1);
		assertEquals("MOMO助手", row(momo, R.id.tv_item_momo_name));
		assertEquals("下载", row(momo, R.id.tv_item_momo_download));
		clickRowButton(momo, R.id.tv_item_momo_download);
		// The row's button turns from 下载 to 安装 once the download completes, and a second click
		// opens the installer.
		waitFor(() -> row(momo, R.id.tv_item_momo_download).equals("安装"));
		clickRowButton(momo, R.id.tv_item_momo_download);
		assertInstallerOpened(activity);
		// MOMO is not one of the games
		assertEquals(0, ((ListView) activity.findViewById(R.id.down_game_list)).getCount());
	}

	@Test
	public void settingsPageInsideTheMainScreenHasTheSameJobs() {
		MainActivity activity = startMain();
		// GetCutFragment().Cut() switches the main screen to its settings page; the zero idle lets
		// the switch happen.
		MainActivity.GetCutFragment().Cut();
		idle(Duration.ZERO);
		assertEquals("当前版本 1.0", ((TextView) activity.findViewById(R.id.activity_setting_version)).getText().toString());
		ListView momo = (ListView) activity.findViewById(R.id.xlv_setting_list);
		waitFor(() -> momo.getCount() == 1);
		assertEquals("MOMO助手", row(momo, R.id.tv_item_momo_name));
		// opened a second time, the page takes a download broadcast once
		pickFromMenu(activity, R.id.itme_main_menu_main);
		MainActivity.GetCutFragment().Cut();
		idle(Duration.ZERO);
		ListView again = (ListView) activity.findViewById(R.id.xlv_setting_list);
		waitFor(() -> again.getCount() == 1);
		// changes counts onChanged calls on the second page's adapter; one broadcast must give
		// exactly one.
		int[] changes = { 0 };
		again.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				changes[0]++;
			}
		});
		ActivityManager.getInstance().boardCast(100, "action_update_all_data");
		assertEquals(1, changes[0]);

		activity.findViewById(R.id.activity_setting_push).performClick();
		assertTrue(logged("PushManager", "apiKey=yyf3sjop6pki3spq"));
		activity.findViewById(R.id.activity_setting_official).performClick();
		// Inside the main screen the official link and the copied account differ from
		// SettingActivity's.
		assertEquals("星光官网 http://m.gamesite.example/", webPage(activity));
		activity.findViewById(R.id.activity_setting_weixin).performClick();
		ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("gameofficial", clip.getPrimaryClip().getItemAt(0).getText().toString());

		serverDown();
		activity.findViewById(R.id.activity_setting_update).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		// With the server down the check ends with the failure toast and the progress dialog
		// closed.
		waitFor(() -> "检查更新失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(progress.isShowing());
	}

	@Test
	public void aNewerVersionIsOfferedDownloadedAndInstalled() throws Exception {
		// A copy of the content file with the update raised to versionCode 2 and versionName 2.0,
		// plus the APK beside it, makes the check see a newer version.
		File dir = new File("target/newer-content");
		dir.mkdirs();
		JSONObject content = JSON.parseObject(new String(Files.readAllBytes(new File("stubs/content/content.json").toPath()),
				StandardCharsets.UTF_8));
		content.getJSONObject("update").put("versionCode", 2);
		content.getJSONObject("update").put("versionName", "2.0");
		Files.write(new File(dir, "content.json").toPath(), JSON.toJSONBytes(content));
		Files.copy(new File("stubs/content/yys.apk").toPath(), new File(dir, "yys.apk").toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		System.setProperty("stub.content", "target/newer-content/content.json");

		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		activity.findViewById(R.id.activity_setting_update).performClick();
		// ProgressDialog is itself an AlertDialog, so the wait is for a latest dialog of another
		// kind, the offer.
		waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本 2.0", shadowOf(offer).getTitle().toString());
		// Accepting the offer downloads the APK; waiting for a started activity covers the
		// download time before the installer is checked.
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertInstallerOpened(activity);
	}

	private static ImageView firstPostIcon(MainActivity activity) {
		ListView list = (ListView) activity.findViewById(R.id.fragment_main_listview);
		// The idle lets the list lay out its rows; the loop then returns the first child holding a
		// post icon, passing over children without one.
		idle(Duration.ofMillis(100));
		for (int i = 0;; i++) {
			View icon = list.getChildAt(i).findViewById(R.id.fragment_listview_icon);
			if (icon != null) {
				return (ImageView) icon;
			}
		}
	}

	@Test
	public void pictureSwitchKeepsTheHomeListFromLoadingImages() {
		ImageView loaded = firstPostIcon(startMain());
		// With pictures allowed, the first post's icon gets a drawable.
		waitFor(() -> loaded.getDrawable() != null);
		// Clicking the switch in a separate SettingActivity turns image loading off for home
		// screens started later.
		Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.activity_setting_picture)
				.performClick();
		ImageView icon = firstPostIcon(startMain());
		// 500 ms after a fresh home screen starts, its first post icon still has no drawable.
		settle(500);
		assertNull(icon.getDrawable());
	}
}
