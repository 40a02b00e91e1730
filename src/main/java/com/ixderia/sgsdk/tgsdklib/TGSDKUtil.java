/*
 * Chooses and remembers the social, public and counter server sites, and adds logging,
 * cache-folder, locale-to-area and hashing helpers. testSites starts one HostProbe per known host.
 * Each probe parses the host's area list into per-site info and reports to the shared
 * siteCallback. Under a fair lock, siteCallback keeps the first usable sites, saves them with
 * saveLocalConfig and counts down the replies still pending. The site fields, the stored callback,
 * the counters and the testing flag are static state shared by testSites, the probes and the
 * getters, so a site found once is reused without probing again.
 */
package com.ixderia.sgsdk.tgsdklib;

import android.util.Log;

import com.ixderia.sgsdk.tgsdklib.request.ServerRequest;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TGSDKUtil {

    /**
     * Logs only when the SDK instance has debugEnv or enableLog set; otherwise the message is
     * dropped.
     */
    public static void debug(String debugMsg) {
        if (TGSDK.getInstance().debugEnv || TGSDK.getInstance().enableLog)
            Log.d("TGSDK", debugMsg);
    }

    /**
     * Unlike debug, always logs whatever the flags say, and wraps the message in a banner so it
     * stands out.
     */
    public static void warning(String warningMsg) {
        Log.w("TGSDK",
                "\n********  TGSDK Warning!!!  ********\n"
                        + "**  " + warningMsg + "\n"
                        + "************************************\n");
    }

    /**
     * Keys are the hosts that testSites probes; values are region labels. The success callback may
     * replace the whole map with hosts a probe returned, so a retest probes those hosts instead.
     */
    private static Map<String, String> hostSites;

    static {
        hostSites = new HashMap<String, String>();
        hostSites.put("host1.sites.example", "Asia");
        hostSites.put("host2.sites.example", "NorthAmerica");
        hostSites.put("host3.sites.example", "Europe");
        hostSites.put("host4.sites.example", "China");
    }

    /**
     * Null means the site has not been chosen yet. Both the getters and the callback fill only
     * fields that are still null, and parseResponse also writes them directly.
     */
    private static String socialSite = null;
    private static String publicSite = null;
    private static String counterSite = null;
    /**
     * The caller waiting for site selection. Every place that notifies it sets it back to null, so
     * each stored callback hears onSuccess at most once.
     */
    private static TGSDKServiceResultCallBack callback = null;
    /**
     * Replies still awaited in the first round and in the retest round. When both reach zero,
     * resetTesting ends the run.
     */
    private static int pendingTestCount = 0;
    private static int pendingRetestCount = 0;
    /**
     * True from the start of a probing run until resetTesting, and blocks a second non-retest run.
     */
    private static boolean testing = false;

    /**
     * Reloads the sites through the getters first. A normal call with social and public both known
     * reports success at once without probing. A normal call during a run returns without storing
     * cb. A retest skips both checks and probes the current host set again.
     */
    static void testSites(final boolean retest, final TGSDKServiceResultCallBack cb) {
        socialSite = getTgSocialSite();
        publicSite = getTgPublicSite();
        // counterSite is not required here, so it may stay null after this shortcut.
        if (!retest && publicSite != null && socialSite != null) {
            if (cb != null) {
                cb.onSuccess(null, null);
            }
            return;
        }

        else if (!retest && testing) {
            debug("It is testing now, do not test again please...");
            return;
        }

        testing = true;
        // Only a non-null cb replaces the stored one, so the retest launched from the callback
        // with null keeps the first caller's callback.
        if (cb != null) {
            callback = cb;
        }
        // The two rounds use separate counters. Each reply takes one off pendingTestCount while it
        // is above zero, then off pendingRetestCount, so the run ends once every probe of both
        // rounds has replied. With the four starting hosts, a first run sets pendingTestCount to 4.
        if (retest) {
            pendingRetestCount = hostSites.size();
        } else {
            pendingTestCount = hostSites.size();
        }
        // Every probe gets siteCallback as its listener, so replies from all hosts go through the
        // same locked handler.
        for (String host : hostSites.keySet()) {
            HostProbe probe = new HostProbe(host, retest);
            probe.listener = siteCallback;
            probe.start();
            debug("Test Host " + host);
        }
    }

    static boolean isTesting() {
        return testing;
    }

    /**
     * A fair lock grants the replies access in waiting order. It guards the site fields, hostSites
     * and the counters while a reply is handled.
     */
    private final static ReentrantLock siteLock = new ReentrantLock(true);// fairness is true
    /**
     * Set when a first-round reply has rewritten hostSites and started a retest. After that, the
     * unchosen branch is skipped. Nothing in this class sets it back to false.
     */
    private static boolean sitesChosen = false;
    /**
     * Shared listener for every HostProbe. Success may choose sites or rebuild the host set, and
     * both outcomes count down the pending replies.
     */
    private final static ServerRequest.RequestCallback siteCallback = new ServerRequest.RequestCallback() {

        @Override
        public final void onSuccess(final ServerRequest request,
                             final Map<String, String> addons) {
            // The lock is taken inside try so the finally block always counts the reply and
            // unlocks, whichever branch ran.
            try {
                TGSDKUtil.siteLock.lock();
                // The cast holds because testSites attaches this listener only to HostProbe
                // instances.
                HostProbe hp = (HostProbe) request;
                String social = hp.getSocialSite();
                String publics = hp.getPublicSite();
                String counter = hp.getCounterSite();
                // chosen is true for retest probes, or when parseResponse matched the default
                // server id. The first reply to give each site wins, because later ones see a
                // non-null field.
                if (hp.chosen) {
                    if (socialSite == null && social != null) {
                        debug("tgSocial site is " + social);
                        socialSite = social;
                        TGSDK.getInstance().saveLocalConfig("tg_social_site", social);
                        if (callback != null) {
                            callback.onSuccess(null, null);
                            callback = null;
                        }
                    }
                    if (publicSite == null && publics != null) {
                        debug("tgPublic site is " + publics);
                        publicSite = publics;
                        TGSDK.getInstance().saveLocalConfig("tg_public_site", publics);
                    }
                    if (counterSite == null && counter != null) {
                        debug("tgCounter site is " + counter);
                        counterSite = counter;
                        TGSDK.getInstance().saveLocalConfig("tg_counter_site", counter);
                    }
                    // Ends the run as soon as a chosen reply arrives. Zeroing the counters makes
                    // later replies skip the countdown in finally.
                    resetTesting();
                } else if (!sitesChosen && socialSite == null
                        && publicSite == null) {
                    // This branch runs only while nothing is chosen. addons is parseResponse's
                    // map, keyed by each listed site's sgpublic value.
                    boolean allFound = false;
                    Map<String, String> fsites = new HashMap<String, String>();
                    // When the probed host is not among the returned sites, the returned sites
                    // become the host set outright.
                    if (!addons.containsKey(hp.host)) {
                        hostSites = addons;
                    } else {
                        allFound = true;
                        // collect the hosts that are not known yet
                        for (String host : addons.keySet()) {
                            String site = hostSites.get(host);
                            if (site == null) {
                                fsites.put(host, host);
                                allFound = false;
                            }
                        }
                        if (!fsites.isEmpty()) {
                            // lookup the previous sites
                            if (addons.containsKey(hp.host)
                                    && !fsites.containsKey(hp.host)) {
                                fsites.put(hp.host, hostSites.get(hp.host));
                            }
                            hostSites = fsites;
                        }
                    }
                    // allFound means every returned site is already a probe host, so the list adds
                    // nothing new. The probed host's own entry is taken directly, and its social
                    // and public values exist because addons contains hp.host.
                    if (allFound) {
                        debug("tgSocial site is " + social);
                        socialSite = social;
                        TGSDK.getInstance().saveLocalConfig("tg_social_site", social);
                        if (callback != null) {
                            callback.onSuccess(null, null);
                            callback = null;
                        }
                        debug("tgPublic site is " + publics);
                        publicSite = publics;
                        TGSDK.getInstance().saveLocalConfig("tg_public_site", publics);
                        if (counter != null) {
                            debug("tgCounter site is " + counter);
                            counterSite = counter;
                            TGSDK.getInstance().saveLocalConfig("tg_counter_site", counter);
                        }
                        resetTesting();
                    } else {
                        // Marks the first round as done and probes the rebuilt host set as a
                        // retest. Each new probe is then chosen, and the first non-null site it
                        // reports wins.
                        sitesChosen = true;
                        testSites(true, null);
                    }
                }
            } finally {
                // Every reply is counted here, even one that triggered a retest. Once both
                // counters are zero, resetTesting notifies the callback, even when no site was
                // found, so onSuccess alone does not prove a site is set.
                if (pendingRetestCount != 0 || pendingTestCount != 0) {
                    if (pendingTestCount == 0) {
                        if (pendingRetestCount > 0)
                            pendingRetestCount--;
                    } else {
                        if (pendingTestCount > 0)
                            pendingTestCount--;
                    }
                    if (pendingRetestCount == 0 && pendingTestCount == 0) {
                        resetTesting();
                    }
                }
                TGSDKUtil.siteLock.unlock();
            }
        }

        @Override
        public final void onFailure(final ServerRequest request, final String msg) {
            TGSDKUtil.siteLock.lock();
            if (pendingRetestCount != 0 || pendingTestCount != 0) {
                if (pendingTestCount == 0) {
                    if (pendingRetestCount > 0)
                        pendingRetestCount--;
                } else {
                    if (pendingTestCount > 0)
                        pendingTestCount--;
                }
                if (pendingRetestCount == 0 && pendingTestCount == 0) {
                    resetTesting();
                }
            }
            TGSDKUtil.siteLock.unlock();
        }
    };

    /**
     * Called both on a chosen reply and when the countdown hits zero. It zeroes the counters,
     * gives any stored callback its one onSuccess, then clears testing and the callback.
     */
    private static void resetTesting() {
        pendingTestCount = 0;
        pendingRetestCount = 0;
        // Notify caller
        if (callback != null)
            callback.onSuccess(null, null);
        testing = false;
        callback = null;
    }

    /**
     * One area request to one host. chosen marks its reply as authoritative, and siteInfo holds
     * every listed site's fields keyed by that site's sgpublic value.
     */
    static final class HostProbe extends ServerRequest {
        String host = null;
        boolean chosen = false;
        private long startTime = 0;
        private Map<String, Map<String, String>> siteInfo = null;

        /**
         * The chosen argument is the initial flag, and startTime feeds the latency shown in debug
         * output.
         */
        HostProbe(final String host, final boolean chosen) {
            this.host = host;
            this.chosen = chosen;
            startTime = System.currentTimeMillis();
            siteInfo = new HashMap<String, Map<String, String>>();
        }

        /**
         * Looks up the probe's own host in siteInfo, so this returns a value only when the host
         * appears as an sgpublic entry in its own reply. Example: probing A with a list holding
         * only E yields null.
         */
        final String getSocialSite() {
            Map<String, String> site = siteInfo.get(host);
            return (site == null ? null : site.get("social"));
        }

        final String getPublicSite() {
            Map<String, String> site = siteInfo.get(host);
            return (site == null ? null : site.get("sgpublic"));
        }

        final String getCounterSite() {
            Map<String, String> site = siteInfo.get(host);
            return (site == null ? null : site.get("counter"));
        }

        /**
         * Appends the area query and the SDK udid to the base URL that ServerRequest.hostURL
         * builds for this host.
         */
        @Override
        protected final String requestURL() {
            return this.hostURL(host) + "/area.php?p_parter=default&p_uid="
                    + TGSDK.getInstance().udid;
        }

        @Override
        protected final Map<String, String> parseResponse(final JSONObject response) {
            debug("Test Host " + host + " ["
                    + (System.currentTimeMillis() - startTime) + " ms]");
            try {
                // Stays -1 when "server" is absent or not numeric, so then only an entry with id
                // -1 would match.
                int defaultServerID = -1;
                if (response.has("server")) {
                    try {
                        defaultServerID = Integer.parseInt(String
                                .valueOf(response.get("server")));
                    } catch (NumberFormatException ne) {
                        // no valid default server
                    }
                }
                if (response.has("list")) {
                    Map<String, String> sites = new HashMap<String, String>();
                    JSONArray array = response.getJSONArray("list");
                    for (int index = 0; index < array.length(); index++) {
                        JSONObject obj = array.getJSONObject(index);
                        if (Integer.parseInt(String.valueOf(obj.get("id"))) == defaultServerID) {
                            debug("choose default server : "
                                    + String.valueOf(defaultServerID));
                            // Marks this probe authoritative. Unlike the callback, it overwrites
                            // any site already chosen and notifies and clears the stored callback
                            // before the counter site is read.
                            chosen = true;
                            String publicSite = obj.getString("sgpublic");
                            debug("tgPublic site is " + publicSite);
                            TGSDKUtil.publicSite = publicSite;
                            TGSDK.getInstance().saveLocalConfig("tg_public_site", publicSite);

                            String socialSite = obj.getString("social");
                            debug("tgSocial site is " + socialSite);
                            TGSDKUtil.socialSite = socialSite;
                            TGSDK.getInstance().saveLocalConfig("tg_social_site", socialSite);
                            if (callback != null) {
                                callback.onSuccess(null, null);
                                callback = null;
                            }
                            if (obj.has("counter")) {
                                String counterSite = obj.getString("counter");
                                debug("tgCounter site is " + counterSite);
                                TGSDKUtil.counterSite = counterSite;
                                TGSDK.getInstance().saveLocalConfig("tg_counter_site",
                                        counterSite);
                            }
                        }
                        // Entries missing social or sgpublic go into neither map; counter is
                        // optional.
                        if (obj.has("social") && obj.has("sgpublic")) {
                            // Key and value are both the sgpublic string, so the callback receives
                            // the candidate hosts as map keys.
                            sites.put(obj.getString("sgpublic"),
                                    obj.getString("sgpublic"));
                            Map<String, String> siteItem = new HashMap<String, String>();
                            siteItem.put("sgpublic", obj.getString("sgpublic"));
                            siteItem.put("social", obj.getString("social"));
                            if (obj.has("counter")) {
                                siteItem.put("counter", obj.getString("counter"));
                            }
                            siteInfo.put(obj.getString("sgpublic"), siteItem);
                        }
                    }
                    return sites;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Resolves in order: the cached field, then the SDK config "tgSocialHost", then the saved
     * "tg_social_site". Empty strings count as absent and become null. A value taken from config
     * is cached but not saved.
     */
    public static String getTgSocialSite() {
        if (socialSite != null) {
            return socialSite;
        }
        socialSite = TGSDK.getSDKConfig("tgSocialHost");
        if (socialSite == null || socialSite.length() == 0) {
            String site = TGSDK.getInstance().loadLocalConfig("tg_social_site");
            if (site != null && site.length() > 0) {
                debug("Load Best Site " + site + " From location");
                socialSite = site;
            } else {
                socialSite = null;
            }
        }
        return socialSite;
    }

    /**
     * Same resolution as the social site, using "tgPublicHost" and "tg_public_site".
     */
    public static String getTgPublicSite() {
        if (publicSite != null) {
            return publicSite;
        }
        publicSite = TGSDK.getSDKConfig("tgPublicHost");
        if (publicSite == null || publicSite.length() == 0) {
            String site = TGSDK.getInstance().loadLocalConfig("tg_public_site");
            if (site != null && site.length() > 0) {
                debug("Load Best Site " + site + " From location");
                publicSite = site;
            } else {
                publicSite = null;
            }
        }
        return publicSite;
    }

    /**
     * Picks a probe host from the first two letters of the language, using the SDK location or
     * else the default locale. Unlisted languages get the same host as English.
     */
    public static String getTgPublicSiteByLocation() {
        Locale locale = TGSDK.getInstance().location;
        if (locale == null) {
            locale = Locale.getDefault();
        }
        if (locale != null) {
            String lang = locale.getLanguage().substring(0, 2);
            if (lang.equalsIgnoreCase("en")) {
                return "host2.sites.example";
            } else if (lang.equalsIgnoreCase("ru")) {
                return "host1.sites.example";
            } else if (lang.equalsIgnoreCase("ja")) {
                return "host1.sites.example";
            }else if (lang.equalsIgnoreCase("zh")) {
                return "host4.sites.example";
            }else if (lang.equalsIgnoreCase("pt")) {
                return "host3.sites.example";
            }else if (lang.equalsIgnoreCase("es")) {
                return "host3.sites.example";
            }else if (lang.equalsIgnoreCase("ko")) {
                return "host1.sites.example";
            } else if (lang.equalsIgnoreCase("th")) {
                return "host1.sites.example";
            } else if (lang.equalsIgnoreCase("fr")) {
                return "host3.sites.example";
            } else if (lang.equalsIgnoreCase("it")) {
                return "host3.sites.example";
            } else if (lang.equalsIgnoreCase("de")) {
                return "host3.sites.example";
            } else if (lang.equalsIgnoreCase("ar")) {
                return "host1.sites.example";
            }
        }
        return  "host2.sites.example";
    }

    /**
     * Same resolution using "tgCounterHost" and "tg_counter_site". testSites never requires a
     * counter site, so this may stay null.
     */
    public static String getTgCounterSite() {
        if (counterSite != null) {
            return counterSite;
        }
        counterSite = TGSDK.getSDKConfig("tgCounterHost");
        if (counterSite == null || counterSite.length() == 0) {
            String site = TGSDK.getInstance().loadLocalConfig("tg_counter_site");
            if (site != null && site.length() > 0) {
                debug("Load Counter Site " + site + " From location");
                counterSite = site;
            } else {
                counterSite = null;
            }
        }
        return counterSite;
    }

    /**
     * Returns the 32-character lowercase hex MD5 of the URL, or null if MD5 is unavailable.
     */
    public static String hashURL(String url) {
        return MD5(url);
    }

    /**
     * @param dir sub directory
     */
    public static String localCachePath(String dir) {
        // A null or empty dir gives storagePath/TGSDKCache, and "img" gives
        // storagePath/TGSDKCache/img. Missing folders are created first, and the absolute path is
        // returned.
        File caches = null;
        if (dir != null && dir.length() > 0) {
            caches = new File(TGSDK.getInstance().storagePath
                    + "/TGSDKCache/" + dir);
        } else {
            caches = new File(TGSDK.getInstance().storagePath
                    + "/TGSDKCache");
        }
        if (!caches.exists()) {
            caches.mkdirs();
        }
        return caches.getAbsolutePath();
    }

    public static String localCachePath() {
        return localCachePath(null);
    }

    /**
     * Adds up only plain files directly in the cache root. When the total reaches the limit, it
     * deletes those files, removes the folder and recreates it.
     */
    public static void cleanTGSDKCache() {
        File tgCacheDir = new File(localCachePath());
        if (tgCacheDir.exists()) {
            long cacheSize = 0;
            File[] files = tgCacheDir.listFiles();
            if (files != null && files.length > 0) {
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isFile()) {
                        cacheSize += files[i].length();
                    }
                }
            }
            // Integer division truncates, so 1500 bytes shows as 1 KB.
            TGSDKUtil.debug("TGSDK Cache Size : " + String.valueOf(cacheSize / 1024) + " KB");
            String cleanSize = TGSDK.getSDKConfig("CacheSizeLimit");
            // The limit is in bytes: 20 × 1024 × 1024 = 20,971,520. A CacheSizeLimit that does not
            // parse keeps this default. Example: 25 MB of files is 26,214,400 bytes, which is at
            // least the limit, so the cache is cleared.
            long targetSize = 20 * 1024 * 1024;
            if (cleanSize != null && cleanSize.length() > 0) {
                try {
                    targetSize = Long.parseLong(cleanSize);
                } catch (NumberFormatException e) {
                    // keep the default limit
                }
            }
            if (cacheSize >= targetSize) {
                // a directory can only be deleted once its files are gone
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        if (files[i].isFile()) {
                            files[i].delete();
                        }
                    }
                }
                tgCacheDir.delete();
                // Recreates the emptied root folder right away, discarding the returned path.
                TGSDKUtil.localCachePath();
            }
        }
    }

    /**
     * get area code by the language of the locale
     */
    public static String areaByLocation(Locale locale) {
        // A null locale falls back to the default locale. The result is "0" when there is no
        // locale or the language is not listed, and codes are returned as strings.
        if (locale == null) {
            locale = Locale.getDefault();
            if (locale == null) {
                return "0";
            }
        }
        String lang = locale.getLanguage().substring(0, 2);
        if (lang.equalsIgnoreCase("en")) {
            return "2";
        } else if (lang.equalsIgnoreCase("ru")) {
            return "3";
        } else if (lang.equalsIgnoreCase("ja")) {
            // Locale.equals compares language, country and variant, so only exactly zh_TW gives
            // "5". zh_HK, zh_CN or zh_TW with a variant all give "6".
            return "4";
        } else if (lang.equalsIgnoreCase("zh")) {
            // distinguishes zh-TW from other Chinese languages
            if (locale.equals(Locale.TAIWAN)
                    || locale.equals(Locale.TRADITIONAL_CHINESE)) {
                return "5";
            }
            return "6";
        } else if (lang.equalsIgnoreCase("pt")) {
            return "7";
        } else if (lang.equalsIgnoreCase("es")) {
            return "8";
        } else if (lang.equalsIgnoreCase("ko")) {
            return "9";
        } else if (lang.equalsIgnoreCase("th")) {
            return "10";
        } else if (lang.equalsIgnoreCase("fr")) {
            return "11";
        } else if (lang.equalsIgnoreCase("it")) {
            return "12";
        } else if (lang.equalsIgnoreCase("de")) {
            return "13";
        } else if (lang.equalsIgnoreCase("ar")) {
            return "14";
        }
        return "0";
    }

    /**
     * Lowercase digits, so every hash string is lowercase.
     */
    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * Writes two characters per byte, high nibble first. The & 0x0f drops sign extension: byte
     * 0xAB is -85, -85 >> 4 is -6, and -6 & 0x0f is 10, giving 'a'. The low nibble 0xB gives 'b',
     * so the byte becomes "ab".
     */
    private static String toHex(byte[] bytes) {
        int len = bytes.length;
        StringBuilder sb = new StringBuilder(len << 1);
        for (int i = 0; i < len; ++i) {
            sb.append(HEX_DIGITS[(bytes[i] >> 4) & 0x0f]);
            sb.append(HEX_DIGITS[bytes[i] & 0x0f]);
        }
        return sb.toString();
    }

    /**
     * Hashes data.getBytes() in the platform default charset, so non-ASCII text depends on that
     * charset. A null data throws NullPointerException. The result is 32 hex characters, or null
     * only if MD5 is unavailable.
     */
    public static String MD5(String data) {
        String md5 = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(data.getBytes());
            md5 = toHex(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return md5;
    }

    /**
     * Works like MD5 but yields 40 hex characters. It is null only if the "SHA1" algorithm name is
     * not available.
     */
    public static String SHA1(String data) {
        String sha = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            digest.update(data.getBytes());
            sha = toHex(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return sha;
    }
}
