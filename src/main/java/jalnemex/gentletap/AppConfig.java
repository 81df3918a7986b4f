/*
 * Holds app-wide settings: a relay base URL, a minimum version string and an enabled flag.
 * Creating the singleton starts a background task that fetches them once as JSON over HTTP. Under
 * one shared lock, the task fetches, parses, sets a loaded flag and wakes any waiting threads.
 * Each getter blocks on that lock until the flag is set, so no caller sees a value before the
 * fetch attempt has finished, whether it succeeded or not. When the fetch or parse fails, the
 * fields keep their built-in defaults.
 */
package jalnemex.gentletap;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AppConfig {

	private static final String TAG = "AppConfig";

	/**
	 * Created eagerly, so the fetch starts as soon as this class is first loaded.
	 */
	private static final AppConfig instance = new AppConfig();

	private static final URI appConfigUri = URI.create("http://config-host.example/appconfig.json");

	/**
	 * This default and the two below it stay in effect for any key the fetch does not supply.
	 */
	private String baseUrl = "ws://relay-host.example:9000";

	private boolean enabled = true;

	private String minVersion = "0.0.0";

	/**
	 * Used both as the lock around the loaded state and as the object that waiting getters block
	 * on.
	 */
	private final Object barrierObject = new Object();

	/**
	 * Written only inside the lock, after retrieveAppInfo returns, and never reset.
	 */
	private boolean appInfoLoaded = false;

	private AppConfig() {
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... voids) {
				// The flag is set and notifyAll is called while holding the same lock the getters
				// wait on, so a getter cannot check the flag and then miss the wake-up.
				synchronized (barrierObject) {
					retrieveAppInfo();
					appInfoLoaded = true;
					barrierObject.notifyAll();
				}
				return null;
			}

		};

		// execute runs doInBackground on a worker thread, so the constructor returns before any
		// settings are loaded.
		task.execute();
	}

	/**
	 * Reads the JSON object stored under this class's package name and copies three keys from it
	 * into the fields.
	 */
	private void retrieveAppInfo() {
		String packageName = getClass().getPackage().getName();
		// If the request throws, body stays empty, the JSONObject constructor below throws
		// JSONException, and the defaults remain.
		String body = "";

		HttpClient myClient = new DefaultHttpClient();
		// Connect and read timeouts are each 1000 ms, which bounds how long the getters can stay
		// blocked on an unreachable host.
		myClient.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, new Integer(1000));
		myClient.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, new Integer(1000));
		HttpGet myConnection = new HttpGet(appConfigUri);
		try {
			HttpResponse myResponse = myClient.execute(myConnection);
			body = EntityUtils.toString(myResponse.getEntity(), "UTF-8");
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			JSONObject jObj = new JSONObject(body);
			JSONObject json = jObj.getJSONObject(packageName);
			// Keys are assigned one by one, so a partial update is possible: if only "enabled" is
			// missing, baseUrl and minVersion take the new values while enabled stays true.
			baseUrl = json.getString("baseUrl");
			minVersion = json.getString("minVersion");
			enabled = json.getBoolean("enabled");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static AppConfig getInstance() {
		return instance;
	}

	public String getBaseUrl() {
		Log.d(TAG, "getBaseUrl started");
		synchronized (barrierObject) {
			// The loop re-checks the flag after every wake-up; an interrupt is only logged, and
			// the thread goes back to waiting.
			while (!appInfoLoaded) {
				try {
					barrierObject.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			Log.d(TAG, "getBaseUrl ended: " + baseUrl);
			return baseUrl;
		}
	}

	public String getMinVersion() {
		synchronized (barrierObject) {
			while (!appInfoLoaded) {
				try {
					barrierObject.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return minVersion;
		}
	}

	public boolean isEnabled() {
		synchronized (barrierObject) {
			while (!appInfoLoaded) {
				try {
					barrierObject.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return enabled;
		}
	}

}
