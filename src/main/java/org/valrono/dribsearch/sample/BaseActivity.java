/*
 * Shared base for the sample's activities: it replaces the support action bar's content with a
 * custom view, puts the activity's manifest label into that view, and offers helpers for one
 * progress dialog, toasts, and styled alert, choice and input dialogs. The progress dialog lives
 * in a single field, so showProgress, dismissProgress and onDestroy all act on the same instance.
 * Each alert helper builds its dialog with a white title view on the action bar colour, shows it,
 * and then tints its buttons. Answers go back through the small callback interfaces declared here,
 * called just after the dialog is dismissed.
 */
package org.valrono.dribsearch.sample;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.btsearch.R;

import java.util.ArrayList;

public abstract class BaseActivity extends ActionBarActivity {
	/**
	 * Text view from the custom bar layout that setTitle writes into; it is null until onCreate
	 * has run.
	 */
	protected TextView title;
	/**
	 * A second view from the same custom layout; this class only looks it up and never writes to
	 * it.
	 */
	protected TextView ActionbarTip;

	/**
	 * The one progress dialog currently tracked, or null when there is none, so dismissProgress
	 * can be called repeatedly.
	 */
	private ProgressDialog mProgressDialog;



	/**
	 * Sets up the action bar when a subclass calls super.onCreate; title and ActionbarTip can only
	 * be used after this returns.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		getSupportActionBar().setHomeButtonEnabled(true);

		// 设置自定义的Home Up按钮的图标 ，即当程序图标有健头像代替图片
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.custom_home);
		// 是否显示应用Logo,默认为false
		getSupportActionBar().setDisplayUseLogoEnabled(true);
		// 是否显示Home图标
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		// setDisplayOptions(int) replaces the whole flag set, so from here on only
		// DISPLAY_SHOW_CUSTOM is set and the logo and home flags set above are cleared.
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);


		getSupportActionBar().setCustomView(R.layout.customactionbar);

		// These lookups come after setCustomView because they depend on the custom bar layout
		// having been added.
		title = (TextView) findViewById(R.id.title);
		ActionbarTip = (TextView) findViewById(R.id.program_title);

		// loadLabel uses the activity's own label and falls back to the application's label when
		// the activity sets none.
		try {
			// 查找当前Activity的信息
			ActivityInfo activity = getPackageManager().getActivityInfo(
					this.getComponentName(), PackageManager.GET_META_DATA);
			// 加载当前Activity的label属性
			String mainTitle = activity.loadLabel(getPackageManager())
					.toString();

			// A String argument resolves to the overload below, so the label goes into the custom
			// title view rather than the window title.
			setTitle(mainTitle);

		} catch (NameNotFoundException e) {
			// A failed lookup is only logged, and the title view keeps the text from its layout.
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes any progress dialog that is still open so it does not outlive the activity's
		// window.
		this.dismissProgress();
	}

	/**
	 * This override and onPause only delegate to the superclass and add no behaviour.
	 */
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Overloads Activity.setTitle(CharSequence) and writes only to the custom bar's title view. It
	 * needs onCreate to have run first, because title is null before that.
	 */
	public void setTitle(String Title) {
		title.setText(Title);
	}

	/**
	 * Shows a non-cancelable spinner dialog with no title. Back does not close it, so each call
	 * must be paired with dismissProgress or with the activity being destroyed.
	 */
	protected void showProgress(String msg) {
		// A visible dialog is dismissed before it is replaced so it is not left on screen without
		// a reference.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			this.dismissProgress();
		}

