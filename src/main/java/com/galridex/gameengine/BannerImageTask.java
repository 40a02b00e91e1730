/*
 * Downloads an image from a URL on a background thread and sets it on the ImageView given to the
 * constructor. execute takes the URL string as its first argument; doInBackground passes it to
 * loadBitmap, and onPostExecute hands the result, null after any exception, to setBitmap on the
 * main thread.
 */
package com.galridex.gameengine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class BannerImageTask extends AsyncTask {

	private ImageView imageView;

	@Override
	protected Object doInBackground(Object[] params) {
		// params[0] must be the URL string, or the cast throws on the worker thread.
		return loadBitmap((String)params[0]);
	}

	@Override
	protected void onPostExecute(Object bitmap) {
		setBitmap((Bitmap)bitmap);
	}

	public BannerImageTask(ImageView imageView) {
		this.imageView = imageView;
	}

	protected Bitmap loadBitmap(String ... params) {
		try {
			String urlString = params[0];
			URL url = new URL(urlString);
			InputStream istr = url.openStream();
			Bitmap bitmap = BitmapFactory.decodeStream(istr);
			istr.close();
			return bitmap;
		} catch (Exception e) {
			// getMessage may be null, and Log.e rejects a null message, so it goes in as text.
			Log.e("AdsBannerAdGeneration", String.valueOf(e.getMessage()));
			e.printStackTrace();
			return null;
		}
	}

	protected void setBitmap(Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
	}
}
