/*
 * Resolves ad-network plugins by name and keeps their code in versioned dex files, standing in as
 * an inert placeholder plugin when a network cannot be loaded. Server config from updateDex
 * records download URLs and may fetch newer dex builds, while initDex copies bundled dex assets
 * into the cache directory, keeps only the newest usable build per needed network, deletes the
 * rest, and prepends the kept ones to the app class loader. sdk() then loads the plugin class, and
 * on a miss returns a per-name placeholder while a background download is started. Static maps
 * shared across these paths track cached dex names, URLs and downloads in flight.
 */
package com.ixderia.sgsdk.adsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;

import com.ixderia.sgsdk.tgsdklib.TGSDK;
import com.ixderia.sgsdk.tgsdklib.TGSDKUtil;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADMonitorListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGPreloadListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGRewardVideoADListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGSDKAD;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKAD;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKADConfig;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class TGSDKADSDKFactory implements ITGSDKAD {
    /**
     * Cache subdirectory holding downloaded and copied dex files; also passed as the native
     * library search path to DexClassLoader.
     */
    private static final String DEX_DIR = "tgsdkdex";
    /**
     * Cache subdirectory that receives the optimized output of each loaded dex.
     */
    private static final String DEX_OPT_DIR = "tgsdkopt";
    /**
     * Written in dex-file form so it can go through dexPattern; it acts as the version floor, so a
     * dex must share major and minor 1.6 and have patch at least 6 to be kept, downloaded or
     * written.
     */
    private static final String mainVersion = "TGSDKADMain.1.6.6.dex";
    /**
     * SDK names with a download in flight, used as a guard so each name has at most one pending
     * request.
     */
    private static ConcurrentHashMap<String, String> downloadSDKs = new ConcurrentHashMap();
    /**
     * Maps an SDK name to the dex file name currently chosen for it in the cache directory.
     */
    private static ConcurrentHashMap<String, String> dexCache = new ConcurrentHashMap();
    private static HashMap<String, String> sdkNameCache = new HashMap();
    /**
     * Latest name and URL announced by the server for each SDK, kept even when no download is
     * started so sdk() can fetch on demand.
     */
    private static HashMap<String, TGSDKADDexInfo> dexDownloadURLMap = new HashMap();
    /**
     * Created on first use; holds one placeholder instance per SDK name so repeated lookups return
     * the same object.
     */
    private static HashMap<String, TGSDKADSDKFactory> nullSDKMap = null;
    /**
     * Matches names like TGSDKADFoo.1.6.8.dex: group 1 is the prefix through the first dot, groups
     * 2 to 4 are major, minor and patch.
     */
    private static final Pattern dexPattern = Pattern.compile("(^TGSDKAD[^\\.]*\\.)(\\d+)\\.(\\d+)\\.(\\d+)\\.(dex$)");
    /**
     * Group 1 is the text after TGSDKAD up to the first dot, e.g. Foo for TGSDKADFoo.1.6.8.dex.
     */
    private static final Pattern dexNamePattern = Pattern.compile("^TGSDKAD([^\\.]*)(.*)");
    private ITGADListener adListener = null;
    private ITGADMonitorListener monitorListener = null;
    /**
     * Reported by name() on placeholder instances; replaced by the constructor argument when it is
     * non-empty.
     */
    private String myName = "NullSDK";

    /**
     * Lazily builds the cache, then returns the existing placeholder for this name or creates and
     * stores one.
     */
    private static TGSDKADSDKFactory getNullSDK(String sdkname) {
        TGSDKADSDKFactory NULLFactory;
        if (nullSDKMap == null || !nullSDKMap.containsKey(sdkname)) {
            if (nullSDKMap == null) {
                nullSDKMap = new HashMap();
            }
            NULLFactory = new TGSDKADSDKFactory(sdkname);
            nullSDKMap.put(sdkname, NULLFactory);
        } else {
            NULLFactory = nullSDKMap.get(sdkname);
        }
        return NULLFactory;
    }

    private TGSDKADSDKFactory(String sdkname) {
        if (sdkname != null && sdkname.length() > 0) {
            myName = sdkname;
        }
    }

    public String name() {
        return myName;
    }

    public String platformId() {
        return "-1";
    }

    public String version() {
        return "1.6.6";
    }

    public void init(TGSDKAD TGADInstance) {
    }

    /**
     * A null argument is ignored, so a listener once set cannot be cleared through this method.
     */
    public void setADListener(ITGADListener inListener) {
        if (inListener != null) {
            adListener = inListener;
        }
    }

    public void setADMonitorListener(ITGADMonitorListener listener) {
        if (listener != null) {
            monitorListener = listener;
        }
    }

    public void setRewardVideoADListener(ITGRewardVideoADListener listener) {
    }

    public void preload(Activity act, TGSDKAD TGADInstance, TGSDKADConfig config, ITGPreloadListener listener) {
        TGSDKUtil.warning(name() + " AD Plugin not found");
    }

    /**
     * Placeholder behaviour: every show attempt is reported to the ad listener as a failure, and
     * couldShow always answers false.
     */
    public void show(Activity act, TGSDKAD TGADInstance, TGSDKADConfig config) {
        if (adListener != null) {
            adListener.onShowFailed(name(), "AD Plugin not found");
        }
    }

    public boolean couldShow(TGSDKADConfig config) {
        return false;
    }

    public void reloadAd(Activity act, TGSDKAD TGADInstance) {
    }

    public void back(Activity act) {
    }

    public void onStart(Activity act) {
    }

    public void onStop(Activity act) {
    }

    public void onPause(Activity act) {
    }

    public void onResume(Activity act) {
    }

    public void onDestroy(Activity act) {
    }

    public void onActivityResult(Activity act, int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(Activity act, int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * For each SDK key, copies its "params" into the global SDK config as strings and, when
     * "upgrade" parses to a non-zero int and "name" and "url" are present, records the URL. It
     * downloads at once only if a dex for that SDK is already cached and the new name is strictly
     * newer with the same major and minor and not below mainVersion; otherwise sdk() fetches it
     * later on a class miss.
     */
    public static void updateDex(final Activity activity, JSONObject updateInfo) {
        if (updateInfo != null) {
            Iterator<String> temp_keys = updateInfo.keys();
            while (temp_keys.hasNext()) {
                String sdkname = temp_keys.next();
                String version;
                try {
                    JSONObject sdkinfo = updateInfo.getJSONObject(sdkname);
                    if (sdkinfo.has("params")) {
                        JSONObject sdkparams = sdkinfo.getJSONObject("params");
                        Iterator<String> params_keys = sdkparams.keys();
                        while (params_keys.hasNext()) {
                            String key = params_keys.next();
                            TGSDK.setSDKConfig(key, String.valueOf(sdkparams.get(key)));
                        }
                    }
                    if (sdkinfo.has("upgrade")) {
                        int upgrade;
                        version = String.valueOf(sdkinfo.get("upgrade"));
                        try {
                            upgrade = Integer.parseInt(version);
                        } catch (NumberFormatException e) {
                            // A non-numeric upgrade value is treated as 0, which skips the upgrade
                            // for this SDK.
                            upgrade = 0;
                        }
                        if (upgrade != 0 && sdkinfo.has("name")) {
                            version = sdkinfo.getString("name");
                            if (sdkinfo.has("url")) {
                                String url = sdkinfo.getString("url");
                                dexDownloadURLMap.put(sdkname, new TGSDKADDexInfo(version, url));
                                String currentDex = dexCache.get(sdkname);
                                if (currentDex != null && versionIsSemver(version) && versionIsSemver(currentDex) && firstVerIsNewerThanSecondVer(version, currentDex) && firstVerIsNewerThanSecondVer(version, mainVersion, true)) {
                                    // forceLoad is false, so the new file is only stored and
                                    // recorded in dexCache, not loaded into a running plugin.
                                    downloadTGSDKADDex(activity, url, sdkname, version, false);
                                }
                            }
                        }
                    }
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    /**
     * Injects one dex from the cache directory into the app class loader; reflection failures are
     * logged and swallowed, leaving the loader unchanged.
     */
    private static void initDex(String dex_file_name) {
        String sourceJarPath = TGSDKUtil.localCachePath(DEX_DIR) + "/" + dex_file_name;
        String targetPath = TGSDKUtil.localCachePath(DEX_OPT_DIR);
        try {
            injectDexAtFirst(sourceJarPath, targetPath);
            TGSDKUtil.debug("initDex(" + sourceJarPath + ", " + targetPath + ")");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e2) {
            e2.printStackTrace();
        } catch (ClassNotFoundException e3) {
            e3.printStackTrace();
        }
    }

    /**
     * needSDK collects the network names referenced by every ad config under "info"; a config that
     * fails loadFromJSON is skipped, but a JSON error in the outer structure empties the set so no
     * dex is selected for loading.
     */
    public static void initDex(Context ctx, JSONObject adInfo) {
        int len;
        int i;
        Set<String> needSDK = new HashSet();
        if (adInfo != null) {
            TGSDKADConfig config = new TGSDKADConfig();
            try {
                if (adInfo.has("info")) {
                    JSONObject info = adInfo.getJSONObject("info");
                    Iterator<String> info_keys = info.keys();
                    while (info_keys.hasNext()) {
                        JSONObject adConfig = info.getJSONObject(info_keys.next());
                        config.reset();
                        try {
                            config.loadFromJSON(adConfig);
                        } catch (JSONException e) {
                            continue;
                        }
                        needSDK.addAll(config.getADNames());
                    }
                }
            } catch (JSONException e2) {
                needSDK.clear();
            }
        }
        File dex_sdir = new File(TGSDKUtil.localCachePath(DEX_DIR));
        // Nothing is copied, loaded or deleted unless the cache directory already exists as a
        // directory.
        if (dex_sdir.exists() && dex_sdir.isDirectory()) {
            if (ctx != null) {
                int index;
                AssetManager assets = ctx.getAssets();
                try {
                    String[] assets_list = assets.list("");
                    len = assets_list.length;
                    for (index = 0; index < len; index++) {
                        String asset_name = assets_list[index];
                        // Only assets named like a versioned dex are copied; copyAsset leaves an
                        // existing file with the same name untouched.
                        if (versionIsSemver(asset_name)) {
                            copyAsset(ctx, asset_name, dex_sdir);
                            // Without ad info, every bundled dex asset marks its network as
                            // needed, e.g. TGSDKADFoo.1.6.8.dex adds foo.
                            if (adInfo == null) {
                                needSDK.add(dexname2sdkname(asset_name));
                            }
                        }
                    }
                } catch (IOException e22) {
                    e22.printStackTrace();
                }
            }
            File[] dexs = dex_sdir.listFiles();
            HashMap<String, File> latest_sdk = new HashMap(dexs.length);
            HashMap<String, String> latest_sdk_name = new HashMap(dexs.length);
            ArrayList<File> needClearDex = new ArrayList(dexs.length);
            len = dexs.length;
            for (i = 0; i < len; i++) {
                File file = dexs[i];
                String name = file.getName();
                // Files that do not parse or fall outside mainVersion's major.minor or below its
                // patch are queued for deletion, e.g. TGSDKADFoo.1.6.5.dex or
                // TGSDKADFoo.1.7.0.dex.
                if (!versionIsSemver(name) || !firstVerIsNewerThanSecondVer(name, mainVersion, true)) {
                    needClearDex.add(file);
                } else if (dexname2sdkname(name) != null) {
                    String sdk_name = dexname2sdkname(name);
                    // Parseable files for networks not in needSDK are neither loaded nor deleted.
                    if (needSDK.contains(sdk_name)) {
                        if (latest_sdk_name.containsKey(sdk_name)) {
                            String old_dex_name = latest_sdk_name.get(sdk_name);
                            if (versionIsSemver(old_dex_name)) {
                                File oldDex = latest_sdk.get(sdk_name);
                                // Keeps the higher patch per network and deletes the other: with
                                // Foo 1.6.7 seen first and Foo 1.6.9 next, 1.6.9 replaces it and
                                // 1.6.7 is deleted. On equal patches the later file wins.
                                if (firstVerIsNewerThanSecondVer(old_dex_name, name)) {
                                    needClearDex.add(file);
                                } else {
                                    latest_sdk.put(sdk_name, file);
                                    latest_sdk_name.put(sdk_name, name);
                                    needClearDex.add(oldDex);
                                }
                            }
                        } else {
                            latest_sdk.put(sdk_name, file);
                            latest_sdk_name.put(sdk_name, name);
                        }
                    }
                }
            }
            if (!latest_sdk.isEmpty()) {
                for (String sdkname : latest_sdk.keySet()) {
                    File dex_file = latest_sdk.get(sdkname);
                    String dex_file_name = dex_file.getName();
                    // Each chosen dex is prepended to the app class loader and recorded so sdk()
                    // and updateDex know which build is in use.
                    initDex(dex_file_name);
                    dexCache.put(sdkname, dex_file_name);
                }
            }
            // Deletion runs after injection, so only files not chosen above are removed.
            if (!needClearDex.isEmpty()) {
                for (File needClearDexFile : needClearDex) {
                    needClearDexFile.delete();
                }
            }
        }
    }

    /**
     * True only when the name fits dexPattern and all three version numbers parse as int; digits
     * too large for int fail the parse and return false.
     */
    private static boolean versionIsSemver(String version) {
        Matcher dex_name_pattern = dexPattern.matcher(version);
        if (!dex_name_pattern.matches()) {
            return false;
        }
        try {
            Integer.parseInt(dex_name_pattern.group(2));
            Integer.parseInt(dex_name_pattern.group(3));
            Integer.parseInt(dex_name_pattern.group(4));
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Compares only the version numbers, ignoring the name prefix. It returns false if either name
     * fails to parse or major or minor differ; otherwise it compares patch, with equal=true
     * meaning greater-or-equal. E.g. Foo.1.6.8 against Main.1.6.6 with equal=true gives true.
     */
    private static boolean firstVerIsNewerThanSecondVer(String firstVer, String secondVer, boolean equal) {
        Matcher firstVerMatcher = dexPattern.matcher(firstVer);
        Matcher secondVerMatcher = dexPattern.matcher(secondVer);
        if (firstVerMatcher.matches() && secondVerMatcher.matches()) {
            try {
                if (Integer.parseInt(firstVerMatcher.group(2)) != Integer.parseInt(secondVerMatcher.group(2)) || Integer.parseInt(firstVerMatcher.group(3)) != Integer.parseInt(secondVerMatcher.group(3))) {
                    return false;
                }
                int firstVerPatchVer = Integer.parseInt(firstVerMatcher.group(4));
                int secondVerPatchVer = Integer.parseInt(secondVerMatcher.group(4));
                if (equal) {
                    if (firstVerPatchVer < secondVerPatchVer) {
                        return false;
                    }
                    return true;
                } else if (firstVerPatchVer > secondVerPatchVer) {
                    return true;
                } else {
                    return false;
                }
            } catch (NumberFormatException e) {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Strict form: equal patches give false.
     */
    private static boolean firstVerIsNewerThanSecondVer(String firstVer, String secondVer) {
        return firstVerIsNewerThanSecondVer(firstVer, secondVer, false);
    }

    /**
     * Returns the lower-cased network name from a dex file name, or null when the name does not
     * start with TGSDKAD.
     */
    private static String dexname2sdkname(String dexName) {
        Matcher dex_name_pattern = dexNamePattern.matcher(dexName);
        if (dex_name_pattern.matches()) {
            return dex_name_pattern.group(1).toLowerCase();
        }
        return null;
    }

    /**
     * Builds the plugin class simple name, e.g. foo or FOO become TGSDKADFoo, and caches it under
     * the exact argument; an empty name throws at charAt(0).
     */
    private static String sdkname2classname(String sdkname) {
        String class_name = sdkNameCache.get(sdkname);
        if (class_name != null) {
            return class_name;
        }
        String new_sdkname = sdkname.toLowerCase();
        new_sdkname = String.valueOf(Character.toUpperCase(new_sdkname.charAt(0))) + new_sdkname.substring(1);
        class_name = "TGSDKAD" + new_sdkname;
        sdkNameCache.put(sdkname, class_name);
        return class_name;
    }

    /**
     * Placeholders report invalid parameters, so sdk() never treats this class's own instances as
     * usable plugins.
     */
    public boolean checkParams(TGSDKAD TGADInstance) {
        return false;
    }

    /**
     * Passes only when the named key has a non-empty value in the global SDK config; otherwise
     * logs a warning naming the network.
     */
    public static boolean checkADSDKParams(String sdkName, String paramName) {
        String param = TGSDK.getSDKConfig(paramName);
        if (param != null && param.length() != 0) {
            return true;
        }
        TGSDKUtil.warning(sdkName + " " + paramName + " not found, " + sdkName + " can not work");
        return false;
    }

    /**
     * Scans the activities declared by the app package for a case-insensitive match on the full
     * class name; a failed package lookup returns false without the warning.
     */
    public static boolean checkADSDKActivity(String sdkName, String acName) {
        PackageManager packageManager = TGSDK.getInstance().getPackageManager();
        ActivityInfo[] activityInfos = null;
        try {
            activityInfos = packageManager.getPackageInfo(TGSDK.getInstance().bundleID, PackageManager.GET_ACTIVITIES).activities;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        if (activityInfos != null && activityInfos.length > 0) {
            for (ActivityInfo checkName : activityInfos) {
                if (checkName.name.equalsIgnoreCase(acName)) {
                    return true;
                }
            }
        }
        TGSDKUtil.warning(sdkName + " Activity[ " + acName + " ] not found, " + sdkName + " can not work");
        return false;
    }

    /**
     * Loads com.ixderia.sgsdk.adsdk.TGSDKAD<Name> through this class's loader, which already holds
     * any dex injected by initDex. A plugin whose checkParams fails, or any load failure, yields
     * the placeholder for this name.
     */
    public static ITGSDKAD sdk(Activity act, String sdkname) {
        ITGSDKAD get_sdk;
        String className = "com.ixderia.sgsdk.adsdk." + sdkname2classname(sdkname);
        ClassLoader ctxLoader = TGSDKADSDKFactory.class.getClassLoader();
        try {
            get_sdk = (ITGSDKAD) ctxLoader.loadClass(className).newInstance();
            if (!get_sdk.checkParams(TGSDKAD.getInstance())) {
                get_sdk = getNullSDK(sdkname);
            }
        } catch (ClassNotFoundException e) {
            // On a miss the caller gets the placeholder right away; any download started here uses
            // forceLoad, so the real plugin is handed over later through lazyADSDKForPreload.
            get_sdk = getNullSDK(sdkname);
            String dex_file_name = dexCache.get(sdkname);
            if (dex_file_name == null) {
                TGSDKADDexInfo dex_info = dexDownloadURLMap.get(sdkname);
                if (dex_info != null) {
                    boolean doDownload = downloadTGSDKADDex(act, dex_info.url, sdkname, dex_info.name, true);
                    if (!doDownload) {
                        e.printStackTrace();
                    }
                }
            } else {
                File dexFile = new File(TGSDKUtil.localCachePath(DEX_DIR), dex_file_name);
                if (dexFile.exists()) {
                    // Re-injects the cached dex, then also tries a dedicated DexClassLoader on the
                    // same file with this class's loader as parent.
                    initDex(dex_file_name);
                }
                DexClassLoader dexCl = new DexClassLoader(dexFile.getAbsolutePath(), TGSDKUtil.localCachePath(DEX_OPT_DIR), TGSDKUtil.localCachePath(DEX_DIR), ctxLoader);
                try {
                    get_sdk = (ITGSDKAD) dexCl.loadClass(className).newInstance();
                    if (!get_sdk.checkParams(TGSDKAD.getInstance())) {
                        get_sdk = getNullSDK(sdkname);
                    }
                } catch (ClassNotFoundException e2) {
                    TGSDKADDexInfo dexInfo = dexDownloadURLMap.get(sdkname);
                    // A download is retried only when the server announced a different dex name
                    // than the cached one and no download for this SDK is pending.
                    if (dexInfo == null || dex_file_name.equalsIgnoreCase(dexInfo.name)
                            || !downloadTGSDKADDex(act, dexInfo.url, sdkname, dexInfo.name, true)) {
                        e2.printStackTrace();
                    }
                } catch (InstantiationException e3) {
                    // Instantiation or access failures here leave the placeholder assigned above
                    // as the result.
                    e3.printStackTrace();
                } catch (IllegalAccessException e4) {
                    e4.printStackTrace();
                }
            }
        } catch (InstantiationException e5) {
            e5.printStackTrace();
            get_sdk = getNullSDK(sdkname);
        } catch (IllegalAccessException e6) {
            e6.printStackTrace();
            get_sdk = getNullSDK(sdkname);
        }
        return get_sdk;
    }

    /**
     * Copies only when the target is missing, so a bundled asset is never re-copied over an
     * existing file; both streams are closed even if the copy fails.
     */
    private static String copyAsset(Context context, String filename, File targetDir) throws IOException {
        File targetFile = new File(targetDir, filename);
        if (!targetFile.exists()) {
            InputStream in = context.getAssets().open(filename);
            FileOutputStream out = new FileOutputStream(targetFile);
            try {
                copyFile(in, out);
            } finally {
                in.close();
                out.close();
            }
        }
        return targetFile.getAbsolutePath();
    }

    private static void copyFile(InputStream in, OutputStream out) throws IOException {
        // Streams in 1024-byte chunks until read returns -1.
        byte[] buffer = new byte[1024];
        while (true) {
            int read = in.read(buffer);
            if (read != -1) {
                out.write(buffer, 0, read);
            } else {
                return;
            }
        }
    }

    /**
     * getDeclaredField looks only at cl itself, not its superclasses, which is why callers pass
     * the exact declaring class.
     */
    private static Object getField(Object obj, Class<?> cl, String field) throws NoSuchFieldException, IllegalAccessException {
        Field localField = cl.getDeclaredField(field);
        localField.setAccessible(true);
        return localField.get(obj);
    }

    private static void setField(Object obj, Class<?> cl, String field, Object value) throws NoSuchFieldException, IllegalAccessException {
        Field localField = cl.getDeclaredField(field);
        localField.setAccessible(true);
        localField.set(obj, value);
    }

    // Puts the dex's elements in front of the app class loader's own, so its classes are found first.
    private static void injectDexAtFirst(String dexPath, String defaultDexOptPath) throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException {
        // This loader exists only to build dex elements for the file; its array is placed before
        // the app's, and each call prepends again, so the most recent injection is searched first.
        DexClassLoader dexClassLoader = new DexClassLoader(dexPath, defaultDexOptPath, dexPath, getPathClassLoader());
        Object appDexElements = getDexElements(getPathList(getPathClassLoader()));
        Object injectedDexElements = getDexElements(getPathList(dexClassLoader));
        Object result = combineArray(injectedDexElements, appDexElements);
        Object pathList = getPathList(getPathClassLoader());
        // Writes the merged array back into the app loader's pathList, after which the app loader
        // also searches the injected dex.
        setField(pathList, pathList.getClass(), "dexElements", result);
    }

    private static ClassLoader getPathClassLoader() {
        return TGSDKADSDKFactory.class.getClassLoader();
    }

    private static Object getDexElements(Object pathList) throws IllegalAccessException, NoSuchFieldException {
        return getField(pathList, pathList.getClass(), "dexElements");
    }

    private static Object getPathList(Object baseDexClassLoaderObject) throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException {
        // pathList is declared on BaseDexClassLoader, so that class is named explicitly rather
        // than the runtime class of the loader.
        return getField(baseDexClassLoaderObject, Class.forName("dalvik.system.BaseDexClassLoader"), "pathList");
    }

    /**
     * Concatenates two arrays of the first one's component type, e.g. lengths 1 and 3 give 4 slots
     * with index 0 from first and 1 to 3 from second at j minus 1.
     */
    private static Object combineArray(Object first, Object second) {
        Class<?> componentType = first.getClass().getComponentType();
        int firstLength = Array.getLength(first);
        Object result = Array.newInstance(componentType, firstLength + Array.getLength(second));
        for (int j = 0; j < Array.getLength(result); j++) {
            if (j < firstLength) {
                Array.set(result, j, Array.get(first, j));
            } else {
                Array.set(result, j, Array.get(second, j - firstLength));
            }
        }
        return result;
    }

    /**
     * Returns true once a request is queued, not when it succeeds; returns false when a download
     * for this SDK is already pending or the URL is malformed. Being synchronized makes the
     * check-and-put on downloadSDKs atomic across callers.
     */
    private static synchronized boolean downloadTGSDKADDex(final Activity act, String url, String sdkname, String dexname, boolean forceLoad) {
        if (downloadSDKs.containsKey(sdkname)) {
            return false;
        }
        downloadSDKs.put(sdkname, dexname);
        TGSDKUtil.debug("TGSDKAD Dex DOWNLOAD " + url);
        try {
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder().url(new URL(url)).addHeader("User-Agent", "TGSDK").build();
            final String sdkName = sdkname;
            final String dexName = dexname;
            final String dexUrl = url;
            final boolean needLoad = forceLoad;
            final Activity activity = act;
            // The callbacks run on an OkHttp worker thread, so fetch-failure reports are posted to
            // the UI thread.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public final void onFailure(Call call, IOException e) {
                    TGSDKUtil.debug("TGSDKAD Dex download fail IOException : " + e.getLocalizedMessage());
                    // Clearing the guard first allows a later sdk() call to retry the download.
                    TGSDKADSDKFactory.downloadSDKs.remove(sdkName);
                    final ITGSDKAD currentADSDK = TGSDKAD.getInstance().getADSDK(sdkName);
                    // A failure is reported only while the network has no plugin or still holds a
                    // placeholder; a working plugin already in place is left alone.
                    if (currentADSDK == null || currentADSDK instanceof TGSDKADSDKFactory) {
                        TGSDK.getInstance().runAtUIThread(new Runnable() {
                            @Override
                            public void run() {
                                if (currentADSDK == null) {
                                    TGSDKAD.getInstance().onADFetchFailed(sdkName,"DEXDownloadFail");
                                } else {
                                    TGSDKAD.getInstance().onADFetchFailed(sdkName,"DEXDownloadFail");
                                }
                            }
                        });
                    }
                }

                @Override
                public final void onResponse(Call call, Response response) throws IOException {
                    downloadSDKs.remove(sdkName);
                    if (response.isSuccessful()) {
                        ResponseBody body = response.body();
                        // The file is written only when the announced name parses and is not below
                        // mainVersion; otherwise the body is closed and nothing is reported.
                        if (TGSDKADSDKFactory.versionIsSemver(dexName) && TGSDKADSDKFactory.firstVerIsNewerThanSecondVer(dexName, TGSDKADSDKFactory.mainVersion, true)) {
                            File dex_file = new File(TGSDKUtil.localCachePath(TGSDKADSDKFactory.DEX_DIR) + "/" + dexName);
                            FileOutputStream os = new FileOutputStream(dex_file);
                            try {
                                // The whole body is read into memory and written to the cache
                                // directory under the announced name, replacing any file with that
                                // name.
                                os.write(body.bytes());
                            } finally {
                                os.close();
                                body.close();
                            }
                            if (needLoad) {
                                TGSDKAD.getInstance().lazyADSDKForPreload(activity, sdkName);
                            }
                            // Recording the name lets the next sdk() call load this file through
                            // its DexClassLoader path.
                            TGSDKADSDKFactory.dexCache.put(sdkName, dexName);
                            TGSDKUtil.debug("TGSDKAD Dex download " + dexUrl + " SUCCESS");
                        }else
                        {
                            body.close();
                        }
                    } else {
                        TGSDKUtil.debug("TGSDKAD Dex fail HTTPCode : " + String.valueOf(response.code()));
                        // Non-2xx responses are closed here, then reported the same way as network
                        // failures.
                        response.close();
                        final ITGSDKAD currentADSDK = TGSDKAD.getInstance().getADSDK(sdkName);
                        if (currentADSDK == null || (currentADSDK instanceof TGSDKADSDKFactory)) {
                            TGSDK.getInstance().runAtUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (currentADSDK == null) {
                                        TGSDKAD.getInstance().onADFetchFailed(sdkName,"DEXDownloadFail");
                                    } else {
                                        TGSDKAD.getInstance().onADFetchFailed(sdkName,"DEXDownloadFail");
                                    }
                                }
                            });
                        }
                    }
                }
            });
            return true;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return false;
        }
    }
}
