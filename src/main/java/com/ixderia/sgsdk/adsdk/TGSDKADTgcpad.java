/*
 * Shows an in-house image ad that leads to a link. preload stores the config, passes its showtimes
 * to TGSDKAD under the image hash, and downloads the image once into the local cache, named by
 * hashimg. couldShow checks the stored count against showlimit and checks that the cached file
 * exists. show counts one display, starts TGCPADActivity with the image path, link and ids, and
 * keeps this instance in the static _currentSDK. The activity reports back through the two static
 * methods, which forward to the listeners. preload must run before couldShow or show, because both
 * read the config it stores.
 */
package com.ixderia.sgsdk.adsdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixderia.sgsdk.tgsdklib.TGSDKUtil;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADMonitorListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGPreloadListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGRewardVideoADListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGSDKAD;
import com.ixderia.sgsdk.tgsdklib.ad.ITGToAppIdProvider;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKAD;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKADConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class TGSDKADTgcpad implements ITGSDKAD, ITGToAppIdProvider{
    
    /**
     * Request code passed to startActivityForResult; onActivityResult below is empty, so the
     * outcome arrives through returnToTGSDKADTgcpad rather than through this code.
     */
    private static final int TG_CP_AD_REQUEST_CODE = 0x001a;
    /**
     * Instance that last called show; it is static so the ad activity can reach it without holding
     * a reference.
     */
    private static TGSDKADTgcpad _currentSDK = null;
    
    /**
     * Forwards the result once and then clears _currentSDK, so a second call for the same show
     * does nothing; synchronized on the class together with onTGCPADActivityShowSuccess.
     */
    public static synchronized void returnToTGSDKADTgcpad(boolean bSuccess) {
        if (_currentSDK != null) {
            _currentSDK.doActivityResult(bSuccess);
            _currentSDK = null;
        }
    }
    
    /**
     * Leaves _currentSDK set, so the later close result still reaches the same instance.
     */
    public static synchronized void onTGCPADActivityShowSuccess() {
        if (_currentSDK != null) {
            _currentSDK.onShowSuccess();
        }
    }

    private ITGADListener _listener = null;
    private ITGRewardVideoADListener _rewardAdListener = null;
    private ITGPreloadListener preloadListener = null;
    private ITGADMonitorListener monitorListener = null;

    /**
     * Config from the most recent preload; null until then, in which case toappid returns null and
     * preloadImage returns early.
     */
    private TGSDKADConfig _adconfig = null;
    /**
     * Set by init; couldShow reads the per-image show count through it.
     */
    private TGSDKAD _tgsdkad = null;

    @Override
    public void init(TGSDKAD tgsdkad) {
        _tgsdkad = tgsdkad;
    }

    @Override
    public boolean checkParams(TGSDKAD tgsdkad) {
        return true;
    }
    
    @Override
    public String name() {
        return "tgcpad";
    }

    @Override
    public String platformId() {
        return "0";
    }

    @Override
    public String version() {
        return "1.6.6";
    }

    @Override
    public String toappid() {
        if (_adconfig != null) {
            return _adconfig.toappid;
        }
        
        return null;
    }
    
    /**
     * Reports loaded synchronously on a cache hit; otherwise it downloads asynchronously and
     * reports on completion. Returns silently when there is no config or img is empty.
     */
    private void preloadImage() {
        if (this._adconfig == null) {
            return;
        }

        if (this._adconfig.img == null || this._adconfig.img.length() == 0) {
            return;
        }
        
        String dir = TGSDKUtil.localCachePath();
        File cachePic = new File(dir, this._adconfig.hashimg);
        if (cachePic.exists()) {
            if (preloadListener != null) {
                preloadListener.onCPADLoaded(name());
            }
        } else {
            try {
                // A new client is built for each download.
                OkHttpClient imgclient = new OkHttpClient();
                URL url = new URL(this._adconfig.img);
                Request request = new Request.Builder().url(url)
                        .addHeader("User-Agent", "TGSDK").build();
                Call call = imgclient.newCall(request);
                // The image is saved under the hashimg of the config that asked for it.
                final String hashimg = this._adconfig.hashimg;
                
                // OkHttp runs these callbacks on its own worker thread, so preloadListener and
                // monitorListener are called off the caller's thread.
                call.enqueue(new Callback() {

                    @Override
                    public void onFailure(Call call, IOException e) {
                        TGSDKUtil.debug("TGCPAD image download fail IOException : " + e.getLocalizedMessage());
                        
                        if (monitorListener != null) {
                            monitorListener.onADFetchFailed(name()
                                    , "TGCPAD image download fail IOException : " + e.getLocalizedMessage());
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // A non-2xx status writes nothing, so couldShow keeps returning false for
                        // this image.
                        if (!response.isSuccessful()) {
                            TGSDKUtil.debug("TGCPAD image download fail HTTPCode : " + String.valueOf(response.code()));
                            
                            if (monitorListener != null) {
                                monitorListener.onADFetchFailed(name()
                                        , "TGCPAD image download fail HTTPCode : " + String.valueOf(response.code()));
                            }
                            response.close();
                            return;
                        }

                        // just save it
                        Bitmap bitmap = BitmapFactory.decodeStream(response.body()
                                .byteStream());
                        response.close();
                        // A body that is not an image decodes to null, and nothing is written.
                        if (bitmap == null) {
                            if (monitorListener != null) {
                                monitorListener.onADFetchFailed(name(), "TGCPAD image decode fail");
                            }
                            return;
                        }
                        
                        // hashimg was taken when the request was made, so a config swapped by a
                        // later preload meanwhile does not rename this image.
                        String dir = TGSDKUtil.localCachePath();
                        File cachePic = new File(dir, hashimg);
                        // If the file already exists, createNewFile just returns false;
                        // FileOutputStream then truncates it and rewrites it.
                        cachePic.createNewFile();
                        OutputStream outputStream = new FileOutputStream(cachePic);
                        try {
                            bitmap.compress(Bitmap.CompressFormat.PNG, 90, outputStream);
                            outputStream.flush();
                        } finally {
                            outputStream.close();
                        }
                        
                        // Loaded is reported only after the PNG has been flushed and closed.
                        if (preloadListener != null) {
                            preloadListener.onCPADLoaded(name());
                        }
                    }
                });

            } catch (MalformedURLException e) {
                e.printStackTrace();
                if (monitorListener != null) {
                    monitorListener.onADFetchFailed(name(), "TGCPAD image url malformed : " + e.getLocalizedMessage());
                }
            }
        }
    }
    
    @Override
    public void preload(Activity activity, TGSDKAD tgsdkad,
            TGSDKADConfig adconfig, ITGPreloadListener listener) {
        // Each preload replaces the stored config and the preload listener.
        this._adconfig = adconfig;
        preloadListener = listener;
        // save the ad count

        tgsdkad.setTGCPADCount(adconfig.hashimg, adconfig.showtimes);

        preloadImage();
    }

    @Override
    public void reloadAd(Activity activity, TGSDKAD tgsdkad) {
        // Reuses the config from the last preload; does nothing if preload never ran.
        preloadImage();
    }

    @Override
    public boolean couldShow(TGSDKADConfig adconfig) {
        // The check uses the stored _adconfig, not the adconfig argument; the count is keyed by
        // hashimg, the same key preload and show use.
        long count = _tgsdkad.getTGCPADCount(this._adconfig.hashimg);
        
        // A showlimit of 0 or less means no limit; with showlimit 3, a count of 3 returns false.
        if (this._adconfig.showlimit > 0 && count >= this._adconfig.showlimit) {
            return false;
        }
        
        String dir = TGSDKUtil.localCachePath();
        File cachePic = new File(dir, this._adconfig.hashimg);
        
        return cachePic.exists();
    }

    @Override
    public void setADListener(ITGADListener listener) {
        _listener = listener;
    }

    @Override
    public void setRewardVideoADListener(ITGRewardVideoADListener listener) {
        _rewardAdListener = listener;
    }

    @Override
    public void setADMonitorListener(ITGADMonitorListener listener) {
        // A null listener is ignored, so the previous monitor listener stays in place.
        if (listener != null) {
            monitorListener = listener;
        }
    }
    
    @Override
    public void show(Activity activity, TGSDKAD tgsdkad,
            TGSDKADConfig adconfig) {
        // Nothing is counted or launched when the limit is reached or the image is not cached.
        if (!couldShow(this._adconfig)) {
            if (_listener != null) {
                _listener.onShowFailed(name(), "adinfo is null");
            }
            return;
        }
        
        // The display is counted before the activity starts, so it counts even if the activity
        // never shows.
        tgsdkad.countTGCPAD(this._adconfig.hashimg);
        
        Intent intent = new Intent(activity, TGCPADActivity.class);
        // scene and adType come from the adconfig argument, while the file, link and cpid come
        // from the stored _adconfig.
        intent.putExtra("scene", adconfig.scene);
        String dir = TGSDKUtil.localCachePath();
        File cachePic = new File(dir, this._adconfig.hashimg);
        intent.putExtra("file", cachePic.getAbsolutePath());
        intent.putExtra("link", this._adconfig.url);
        intent.putExtra("cpid", this._adconfig.toappid);
        intent.putExtra("platform", platformId());
        intent.putExtra("adtype", adconfig.adType());
        
        // save current
        _currentSDK = this;
        
        // _currentSDK is assigned just before this, so the activity's callbacks find this
        // instance; a later show replaces it, and only one ad is tracked at a time.
        activity.startActivityForResult(intent, TG_CP_AD_REQUEST_CODE);
    }

    @Override
    public void back(Activity activity) {
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    /**
     * Intentionally empty: the ad activity's result comes back through the static
     * returnToTGSDKADTgcpad.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode,
            int resultCode, Intent data) {
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode,
            String[] permissions, int[] grantResults) {
    }
    
    private void onShowSuccess() {
        if (_listener != null) {
            _listener.onShowSuccess(name());
        }
    }
    
    /**
     * Success sends award success and then click; failure sends award failed with "user close ad";
     * onADClose always comes last.
     */
    private void doActivityResult(boolean bSuccess) {
        if (bSuccess) {
            
            if (_rewardAdListener != null) {
                _rewardAdListener.onADAwardSuccess(name());
            }
            
            if (_listener != null) {
                _listener.onADClick(name());
            }
            
        } else {
            if (_rewardAdListener != null) {
                _rewardAdListener.onADAwardFailed(name(), "user close ad");
            }
        }
        
        if (_listener != null) {
            _listener.onADClose(name());
        }
    }
}
