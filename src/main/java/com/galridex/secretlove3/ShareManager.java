/*
 * Shares game text and an optional image to a fixed set of share targets, and sends mail through
 * an installed mail app. One lazily created instance holds the activity and the pending share
 * data. init must be called first, because setShareInfo, showSheet and showMail only log and
 * return until it has run. setShareInfo stores the text and image path. showSheet copies the image
 * out of the assets, builds one ACTION_SEND intent per matching target and opens a chooser with
 * request code 13579. onActivityResult turns that request's outcome into a "GameShare" callback of
 * "1" or "0".
 */
package com.galridex.secretlove3;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.util.Log;

import com.galridex.gameengine.CommonFunction;
import com.galridex.gameengine.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ShareManager {

    /**
     * Set only by init; every public action checks it first.
     */
    private boolean initialized = false;
    private Activity activity;
    private String imagePath;
    private String shareText;

    private static ShareManager instance;
    private ShareManager() {
    }

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized ShareManager getInstance() {
        if (null == instance) {
            instance = new ShareManager();
        }
        return instance;
    }

    /**
     * Also clears any earlier share text and image path, so data from a previous activity does not
     * carry over.
     */
    public void init(Activity activity) {
        this.activity = activity;
        shareText = "";
        imagePath = "";
        initialized = true;
    }

    public void setShareInfo(String title, String description, String webPage, String imagePath) {
        if (!initialized) {
            Log.d("GameShare", "setInfo return [NotInited]");
            return;
        }
        // Joins the three parts with newlines. For example, "Hi", "Play" and "w" give
        // "Hi\nPlay\nw", and a null part becomes the text "null".
        this.shareText = title + "\n" + description + "\n" + webPage;

        this.imagePath = imagePath;
    }

    public void showSheet() {
        if (!initialized) {
            Log.d("GameShare", "showSheet return [NotInited]");
            return;
        }

        String type = "text/plain";
        File shareFile = null;
        // A null or blank path means a text-only share with type text/plain.
        if (this.imagePath != null && !this.imagePath.trim().equals("") && !this.imagePath.isEmpty()) {
            type = "image/*";
            // The path is first looked up as an asset. If that copy fails, the same string is used
            // as a file system path.
            shareFile = copyAssetToFiles(this.imagePath);
            if (null == shareFile) {
                shareFile = new File(this.imagePath);
            }
        }

        Intent intent = new Intent();
        intent.setType(type);

        List<ResolveInfo> resInfos = null;
        List<Intent> shareIntents = new ArrayList<>();
        try {
            // Any failure of the query is ignored, and resInfos stays null, so no sheet is shown.
            resInfos = activity.getPackageManager().queryIntentActivities(intent, 0);
        } catch (Exception e) {
        }

        if (resInfos != null) {
            for (ResolveInfo resInfo : resInfos) {
                String packageName = resInfo.activityInfo.packageName;
                String targetName = resInfo.activityInfo.name;
                Log.i("Package Name", packageName);
                Log.i("Target Name", targetName);

                // Keeps only activities whose class name contains one of five listed fragments, or
                // whose package name contains "android.email". Every other target is skipped.
                if (!targetName.contains("com.twitter.composer") && !targetName.contains("com.facebook.composer.shareintent") && !targetName.contains("com.google.android.gm.Compose") && !packageName.contains("android.email") && !targetName.contains("com.sina.weibo.composerinde") && !targetName.contains("com.tencent.mm.ui.tools.ShareToTimeLineUI"))
                    continue;


                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setComponent(new ComponentName(packageName, targetName));
                shareIntent.setType(type);
                // Lets the receiving app read the content URI attached below.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                if (shareFile != null) {
                    Log.d("GameShare", "shareImage " + shareFile.toString());
                    // Exposes the file through the engine's file provider under this fixed
                    // authority. When no URI is returned, the text is shared without the image.
                    Uri uri = com.galridex.gameengine.FileProvider.getUriForFile(activity, "com.galridex.secretlove3.GameShare", shareFile);

                    if (uri != null) {
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    }
                }

                shareIntent.setPackage(packageName);
                shareIntents.add(shareIntent);
            }

            // When no target matched, no chooser opens and no callback is sent.
            if (!shareIntents.isEmpty()) {

                // The chooser's entries come from the filtered intents passed as initial intents.
                // Request code 13579 is the one checked in onActivityResult.
                Intent chooserIntent = Intent.createChooser(new Intent(), activity.getText(R.string.share_via));
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, shareIntents.toArray(new Parcelable[]{}));
                activity.startActivityForResult(chooserIntent, 13579);
            }

        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Other request codes are ignored. The callback reports "1" only when the result is OK and
        // carries data.
        if(requestCode == 13579){
            if(resultCode == Activity.RESULT_OK && data != null) {
               CommonFunction.onCommonCallback("GameShare", "1");
            }
            else {
                CommonFunction.onCommonCallback("GameShare", "0");
            }
        }
    }

    public void showMail(String address, String subject, String message) {
        if (!initialized) {
            Log.d("GameShare", "showMail return [NotInited]");
            return;
        }

        sendMail(address, subject, message);
    }

    private void sendMail(String address, String subject, String message) {
        try {
            // Fragments of package names. The first one is also used to build the store link when
            // no match is found.
            String packageName[] = new String[]{"android.gm","android.email"};
            Intent i = findShareIntent(packageName, "text/plain");

            // When no mail app is found, the store page for the first fragment's app opens
            // instead.
            if (null == i) {

                // The search matches the end of a package name; the store needs the full app id.
                Intent goToMarket = new Intent(Intent.ACTION_VIEW)
                        .setData(Uri.parse("market://details?id=com.google." + packageName[0]));
                activity.startActivity(goToMarket);
            } else {
                i.putExtra(Intent.EXTRA_TEXT, message);
                i.putExtra(Intent.EXTRA_SUBJECT, subject);
                // EXTRA_EMAIL expects an array, so the single address is wrapped.
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
                activity.startActivity(i);
            }
        } catch (Exception e) {
            // Failures, including an activity that cannot be started, are only printed.
            e.printStackTrace();
        }
    }

    // Copies an asset into the app's files directory; returns null on any I/O failure.
    private File copyAssetToFiles(String filename) {
        // The copy keeps the asset's relative name inside the files directory and replaces any
        // earlier copy.
        File outFile = new File(activity.getFilesDir(), filename);
        InputStream is;
        try {
            is = activity.getAssets().open(filename);
        } catch (IOException e) {
            return null;
        }
        try {
            try {
                FileOutputStream fos = new FileOutputStream(outFile);
                try {
                    byte[] buffer = new byte[1024];
                    int length = -1;
                    // Copies in 1024-byte chunks until read returns 0 or -1.
                    while ((length = is.read(buffer)) > 0) {
                        fos.write(buffer, 0, length);
                    }
                } finally {
                    // The nested finally blocks close the output first and then the input, even
                    // when the copy fails.
                    fos.close();
                }
            } finally {
                is.close();
            }
        } catch (IOException e) {
            return null;
        }
        return outFile;
    }

    private Intent findShareIntent(String packageNames[], String type) {
        Intent targetedShareIntent = new Intent(android.content.Intent.ACTION_SEND);
        targetedShareIntent.setType(type);
        List<ResolveInfo> resInfos = null;

        try {
            resInfos = activity.getPackageManager().queryIntentActivities(targetedShareIntent, 0);
        } catch (Exception e) {
        }

        if (resInfos != null) {
            // The outer loop runs over the resolved activities, so the first activity in query
            // order that matches any fragment wins, not the first fragment.
            for (ResolveInfo resInfo : resInfos) {
                for (int nIdx = 0; nIdx < packageNames.length; nIdx++) {
                    String packageName = resInfo.activityInfo.packageName;
                    if (packageName.contains(packageNames[nIdx])) {
                        targetedShareIntent.setClassName(resInfo.activityInfo.packageName, resInfo.activityInfo.name);
                        targetedShareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        return targetedShareIntent;
                    }
                }
            }
        }
        // Returned when nothing matched or the query failed.
        return null;
    }

}
