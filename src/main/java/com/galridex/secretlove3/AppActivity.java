/*
 * Runs a Cocos2d-x game screen and forwards each lifecycle, back-press, activity-result,
 * saved-state and permission event to the shared CommonFunction engine object, and to AldeLia for
 * the events it handles. Creation does full SDK and engine setup only when the activity is the
 * root of its task. Launch and new intents may carry an "openurl" extra, which opens that address
 * in a viewer. Crash reporting is switched on unless the manifest meta-data marks a debug build.
 * The process is killed when the activity is destroyed.
 */
package com.galridex.secretlove3;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;
import com.galridex.gameengine.CommonFunction;
import com.google.utils.remove_pravicy.RemovePravicy;
import com.igaworks.IgawCommon;
import com.aldelia.plugin.AldeLia;
import com.was.m.RewardManager;

import io.fabric.sdk.android.Fabric;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

import java.util.Iterator;
import java.util.Set;

public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void attachBaseContext(android.content.Context newBase) {
        super.attachBaseContext(newBase);
        // Runs after super so a base context exists; it must come before any code stored outside
        // the primary dex is loaded.
        MultiDex.install(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e("xyz", ".class public Lcom/galridex/secretlove3/AppActivity; ==> protected onCreate(Landroid/os/Bundle;)V");
        // These two calls come before super.onCreate, while the GL view and mFrameLayout used
        // further down are only read after it.
        RewardManager.onCreate(this);
        setEnableVirtualButton(false);
        super.onCreate(savedInstanceState);
        RemovePravicy.onCreate(this);
        // A second instance started on top of an existing task stops here, after base setup, and
        // skips engine init, URL handling, session tracking and crash reporting.
        if (!isTaskRoot())
            return;
        getGLSurfaceView().setMultipleTouchEnabled(false);
        AldeLia.init( this );
        CommonFunction ref = CommonFunction.getInstance();
        ref.initInstance(this, mFrameLayout);
        ref.onCreate(savedInstanceState);
        RemovePravicy.onCreate(this);

        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            // Logs each launch extra with its value, for debugging.
            Set<String> keySet = bundle.keySet();
            Iterator<String> iter = keySet.iterator();
            while(iter.hasNext()) {
                String key = iter.next();
                Log.d("AppActivity", "DBUG onCreate key[" + key + "] value[" + bundle.get(key) + "]" );
            }
        }

        // The same handling runs in onNewIntent, so an "openurl" extra works both at cold launch
        // and when the running activity is reused.
        handleOpenUrl(bundle);
        IgawCommon.autoSessionTracking( getApplication() );

        // Stays false when the package lookup fails, which leaves crash reporting enabled.
        boolean dbg = false;
        try {
            ApplicationInfo ai = getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            dbg = ai.metaData.getBoolean( "debug_build", false );
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (!dbg){
            Fabric.with(this, new Crashlytics(), new CrashlyticsNdk());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle bundle = intent.getExtras();
        handleOpenUrl(bundle);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AldeLia.onStart();
        CommonFunction.getInstance().onStart();
    }

    @Override
    protected void onResume() {
        Log.e("xyz", ".class public Lcom/galridex/secretlove3/AppActivity; ==> protected onResume()V");
        super.onResume();
        AldeLia.onResume();
        CommonFunction.getInstance().onResume();
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Each time the game comes to the foreground, every notification this app has posted is
        // cleared.
        notificationManager.cancelAll();
    }

    @Override
    protected void onPause() {
        Log.e("xyz", ".class public Lcom/galridex/secretlove3/AppActivity; ==> protected onPause()V");
        super.onPause();
        AldeLia.onPause();
        CommonFunction.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        AldeLia.onStop();
        CommonFunction.getInstance().onStop();
    }

    @Override
    public void onDestroy() {
        Log.e("xyz", ".class public Lcom/galridex/secretlove3/AppActivity; ==> public onDestroy()V");
        super.onDestroy();
        CommonFunction.getInstance().onDestroy();
        // Ends the whole process after cleanup, so the next launch starts with fresh static state,
        // including singletons such as CommonFunction.
        Process.killProcess(Process.myPid());
    }

	@Override
	public void onBackPressed() {
		// AldeLia gets the first chance to consume the press. Otherwise, if the GL view has lost
		// focus, the first press only gives focus back and a second press runs the default
		// behaviour.
		if( !AldeLia.onBackPressed() ) {
            if(!Cocos2dxGLSurfaceView.getInstance().hasFocus()) {
                Cocos2dxGLSurfaceView.getInstance().requestFocus();
            }else {
                super.onBackPressed();
            }
        }
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result that AldeLia consumes reaches neither the base class nor CommonFunction.
        if( !AldeLia.onActivityResult(requestCode, resultCode, data) ) {
            super.onActivityResult(requestCode, resultCode, data);
            CommonFunction.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        CommonFunction.getInstance().onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        CommonFunction.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Acts only when the key is present. Bundle.getString returns the fallback address only when
     * the stored value is null.
     */
    private void handleOpenUrl(Bundle bundle)
    {
        if (bundle != null && bundle.containsKey("openurl") )
        {
            String value = bundle.getString("openurl", "http://page.example/studio/");
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(value));
            // Keeps the launched viewer out of the recent-tasks list.
            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivity(intent);
        }
    }

}
