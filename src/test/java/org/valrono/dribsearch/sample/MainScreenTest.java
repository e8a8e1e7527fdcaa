/*
 * Drives MainActivity under Robolectric through AppTestBase and checks its main screen: the three
 * pager pages, the tab buttons, the options menu, the update check, the back key, the popup menu
 * and the dialog helpers. Most tests begin with startMain, which waits for the update offer built
 * from the site's update file and turns it down. The two update tests build the activity
 * themselves so that they can accept the offer or see a different answer. The helpers read pages
 * straight from the pager's adapter, so a page that is not on screen can still be inspected.
 */
package org.valrono.dribsearch.sample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.ActionMenuView;
import android.view.Menu;
import android.view.SubMenu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.btsearch.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import site.SiteServer;

public class MainScreenTest extends AppTestBase {

	/**
	 * Casting to MainActivity.ViewPagerAdapter gives access to getItem, so index is the page's
	 * position: the tests treat 0 as the search page, 1 as the software list and 2 as the help web
	 * view.
	 */
	static View page(MainActivity main, int index) {
		return ((MainActivity.ViewPagerAdapter) ((ViewPager) main.findViewById(R.id.viewPager)).getAdapter()).getItem(index);
	}

	/**
	 * Reads the six hot buttons of page 0 in id order hot1 to hot6, so index 4 in the result is
	 * hot5, which the hot-keyword test depends on.
	 */
	static List<String> hotWords(MainActivity main) {
		List<String> words = new ArrayList<String>();
		for (int id : new int[] { R.id.hot1, R.id.hot2, R.id.hot3, R.id.hot4, R.id.hot5, R.id.hot6 }) {
			words.add(((Button) page(main, 0).findViewById(id)).getText().toString());
		}
		return words;
	}

	/**
	 * Robolectric's shadow records which resource the drawable was made from, and the tab test
	 * compares that id with the enabled and disabled button drawables.
	 */
	static int imageOf(MainActivity main, int id) {
		return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void startShowsThreePagesHotWordsAndTheSavedHistory() throws Exception {
		// The launcher intent for the package must name MainActivity, so startMain starts the same
		// entry the launcher would.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.btsearch");
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		// History is stored before the activity starts, so the activity has to load it; the
		// expected counts and first item show that the saved order is kept.
		ProcessData.SaveHistoryConfig(RuntimeEnvironment.getApplication(), new ArrayList<String>(Arrays.asList("教父", "闪灵")));

		MainActivity main = startMain();
		assertEquals("BTSearch", main.title.getText().toString());
		assertEquals(3, ((ViewPager) main.findViewById(R.id.viewPager)).getAdapter().getCount());
		assertTrue(page(main, 0).findViewById(R.id.deviceid) instanceof ClearEditText);
		assertTrue(page(main, 1).findViewById(R.id.listView1) instanceof ListView);
		assertTrue(page(main, 2) instanceof ProgressWebView);
		// Every one of the six buttons must carry a word.
		assertFalse(hotWords(main).contains(""));
		ListView history = (ListView) page(main, 0).findViewById(R.id.listView1);
		assertEquals(2, history.getAdapter().getCount());
		assertEquals("教父", history.getAdapter().getItem(0));
	}

	@Test
	public void hotKeywordsAreSixDifferentWordsThatRefreshAndSearch() throws Exception {
		MainActivity main = startMain();
		List<String> words = hotWords(main);
		// A set drops repeats, so one duplicate among the six would leave fewer than 6.
		assertEquals(6, new HashSet<String>(words).size());
		assertTrue(Arrays.asList(main.hotString).containsAll(words));
		tap(page(main, 0), "换一批");
		// After 换一批 the ordered list of six words must differ from the earlier one.
		assertNotEquals(words, hotWords(main));

		String word = hotWords(main).get(4);
		// One click on hot5 both puts its word at the head of historylist and starts a search.
		main.findViewById(R.id.hot5).performClick();
		assertEquals(word, main.historylist.get(0));
		// A search for a drawn word may open results or end in the no-results alert, so the test
		// waits for either outcome and does not depend on which word was picked.
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null || shownAlert("没有搜索到") != null);
	}

