package org.valrono.dribsearch.sample;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtil {
	/**
	 * Shows msg as a toast, long when milliseconds is over two seconds, and cancels it once
	 * milliseconds have passed. Must be called on the UI thread.
	 */
	public static void showMessage(Context context, String msg, int milliseconds) {
		final Toast toast = Toast.makeText(context, msg,
				milliseconds > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		toast.show();
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				toast.cancel();
			}
		}, milliseconds);
	}
}
