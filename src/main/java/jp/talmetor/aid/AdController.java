/*
 * Fetches an ad description from the server on a background thread, downloads every frame image,
 * then hands the frame set and click URL to the main thread. startLoading and stopLoading share
 * the volatile loader field. A result is kept only if its thread is still the loader when the
 * main-thread post runs.
 */
package jp.talmetor.aid;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Loads the ad for an api key from the AID ad server (manifest meta-data jp.talmetor.aid.server)
 * and shows it in the dialogs that DefaultDialogFactory builds.
 */
public class AdController {

	public enum DialogType {
		ON_DEMAND, ON_EXIT
	}

	static final int adImageWidth = 300;
	static final int adImageHeight = 250;

	private static final String SERVER_META_DATA = "jp.talmetor.aid.server";

	private final String apiKey;
	private final Activity activity;
	private final String serverUrl;
	/**
	 * Bound to the main looper, so frameSet, clickUrl and the reset of loader after a load all
	 * happen on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final DialogFactory dialogFactory = new DefaultDialogFactory();
	/**
	 * Stays null until a load succeeds. A failed load leaves the previous value in place.
	 */
	private FrameSet frameSet;
	private String clickUrl;
	private Dialog dialog;
	/** The load under way, or null. */
	volatile Thread loader;

	public AdController(String iApiKey, Activity iActivity) {
		apiKey = iApiKey;
		activity = iActivity;
		try {
			// Reads the server base URL from the application's manifest meta-data.
			// NameNotFoundException surfaces as IllegalStateException.
			serverUrl = iActivity.getPackageManager().getApplicationInfo(iActivity.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString(SERVER_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
		// wallUrlTemplate is a shared static, so each new controller overwrites it with its own
		// server.
		Config.wallUrlTemplate = serverUrl + "/wall?m={%M}&u={%U}";
	}

	/** Starts loading the ad. */
	public void startLoading() {
		// While a load is under way, a second start does nothing.
		if (loader != null) return;
		Thread thread = new Thread() {
			@Override
			public void run() {
				load(this);
			}
		};
		// Assigned before start, so the thread's identity check in load finds itself as the
		// current loader.
		loader = thread;
		thread.start();
	}

	/** Stops a load under way; its result is dropped. */
	public void stopLoading() {
		Thread thread = loader;
		// Clearing loader first makes the pending result post see a mismatch and drop the result.
		// The interrupt ends the frame loop between downloads.
		loader = null;
		if (thread != null) thread.interrupt();
	}

	/** Whether the dialog is up. */
	public boolean isDialogShowing() {
		return dialog != null && dialog.isShowing();
	}

	/** Shows the dialog of the given type. */
	public void showDialog(DialogType iDlgType) {
		// Each call builds a new dialog and replaces the reference, so isDialogShowing only tracks
		// the latest one.
		dialog = dialogFactory.createDialog(this, iDlgType);
		dialog.show();
	}

	Activity getActivity() {
		return activity;
	}

	FrameSet getFrameSet() {
		return frameSet;
	}

	void onCloseClick(Dialog iDialog, View iView) {
		iDialog.dismiss();
	}

	void onActionClick(Dialog iDialog, View iView) {
		if (clickUrl != null) {
			// clickUrl is null until a load succeeds; until then this button only dismisses the
			// dialog.
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl)));
		}
		iDialog.dismiss();
	}

	void onQuitClick(Dialog iDialog, View iView) {
		iDialog.dismiss();
		activity.finish();
	}

	private void load(final Thread self) {
		FrameSet set = null;
		String target = null;
		try {
			// The key is URL-encoded; for example, "a b" is sent as a+b.
			URL adUrl = new URL(serverUrl + "/ad?key=" + URLEncoder.encode(apiKey, "UTF-8"));
			byte[] body = fetch(adUrl);
			// A non-200 answer gives a null body. set then stays null, and nothing new is stored.
			if (body != null) {
				JSONObject ad = new JSONObject(new String(body, "UTF-8"));
				JSONArray frames = ad.getJSONArray("frames");
				set = new FrameSet();
				set.setTitle(ad.optString("title"));
				target = ad.getString("url");
				// On interrupt the loop leaves a partial set. stopLoading has already cleared
				// loader, so the post at 678 drops that set.
				for (int i = 0; i < frames.length() && !self.isInterrupted(); i++) {
					JSONObject frame = frames.getJSONObject(i);
					// src is resolved against the ad URL, so a relative name such as f1.png points
					// beside /ad on the same server.
					byte[] image = fetch(new URL(adUrl, frame.getString("src")));
					Bitmap bitmap = image == null ? null : BitmapFactory.decodeByteArray(image, 0, image.length);
					// A missing or undecodable frame throws, which discards the whole ad through
					// the catch.
					if (bitmap == null) throw new IllegalStateException("bad frame " + i);
					set.addFrame(bitmap, frame.getInt("duration"));
				}
			}
		} catch (Exception e) {
			Log.w("aid", "ad load failed", e);
			// Any failure also drops the set, including bad JSON, a missing "url" and a bad
			// duration.
			set = null;
		}
		final FrameSet loaded = set;
		final String loadedTarget = target;
		handler.post(new Runnable() {
			public void run() {
				if (loader != self) return; // stopped by stopLoading()
				// Clearing loader lets startLoading begin a new load.
				loader = null;
				if (loaded != null) {
					frameSet = loaded;
					clickUrl = loadedTarget;
				}
				if (Config.logLevel > 0) Log.v("aid", "loaded:" + loaded);
			}
		});
	}

	/** The body of a 200 answer, else null. */
	private static byte[] fetch(URL iUrl) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) iUrl.openConnection();
		try {
			// Answers other than 200 return null without reading the body. finally disconnects in
			// every case.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// read returns -1 at end of stream, which ends the loop.
			for (int n; (n = in.read(buffer)) > 0;) out.write(buffer, 0, n);
			return out.toByteArray();
		} finally {
			connection.disconnect();
		}
	}
}