	@Test
	public void historyEntriesSearchAreRemovedClearedAndKeptOverARestart() throws Exception {
		MainActivity main = startMain();
		search(main, "教父");
		search(main, "闪灵");
		ListView history = (ListView) page(main, 0).findViewById(R.id.listView1);
		// The newest search sits at position 0, so position 1 is the older 教父, and the results
		// screen must carry it as the search extra.
		history.performItemClick(null, 1, 1);
		assertEquals("教父", results(main).getIntent().getStringExtra("search"));

		// A long-click on position 0 (闪灵) asks for deletion; confirming must leave only 教父 in the
		// saved history.
		history.getOnItemLongClickListener().onItemLongClick(history, null, 0, 0);
		press(alert("是否删除"), DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("教父"), ProcessData.LoadHistoryConfig(main));

		// A second activity reads history back from storage, which shows the deletion was saved
		// and not only held in memory.
		MainActivity again = startMain();
		ListView kept = (ListView) page(again, 0).findViewById(R.id.listView1);
		assertEquals("教父", kept.getAdapter().getItem(0));
		tap(page(again, 0), "清除历史");
		press(alert("清除搜索历史"), DialogInterface.BUTTON_POSITIVE);
		// The adapter obtained before clearing must be empty as well, so clearing updates both the
		// shown list and the store.
		assertEquals(0, kept.getAdapter().getCount());
		assertTrue(ProcessData.LoadHistoryConfig(again).isEmpty());
	}

	@Test
	public void softwarePageListsNineAppsThatOpenTheirLinks() throws Exception {
		MainActivity main = startMain();
		// Page 1 is itself the ListView, not a layout holding one.
		ListView list = (ListView) page(main, 1);
		assertEquals(9, list.getAdapter().getCount());
		// Row 3 is built through getView with no recycled view, so its fields can be read without
		// laying out the list.
		View row = list.getAdapter().getView(3, null, list);
		assertEquals("115", ((TextView) row.findViewById(R.id.title)).getText().toString());
		assertEquals("17.8M", ((TextView) row.findViewById(R.id.size)).getText().toString());
		assertTrue(((TextView) row.findViewById(R.id.content)).getText().toString().startsWith("你要是有钱"));
		assertEquals(R.drawable.a115, shadowOf(((ImageView) row.findViewById(R.id.statuspic)).getDrawable()).getCreatedFromResId());

		// A tap on the row hands its download link to another app as an ACTION_VIEW intent.
		list.performItemClick(row, 3, 3);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://down.115.com/client/android/115_android_v6.0.0.apk", open.getDataString());
	}

