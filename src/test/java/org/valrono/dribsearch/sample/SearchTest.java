/*
 * Runs searches from MainActivity against the site that AppTestBase serves and checks the
 * FindResult screen they open. It covers the first page of results, history order for a repeated
 * keyword, ClearEditText's clear icon, the hand-over from /search to /rss, the no-results alert,
 * paging by a pull past the list's end, and the actions on a result row. Some tests add contexts
 * to the shared server to force errors or empty answers, and each removes them in finally so that
 * later searches reach the served files again.
 */
package org.valrono.dribsearch.sample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.btsearch.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Set;

public class SearchTest extends AppTestBase {

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Builds the row at position through the adapter with no recycled view, with listview1 as the
	 * parent.
	 */
	static View row(FindResult result, int position) {
		return result.findadapter.getView(position, null, result.listview1);
	}

	@Test
	public void searchOpensTheResultsOfPageOne() throws Exception {
		MainActivity main = startMain();
		tapSearch(main, "matrix");
		// A ProgressDialog shows while the search runs, and the last check confirms it is gone
		// once results open.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		FindResult result = results(main);
		assertEquals("matrix", ProcessData.LoadHistoryConfig(main).get(0));
		// The page holds this single result, which is also its last.
		assertEquals(1, result.findadapter.getCount());
		View row = row(result, 0);
		assertEquals("黑客帝国系列.The.Matrix.Trilogy.1080p", text(row, R.id.name));
		assertEquals("21.3 GB", text(row, R.id.size));
		assertEquals("9个文件", text(row, R.id.count));
		assertEquals("搜索结果", result.title.getText().toString());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void clearedFieldStartsNothingAndKnownKeywordKeepsItsPlace() throws Exception {
		MainActivity main = startMain();
		search(main, "教父");
		search(main, "闪灵");
		// A repeated keyword is not added again and keeps its index: 教父 stays behind the newer 闪灵.
		search(main, "教父");
		assertEquals(Arrays.asList("闪灵", "教父"), main.historylist);

		ClearEditText field = (ClearEditText) main.findViewById(R.id.deviceid);
		field.setText("教父");
		assertNotNull(field.getCompoundDrawables()[2]);
		// x lies 5 pixels inside the right edge, within getTotalPaddingRight where the icon sits,
		// so ACTION_UP there clears the field; the icon then hides because onTextChanged sees
		// length 0.
		float x = field.getWidth() - 5, y = field.getHeight() / 2f;
		field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		assertEquals("", field.getText().toString());
		assertNull(field.getCompoundDrawables()[2]);
		// Searching with an empty field must start nothing and leave history at two entries.
		tap(main.findViewById(R.id.viewPager), "搜索");
		assertNull(shadowOf(main).peekNextStartedActivity());
		assertEquals(2, main.historylist.size());
	}

	@Test
	public void secondSourceAnswersWhenTheFirstFails() throws Exception {
		MainActivity main = startMain();
		// A 500 from /search makes GetString throw, so the row checked below has to come from the
		// /rss source.
		site.createContext("/search", exchange -> {
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		});
		FindResult result;
		try {
			result = search(main, "教父");
		} finally {
			site.removeContext("/search");
		}
		assertEquals(1, result.findadapter.getCount());
		View row = row(result, 0);
		assertEquals("教父.The.Godfather.1972.1080p.BluRay", text(row, R.id.name));
		assertEquals("11.2 GB", text(row, R.id.size));
		assertEquals("1个文件", text(row, R.id.count));

		// A first page without items also hands over, and the second source is asked off the UI thread.
		Thread ui = Looper.getMainLooper().getThread();
		// The /rss handler runs on a server thread and inspects the UI thread's stack; finding
		// SearchMethodBackup there would mean the request was made on the UI thread. The flag
		// starts true, so the final assertion also fails if /rss is never reached.
		boolean[] askedOnUi = {true};
		site.createContext("/search", exchange -> {
			// A status of 200 with length -1 sends an empty body, which is a first page with no
			// items.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		site.createContext("/rss", exchange -> {
			askedOnUi[0] = Arrays.toString(ui.getStackTrace()).contains("SearchMethodBackup");
			// /rss fails as well, so the search has to end in the no-results alert.
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		});
		try {
			tapSearch(main, "教父");
			alert("没有搜索到相关内容...");
		} finally {
			site.removeContext("/search");
			site.removeContext("/rss");
		}
		assertFalse(askedOnUi[0]);
	}

	@Test
	public void keywordTheSiteLacksShowsTheAlert() throws Exception {
		MainActivity main = startMain();
		tapSearch(main, "没有这部电影");
		alert("没有搜索到相关内容...");
		// The failed search must open no results screen.
		assertNull(shadowOf(main).peekNextStartedActivity());
	}

	@Test
	public void pullPastTheEndAppendsTheNextPage() throws Exception {
		FindResult result = search(startMain(), "1080p");
		// The first page for 1080p holds 20 rows, so row 19 is its last.
		assertEquals(20, result.findadapter.getCount());
		assertTrue(text(row(result, 19), R.id.name).startsWith("新龙门客栈"));

		// listview1 wraps the ListView as its child; selecting row 19 shows the list's end so that
		// a drag up can count as a pull.
		ListView list = (ListView) result.listview1.getChildAt(0);
		list.setSelection(19);
		idle();
		long now = SystemClock.uptimeMillis();
		float x = list.getWidth() / 2f, y = list.getHeight() - 10;
		// Threads alive before the drag are recorded, so that only the non-daemon threads started
		// by the pull are joined while the next page is fetched.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		// DOWN, a MOVE 200 pixels up (beyond the touch slop) and UP make PullToRefreshBase call
		// onRefresh on release.
		result.listview1.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		result.listview1.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x, y - 200, 0));
		result.listview1.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y - 200, 0));
		for (Thread worker : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(worker) && !worker.isDaemon()) {
				worker.join(10000);
			}
		}
		// The page has arrived, but the list the ListView shows changes only on the UI thread.
		assertEquals(20, result.findadapter.getCount());
		// Once the main looper runs, page two's 4 rows are appended: 20 + 4 = 24.
		waitFor(() -> result.findadapter.getCount() == 24);
		assertTrue(text(row(result, 20), R.id.name).startsWith("黄飞鸿"));
		assertTrue(text(row(result, 23), R.id.name).startsWith("哈利波特系列"));
	}

	@Test
	public void resultActionsCopyTheLinkAndSendTheUserToTheSoftwarePage() throws Exception {
		MainActivity main = startMain();
		FindResult result = search(main, "matrix");
		ListView list = (ListView) result.listview1.getChildAt(0);

		// A tap on the row opens a list of actions; item 0 copies the magnet link to the clipboard
		// and confirms with a toast.
		list.performItemClick(row(result, 0), 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ClipboardManager clipboard = result.getSystemService(ClipboardManager.class);
		assertEquals("magnet:?xt=urn:btih:655B9C219A068E313E1C287846ED4AA99EC546A6", clipboard.getText().toString());
		assertEquals("磁力链接,复制成功.", ShadowToast.getTextOfLatestToast());

		list.performItemClick(row(result, 0), 0, 0);
		// Item 4 asks about going to the home page, and confirming opens the site root.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
		press(alert("前往主页"), DialogInterface.BUTTON_POSITIVE);
		Intent site = shadowOf(result).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals(GlobalConstValue.website, site.getDataString());

		list.performItemClick(row(result, 0), 0, 0);
		// Item 1 leads to the alert checked below; confirming finishes FindResult with RESULT_OK.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		press(alert("您没有安装过迅雷"), DialogInterface.BUTTON_POSITIVE);
		assertTrue(result.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(result).getResultCode());
		// The result is handed to MainActivity by hand, and it must then switch its pager to the
		// software page, index 1.
		shadowOf(main).receiveResult(result.getIntent(), Activity.RESULT_OK, shadowOf(result).getResultIntent());
		assertEquals(1, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
	}
}