		mProgressDialog = ProgressDialog.show(this, null, msg);
		mProgressDialog.setCancelable(false);
	}

	/**
	 * Cancelable variant: back closes the dialog and interrupts the given thread. The interrupt
	 * only has an effect if that thread checks its interrupt status or is blocked in an
	 * interruptible call.
	 */
	protected void showProgress(String msg,final Thread thread) {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			this.dismissProgress();
		}

		mProgressDialog = ProgressDialog.show(this, null, msg);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setOnCancelListener(new OnCancelListener(){

			public void onCancel(DialogInterface dialog) {
				// A null thread is allowed; cancelling then just closes the dialog.
				if (thread != null){
					thread.interrupt();
				}
			}});
	}

	/**
	 * Nulling the field after dismiss makes repeated calls do nothing, for example onDestroy after
	 * a manual dismiss.
	 */
	protected void dismissProgress() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	protected void showToast(String msg) {
		ToastUtil.showMessage(this, msg, 5000);
	}

	/**
	 * One-button notice with a fixed "Tips" title. The button only closes it, and the dialog can
	 * still be cancelled with back or an outside touch.
	 */
	protected void showAlert1(String msg, String yes) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);

		TextView title = new TextView(this);
		title.setText("Tips");
		title.setTextSize(22);
		title.setTextColor(Color.WHITE);
		// The same title styling is repeated in every dialog helper below, so a change to the look
		// must be made in each of them.
		title.setBackgroundColor(getResources().getColor(R.color.actionbarback));

		title.setPadding(30,20,10,20);
		builder.setCustomTitle(title);

		builder.setPositiveButton(yes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
										int which) {
						dialog.dismiss();
					}
				});
		AlertDialog alertdialog = builder.create();
		alertdialog.show();

		// getButton returns null until show() has built the dialog's views, so the tint must come
		// after show(). MULTIPLY blends the action bar colour into the button's existing
		// background instead of replacing it.
		Button b = alertdialog.getButton(DialogInterface.BUTTON_POSITIVE);
		b.getBackground().setColorFilter(getResources().getColor(R.color.actionbarback), PorterDuff.Mode.MULTIPLY);

	}

	/**
	 * confirmed is true for the positive button and false for the negative one in the helpers
	 * below.
	 */
	public interface ResultCallBack {
		void callback(boolean confirmed);
	}

	public interface PasswordCallBack {
		void callback(boolean confirmed, String pwd);
	}

	public interface EditCallBack {
		void callback(boolean confirmed, String content);
	}

	/**
	 * choosed is the spinner position that is selected when the dialog closes.
	 */
	public interface ResultComboboxCallBack {
		void callback(boolean confirmed, int choosed);
	}

	/**
	 * choosed is a button code (0 yes, 1 no, 2 middle) in showAlert3, or a list index in
	 * showPopupMenu.
	 */
	public interface ResultCallBack3 {
		void callback(int choosed);
	}

	public interface ResultCallBack0 {
		void callback();
	}

	/**
	 * Like the plain notice, but it calls back with true from the button. The dialog stays
	 * cancelable, so closing it with back gives no callback.
	 */
	protected void showAlert1(String msg, String yes,
							  final ResultCallBack mRCallBack) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);


		TextView title = new TextView(this);
		title.setText("Tips");
		title.setTextSize(22);
		title.setPadding(30,20,10,20);
		title.setTextColor(Color.WHITE);
		title.setBackgroundColor(getResources().getColor(R.color.actionbarback));

		builder.setCustomTitle(title);


		builder.setPositiveButton(yes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
										int which) {
						dialog.dismiss();
						if (mRCallBack != null) {
							mRCallBack.callback(true);
						}
					}
				});

		AlertDialog dialog = builder.create();
		dialog.show();

		Button b = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		b.getBackground().setColorFilter(getResources().getColor(R.color.actionbarback), PorterDuff.Mode.MULTIPLY);


	}

	/**
	 * Two-button question that calls back with true for yes and false for no.
	 */
	protected void showAlert2(String msg, String yes, String no,
							  final ResultCallBack mRCallBack) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);

		// Non-cancelable, so the two buttons are the only way to close it, and the callback fires
		// once per dialog when it is not null.
		builder.setCancelable(false);


		TextView title = new TextView(this);
		title.setText("Tips");
		title.setTextSize(22);
		title.setPadding(30,20,10,20);
		title.setTextColor(Color.WHITE);
		title.setBackgroundColor(getResources().getColor(R.color.actionbarback));

		builder.setCustomTitle(title);



		builder.setPositiveButton(yes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
										int which) {
						dialog.dismiss();
						if (mRCallBack != null) {
							mRCallBack.callback(true);
						}
					}
				});

		builder.setNegativeButton(no,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
										int which) {
						dialog.dismiss();
						if (mRCallBack != null) {
							mRCallBack.callback(false);
						}
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();

		Button b = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		b.getBackground().setColorFilter(getResources().getColor(R.color.actionbarback), PorterDuff.Mode.MULTIPLY);
		b = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		b.getBackground().setColorFilter(getResources().getColor(R.color.actionbarback), PorterDuff.Mode.MULTIPLY);



	}

	/**
	 * Three-button question that reports its own codes instead of the DialogInterface BUTTON_*
	 * constants: yes gives 0, no gives 1, mid gives 2.
	 */
	protected void showAlert3(String msg, String yes, String no, String mid,
							  final ResultCallBack3 mRCallBack) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);

		builder.setCancelable(false);


		TextView title = new TextView(this);
		title.setText("Tips");
		title.setTextSize(22);
		title.setPadding(30,20,10,20);
		title.setTextColor(Color.WHITE);
		title.setBackgroundColor(getResources().getColor(R.color.actionbarback));

		builder.setCustomTitle(title);

		builder.setPositiveButton(yes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
										int which) {
						dialog.dismiss();
						if (mRCallBack != null) {
							mRCallBack.callback(0);
						}
					}
				});

		builder.setNegativeButton(no,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
										int which) {
						dialog.dismiss();
						if (mRCallBack != null) {
							mRCallBack.callback(1);
						}
					}
				});

		builder.setNeutralButton(mid,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
										int which) {
						dialog.dismiss();
						if (mRCallBack != null) {
							mRCallBack.callback(2);
						}
					}
				});

		AlertDialog dialog = builder.create();
		dialog.show();

		Button b = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		b.getBackground().setColorFilter(getResources().getColor(R.color.actionbarback), PorterDuff.Mode.MULTIPLY);
		b = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		b.getBackground().setColorFilter(getResources().getColor(R.color.actionbarback), PorterDuff.Mode.MULTIPLY);
		b = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
		b.getBackground().setColorFilter(getResources().getColor(R.color.actionbarback), PorterDuff.Mode.MULTIPLY);


	}

	/**
	 * List dialog where a tap reports the item's index in items; for items {"Copy","Open"},
	 * tapping Open gives 1. A setItems list closes itself on tap, and closing it with back gives
	 * no callback.
	 */
	public void showPopupMenu(String[] items,final ResultCallBack3 mRCallBack) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (mRCallBack != null) {
					mRCallBack.callback(which);
				}
			}
		});

		builder.create().show();
	}

	/**
	 * Same layout as the plain notice, but with a "Help" title and a fixed "OK" button.
	 */
	public void HelpDialog(String helpstr) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(helpstr);

		TextView title = new TextView(this);
		title.setText("Help");
		title.setTextSize(22);
		title.setTextColor(Color.WHITE);
		title.setBackgroundColor(getResources().getColor(R.color.actionbarback));
		title.setPadding(30,20,10,20);
		builder.setCustomTitle(title);

		builder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
										int which) {
						dialog.dismiss();
					}
				});
		AlertDialog alertdialog = builder.create();
		alertdialog.show();

		Button b = alertdialog.getButton(DialogInterface.BUTTON_POSITIVE);
		b.getBackground().setColorFilter(getResources().getColor(R.color.actionbarback), PorterDuff.Mode.MULTIPLY);

	}

	/**
	 * Single-line prompt filled in with content. Both buttons pass the current text, so callers
	 * must check confirmed before using it. Back or an outside touch closes it without a callback.
	 */
	protected void showEditDialog(String title1, String content, String yes, String no, final EditCallBack mRCallBack) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		TextView title = new TextView(this);
		title.setText(title1);
		title.setTextSize(22);
		title.setTextColor(Color.WHITE);
		title.setBackgroundColor(getResources().getColor(R.color.actionbarback));
		title.setPadding(30,20,10,20);
		builder.setCustomTitle(title);

		final EditText input = new EditText(this);

		// SRC_IN with black paints the field's background drawable solid black and keeps only its
		// shape.
		input.getBackground().setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_IN);

		input.setText(content);
		input.setSingleLine();

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		// Only vertical margins are set, so the field spans the full width of the dialog.
		params.setMargins(0,20,0,20);
		layout.addView(input,params);

		builder.setView(layout);

		builder.setPositiveButton(yes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
										int which) {
						dialog.dismiss();
						if (mRCallBack != null) {
							mRCallBack.callback(true, input.getText().toString());
						}
					}
				});

		builder.setNegativeButton(no,

				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
										int which) {
						dialog.dismiss();
						if (mRCallBack != null) {
							mRCallBack.callback(false, input.getText().toString());
						}
					}
				});
		AlertDialog dialog = builder.create();
		// Set before show() so the soft keyboard does not open by itself when the dialog appears.
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		dialog.show();
		Button b = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		b.getBackground().setColorFilter(getResources().getColor(R.color.actionbarback), PorterDuff.Mode.MULTIPLY);
		b = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		b.getBackground().setColorFilter(getResources().getColor(R.color.actionbarback), PorterDuff.Mode.MULTIPLY);

		// Puts the cursor after the filled-in text so typing appends; content "abc" gives position
		// 3.
		input.setSelection(input.getText().length());
	}

	/**
	 * Same prompt as showEditDialog with a tip line above the field: title1 goes in the coloured
	 * title and tip in the body.
	 */
	protected void showEditDialog2(String tip, String title1, String content, String yes, String no, final EditCallBack mRCallBack) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		TextView title = new TextView(this);
		title.setText(title1);
		title.setTextSize(22);
		title.setTextColor(Color.WHITE);
		title.setBackgroundColor(getResources().getColor(R.color.actionbarback));
		title.setPadding(30, 20, 10, 20);
		builder.setCustomTitle(title);

		final TextView tips = new TextView(this);
		final EditText input = new EditText(this);

		input.getBackground().setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_IN);
		tips.setPadding(20,0,20,0);
		tips.setTextSize(20);
		tips.setText(tip);


		input.setText(content);
		input.setSingleLine();

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(20, 20, 20, 20);
		// Both views share one LayoutParams instance, so any later change to params affects both.
		layout.addView(tips, params);
		layout.addView(input, params);

		builder.setView(layout);

		builder.setPositiveButton(yes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
										int which) {
						dialog.dismiss();
						if (mRCallBack != null) {
							mRCallBack.callback(true, input.getText().toString());
						}
					}
				});

		builder.setNegativeButton(no,

				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
										int which) {
						dialog.dismiss();
						if (mRCallBack != null) {
							mRCallBack.callback(false, input.getText().toString());
						}
					}
				});
		AlertDialog dialog = builder.create();
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		dialog.show();
		Button b = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		b.getBackground().setColorFilter(getResources().getColor(R.color.actionbarback), PorterDuff.Mode.MULTIPLY);
		b = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		b.getBackground().setColorFilter(getResources().getColor(R.color.actionbarback), PorterDuff.Mode.MULTIPLY);

		input.setSelection(input.getText().length());
	}

	/**
	 * Drop-down choice dialog: content is the prompt line and ComboStr fills a Spinner. Both
	 * buttons report the selected position, so callers must check confirmed.
	 */
	protected void showComboboxDialog(String title1, String content, ArrayList<String> ComboStr, String yes, String no, final ResultComboboxCallBack mRCallBack) {
		AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
		TextView title = new TextView(this);
		title.setText(title1);
		title.setTextSize(22);
		title.setTextColor(Color.WHITE);
		title.setBackgroundColor(getResources().getColor(R.color.actionbarback));
		title.setPadding(30, 20, 10, 20);
		builder.setCustomTitle(title);

		final TextView tips = new TextView(this);
		// MODE_DROPDOWN shows the choices as a list anchored under the spinner, not in a separate
		// dialog.
		final Spinner input = new Spinner(this, Spinner.MODE_DROPDOWN);

		input.getBackground().setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_IN);
		tips.setPadding(20,0,20,0);
		tips.setTextSize(20);
		tips.setText(content);

		// Positions reported back to the callback are indexes into ComboStr.
		ArrayAdapter<String> comboxadapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, ComboStr);
		comboxadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		input.setAdapter(comboxadapter);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(20, 20, 20, 20);
		layout.addView(tips, params);
		layout.addView(input, params);

		builder.setView(layout);

		builder.setPositiveButton(yes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
										int which) {
						dialog.dismiss();
						if (mRCallBack != null) {
							// getSelectedItemPosition returns AdapterView.INVALID_POSITION (-1)
							// when nothing is selected, for example when ComboStr is empty.
							mRCallBack.callback(true, input.getSelectedItemPosition());
						}
					}
				});

		builder.setNegativeButton(no,

				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
										int which) {
						dialog.dismiss();
						if (mRCallBack != null) {
							mRCallBack.callback(false, input.getSelectedItemPosition());
						}
					}
				});
		AlertDialog dialog = builder.create();
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		dialog.show();
		Button b = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		b.getBackground().setColorFilter(getResources().getColor(R.color.actionbarback), PorterDuff.Mode.MULTIPLY);
		b = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		b.getBackground().setColorFilter(getResources().getColor(R.color.actionbarback), PorterDuff.Mode.MULTIPLY);

		// Selects the first entry once the dialog is shown, so if the user changes nothing, either
		// button reports position 0.
		input.setSelection(0);
	}



}