	@Test
	public void helpPageLoadsShowsProgressAndStepsBack() throws Exception {
		MainActivity main = startMain();
		ProgressWebView web = (ProgressWebView) page(main, 2);
		ShadowWebView shadow = shadowOf(web);
		assertEquals(GlobalConstValue.website + "/btsearchhelp/help.html", shadow.getLastLoadedUrl());

		// The bar is the first child because ProgressWebView adds it in its constructor.
		ProgressBar bar = (ProgressBar) web.getChildAt(0);
		// Calling the chrome client directly: 40 leaves the bar visible at 40, and 100 hides it.
		shadow.getWebChromeClient().onProgressChanged(web, 40);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(40, bar.getProgress());
		shadow.getWebChromeClient().onProgressChanged(web, 100);
		assertEquals(View.GONE, bar.getVisibility());

		// The WebViewClient must claim each link by returning true and load it in the same view.
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, GlobalConstValue.website + "/"));
		assertEquals(GlobalConstValue.website + "/", shadow.getLastLoadedUrl());
		// A download started from the page is handed on as a VIEW intent for the same URL.
		shadow.getDownloadListener().onDownloadStart(GlobalConstValue.UpdateApkUrl, "", "", "application/octet-stream", 1);
		assertEquals(GlobalConstValue.UpdateApkUrl, shadowOf(main).getNextStartedActivity().getDataString());

		// On the help tab, with back-navigation possible, the back key must step back once in the
		// web view instead of warning about quitting, so no toast may appear.
		main.findViewById(R.id.helpbutton).performClick();
		shadow.setCanGoBack(true);
		main.onBackPressed();
		assertEquals(1, shadow.getGoBackInvocations());
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void tabsSwitchPagesAndMarkTheCurrentOne() throws Exception {
		MainActivity main = startMain();
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
		// Each tab button selects its page, gives itself its normal drawable and gives the other
		// tabs their _disabled drawables.
		main.findViewById(R.id.softwarebutton).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(R.drawable.btn_style_favorite_disabled, imageOf(main, R.id.btbutton));
		assertEquals(R.drawable.btn_style_devicelist, imageOf(main, R.id.softwarebutton));
		main.findViewById(R.id.helpbutton).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertEquals(R.drawable.btn_style_devicelist_disabled, imageOf(main, R.id.softwarebutton));
		assertEquals(R.drawable.btn_style_help, imageOf(main, R.id.helpbutton));
		main.findViewById(R.id.btbutton).performClick();
		assertEquals(0, pager.getCurrentItem());
		assertEquals(R.drawable.btn_style_favorite, imageOf(main, R.id.btbutton));
		assertEquals(R.drawable.btn_style_help_disabled, imageOf(main, R.id.helpbutton));
	}

	@Test
	public void optionsMenuOpensTheSiteAndChecksForUpdates() throws Exception {
		MainActivity main = startMain();
		// The options menu is reached through the ActionMenuView found in the decor view;
		// action_more opens a submenu of three items.
		Menu menu = ((ActionMenuView) find(main.getWindow().getDecorView(), view -> view instanceof ActionMenuView)).getMenu();
		menu.performIdentifierAction(R.id.action_more, 0);
		SubMenu more = menu.findItem(R.id.action_more).getSubMenu();
		assertEquals(3, more.size());
		assertEquals("PC版BTSearch(云播)", more.getItem(0).getTitle().toString());

		// action_homepage opens the site root with ACTION_VIEW.
		more.performIdentifierAction(MainActivity.action_homepage, 0);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(GlobalConstValue.website, open.getDataString());

		menu.performIdentifierAction(R.id.action_more, 0);
		more.performIdentifierAction(MainActivity.action_update, 0);
		// action_update runs the check again, and the site's update file still offers a newer
		// version, so the same alert appears and is turned down.
		press(alert("发现新版本"), DialogInterface.BUTTON_NEGATIVE);
	}

	@Test
	public void newerVersionIsOfferedAndDownloaded() throws Exception {
		// Built directly instead of through startMain so that the offer stays open to be accepted.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AlertDialog offer = alert("发现新版本");
		// The message must carry the news lines that follow the version line in the update file.
		assertTrue(String.valueOf(shadowOf(offer).getMessage()).contains("最后一条不再丢失"));
		// Accepting must queue exactly one DownloadManager request for UpdateApkUrl, saved as
		// xiaoyuantong.apk under the Downloads folder in com.btsearch.
		press(offer, DialogInterface.BUTTON_POSITIVE);
		DownloadManager downloads = main.getSystemService(DownloadManager.class);
		Cursor queued = downloads.query(new DownloadManager.Query());
		assertTrue(queued.moveToFirst());
		assertEquals(GlobalConstValue.UpdateApkUrl, queued.getString(queued.getColumnIndex(DownloadManager.COLUMN_URI)));
		assertTrue(queued.getString(queued.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))
				.endsWith("/" + Environment.DIRECTORY_DOWNLOADS + "/com.btsearch/xiaoyuantong.apk"));
		assertEquals(1, queued.getCount());
	}

	@Test
	public void sameVersionIsReportedUpToDate() throws Exception {
		Path folder = Files.createTempDirectory("site");
		Files.write(folder.resolve("updateapk.txt"), "150\n".getBytes());
		HttpServer sameVersionSite = SiteServer.start(0, folder);
		// proxyTo changes JVM-wide proxy properties, so the finally must point them back at the
		// class's site, or later tests would reach a stopped server.
		proxyTo(sameVersionSite);
		try {
			Robolectric.buildActivity(MainActivity.class).setup();
			waitFor(() -> ShadowToast.showedToast("已经是最新版本"));
		} finally {
			sameVersionSite.stop(0);
			proxyTo(site);
		}
	}

	@Test
	public void backWarnsBeforeQuitting() throws Exception {
		MainActivity main = startMain();
		// One back press from the first page only warns with a toast.
		main.onBackPressed();
		assertEquals("Press back key again to quit.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void popupMenuShowsThePlayersWithIcons() throws Exception {
		MainActivity main = startMain();
		// Tapping 播放器 must show a PopupMenu of three players, each with an icon.
		tap(page(main, 0), "播放器");
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		assertTrue(shadowOf(popup).isShowing());
		assertEquals(3, popup.getMenu().size());
		for (int i = 0; i < 3; i++) {
			assertNotNull(popup.getMenu().getItem(i).getIcon());
		}
	}

	@Test
	public void dialogHelpersReportTheUsersChoice() throws Exception {
		MainActivity main = startMain();
		List<Object> choices = new ArrayList<Object>();
		// showAlert3 reports the button as an int, and the neutral button must give 2.
		main.showAlert3("选一个", "是", "否", "中", choices::add);
		AlertDialog dialog = alert("选一个");
		// The custom title view's background must be the actionbarback colour.
		TextView title = (TextView) shadowOf(dialog).getCustomTitleView();
		assertEquals(main.getResources().getColor(R.color.actionbarback), ((ColorDrawable) title.getBackground()).getColor());
		press(dialog, DialogInterface.BUTTON_NEUTRAL);

		// showEditDialog passes the confirmation and the field's text; nothing is typed, so the
		// preset abc comes back as "trueabc".
		main.showEditDialog("改名", "abc", "确定", "取消", (confirmed, content) -> choices.add(confirmed + content));
		press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
		// showComboboxDialog passes the confirmation and the choice; cancelling must give false
		// and 0.
		main.showComboboxDialog("选择", "哪一个", new ArrayList<String>(Arrays.asList("甲", "乙")), "确定", "取消",
				(confirmed, chosen) -> choices.add(confirmed + ":" + chosen));
		press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(Arrays.asList(2, "trueabc", "false:0"), choices);
	}
}
