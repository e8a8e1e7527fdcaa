/*
 * Saves the search history list as a JSON string in private shared preferences under the key
 * "savehistory", and reads it back. Both methods open the file named by the same string resource.
 * Exceptions are logged rather than thrown.
 */
package org.valrono.dribsearch.sample;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.btsearch.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class ProcessData {
	public static void SaveHistoryConfig(Context context,
			ArrayList<String> History) {

		try {

			GsonBuilder builder = new GsonBuilder();
			Gson gson = builder.create();
			String jsonContent = gson.toJson(History);

			SharedPreferences sharedPref = context.getSharedPreferences(context
					.getString(R.string.preference_file_key),
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putString("savehistory", jsonContent);
			// commit writes synchronously before returning.
			editor.commit();

		} catch (Exception e) {
			Log.d("error", "SaveHistoryConfig" + e.getMessage());
		}
	}

	public static ArrayList<String> LoadHistoryConfig(Context context) {

		ArrayList<String> History = null;

		try {

			SharedPreferences sharedPref = context.getSharedPreferences(context
					.getString(R.string.preference_file_key),
					Context.MODE_PRIVATE);

			String jsonContent = sharedPref.getString("savehistory", "");
			GsonBuilder builder = new GsonBuilder();
			Gson gson = builder.create();
			// When nothing is stored, the default "" parses to null, and the check below turns
			// that into an empty list.
			History = gson.fromJson(jsonContent,
					new TypeToken<ArrayList<String>>() {
					}.getType());
			if (History == null) {
				History = new ArrayList<String>();
			}

		} catch (Exception e) {
			Log.d("error", "LoadHistoryConfig" + e.getMessage());
		}
		// If reading or parsing throws, this returns null instead of a list.
		return History;
	}

}
