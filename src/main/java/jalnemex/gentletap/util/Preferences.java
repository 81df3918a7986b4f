/*
 * Wraps the "MainPrefs" shared preferences to keep the last receiver code and a history of
 * name/code pairs stored as one JSON array string. saveCode(name, code) updates both: it records
 * the code as the last one, parses the stored history, appends an entry and writes the whole array
 * back.
 */
package jalnemex.gentletap.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Preferences {
    private static final String PREFERENCE_NAME = "MainPrefs";
    private SharedPreferences settings;
    private static final String PREFERENCE_RECEIVER_CODE = "ReceiverCode";
    private static final String PREFERENCE_RECEIVER_HISTORY = "Receiver_history";

    public Preferences(Context context) {
        settings = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public String getLastCode() {
        return settings.getString(PREFERENCE_RECEIVER_CODE, null);
    }

    public void saveCode(String code) {
        settings.edit().putString(PREFERENCE_RECEIVER_CODE, code).commit();
    }

    public void clearHistory() {
        // Passing null to putString removes the key, so getHistory then falls back to an empty
        // array.
        settings.edit().putString(PREFERENCE_RECEIVER_HISTORY, null).commit();
    }

    public void saveCode(String name, String code) {
        saveCode(code);
        // Entries are appended without checking for duplicates, so saving the same pair twice
        // stores two entries.
        JSONArray jsonArray = getHistory();
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("name", name);
            jsonObj.put("code", code);
            jsonArray.put(jsonObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        settings.edit().putString(PREFERENCE_RECEIVER_HISTORY, jsonArray.toString()).commit();

    }

    public JSONArray getHistory() {
        JSONArray array = null;
        try {
            // A missing key defaults to "[]", which gives an empty array on first use.
            array = new JSONArray(settings.getString(PREFERENCE_RECEIVER_HISTORY, "[]"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array;
    }
}
