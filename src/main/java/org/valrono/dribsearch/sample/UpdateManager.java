package org.valrono.dribsearch.sample;

import android.util.Log;

import com.btsearch.R;

/**
 * Checks the site's update file, whose first line is the newest version code and whose other lines
 * tell what is new.
 */
public class UpdateManager {
	private MainActivity mContext;

	public UpdateManager(MainActivity context) {
		mContext = context;
	}

	/**
	 * Reads the update file off the UI thread. A newer version than AifroVersion is offered in a
	 * dialog whose accept button downloads UpdateApkUrl; otherwise, if showLatest, a toast says the
	 * app is up to date. A failed read is only logged.
	 */
	public void checkUpdateInfo(final boolean showLatest) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String[] lines = HttpRequest.GetString(GlobalConstValue.AutoUpdateUrl).split("\n", 2);
					final int version = Integer.parseInt(lines[0].trim());
					final String news = lines.length > 1 ? lines[1].trim() : "";
					mContext.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (version > GlobalConstValue.AifroVersion) {
								mContext.showAlert2("发现新版本，是否更新？\n" + news, "更新", "以后再说", new BaseActivity.ResultCallBack() {
									@Override
									public void callback(boolean confirmed) {
										if (confirmed) {
											mContext.downLoadApk(mContext, GlobalConstValue.UpdateApkUrl, mContext.getString(R.string.app_name), news);
										}
									}
								});
							} else if (showLatest) {
								mContext.showToast("已经是最新版本");
							}
						}
					});
				} catch (Exception e) {
					Log.d("error", "checkUpdateInfo" + e.getMessage());
				}
			}
		}).start();
	}
}
