package org.valrono.dribsearch.sample;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import site.SiteServer;

/**
 * Runs the app as its launcher starts it, against the site stand-in reached through the JVM's
 * proxy settings.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	static HttpServer site;

	@BeforeClass
	public static void startSite() throws IOException {
		site = SiteServer.start(0, Paths.get("stubs/site/www"));
		proxyTo(site);
	}

	@AfterClass
	public static void stopSite() {
		site.stop(0);
	}

	static void proxyTo(HttpServer server) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	/** Starts MainActivity and turns down the update that its start-up check offers. */
	static MainActivity startMain() throws InterruptedException {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		press(alert("发现新版本"), DialogInterface.BUTTON_NEGATIVE);
		return main;
	}

	/** Types keyword into the search field and taps search. */
	static void tapSearch(MainActivity main, String keyword) {
		((TextView) main.findViewById(com.btsearch.R.id.deviceid)).setText(keyword);
		tap(main.findViewById(com.btsearch.R.id.viewPager), "搜索");
	}

	/** Searches for keyword and opens the results screen that the search starts. */
	static FindResult search(MainActivity main, String keyword) throws InterruptedException {
		tapSearch(main, keyword);
		return results(main);
	}

	static FindResult results(MainActivity main) throws InterruptedException {
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent started = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(FindResult.class, started).setup().get();
	}

	/** Taps the view under root whose text is text. */
	static void tap(View root, String text) {
		View found = find(root, view -> view instanceof TextView && text.contentEquals(((TextView) view).getText()));
		assertTrue("no view shows " + text, found != null);
		found.performClick();
		idle();
	}

	/** The first view, depth first from view, that match accepts. */
	static View find(View view, Predicate<View> match) {
		if (match.test(view)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), match);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until done holds, for up to ten seconds. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		for (idle(); !done.getAsBoolean(); idle()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	static AlertDialog shownAlert(String text) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialog instanceof AlertDialog
					&& String.valueOf(shadowOf((AlertDialog) dialog).getMessage()).contains(text)) {
				return (AlertDialog) dialog;
			}
		}
		return null;
	}

	static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	/** Waits for a showing alert whose message holds text. */
	static AlertDialog alert(String text) throws InterruptedException {
		waitFor(() -> shownAlert(text) != null);
		return shownAlert(text);
	}
}
