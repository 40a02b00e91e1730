/*
 * Downloads an image URL on a background thread, decodes it into a Drawable and hands it to the
 * subclass's onDrawableReady on the main thread. Subclasses create it with the URL and call
 * execute, overriding only onDrawableReady.
 */
package com.galridex.gameengine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Drawableを非同期で読み込む
 *
 */
public abstract class DrawableLoadTask extends AsyncTask<Void, Void, Drawable> {

    private String url;

    /**
     * コンストラクタ
     * @param url 読み込むファイルのURL
     */
    public DrawableLoadTask(String url) {
        this.url = url;
    }

    /**
     * 非同期処理
     */
    @Override
    protected Drawable doInBackground(Void... arg0) {
        Drawable d = null;
        @SuppressWarnings("unchecked")
        InputStream is = null;
        try {
            // URLから画像を読み込む
            is = (InputStream) (new URL(this.url)).openConnection().getContent();

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024*4];
            int n = 0;
            // The whole response is buffered in 4 KB reads before decoding, since decodeByteArray
            // needs the complete bytes.
            while ( (n = is.read(buffer)) != -1 ) {
                bos.write(buffer, 0, n);
            }
            byte[] data = bos.toByteArray();
            
            // Bytes that don't decode give a null bitmap, yet d is still created. d stays null
            // only when the URL is malformed or a read throws IOException.
            Bitmap b = BitmapFactory.decodeByteArray(data, 0, data.length);
            d = new BitmapDrawable(b);

            // リソースを解放
            is.close();
            bos.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // A read that fails midway still releases the stream.
            try { if (is != null) is.close(); } catch (IOException e) { e.printStackTrace(); }
        }

        return d;
    }

    /**
     * 終了時的処理
     */
    @Override
    protected void onPostExecute(Drawable result) {
        super.onPostExecute(result);
        // Runs on the main thread; implementations must handle a null drawable.
        onDrawableReady(result);
    }

    /**
     * 読み込み終了後の処理
     */
    abstract public void onDrawableReady(Drawable d);

}
