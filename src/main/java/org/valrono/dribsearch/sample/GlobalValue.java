/*
 * Application subclass whose SearchList holds search results that activities reach through
 * getApplication().
 */
package org.valrono.dribsearch.sample;

import android.app.Application;

import java.util.ArrayList;

public class GlobalValue extends Application {

    public ArrayList<FindItem> SearchList=new ArrayList<FindItem>();
	
	@Override
	public void onCreate() {
		super.onCreate();

	}

}
