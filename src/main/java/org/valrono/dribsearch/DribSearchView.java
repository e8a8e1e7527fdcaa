package org.valrono.dribsearch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The view type that MainActivity declares a field of; nothing in the app creates or calls it yet.
 */
public class DribSearchView extends View {

	public DribSearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
