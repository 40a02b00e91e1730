/*
 * Reads boolean flags from the host app's manifest meta-data, adfurikun_test for test mode and
 * adfurikun_detail_log for detail logging, and keeps each result in a static field after the first
 * lookup. Later calls skip the PackageManager query, and meta-data that is missing or unreadable
 * makes both flags false.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * AdfurikunBuildConfig.java<br/><br/>
 * 
 * AndroidManifest.xmlのmetadataで定義する内容でモードを切り替える
 * <ul>
 * <li>adfurikun_test : テストモード 本番配信と動作を変える場合にtrue</li>
 * </ul>
 */
class AdfurikunBuildConfig {
	// 接続先サーバーの種別
	public static int SERVER_TYPE = 4;

	/**
	 * Null means not read yet. Once set, the value is kept for the life of the process, so a
	 * changed manifest value is only seen in a new process.
	 */
	private static Boolean debugModeCache = null;
	private static Boolean detailLogCache = null;

	/**
	 * テストモードを返す
	 * @param context
	 * @return true: テストモード false: 本番配信
	 */
	public static boolean isDebugMode(Context context) {
		if(debugModeCache != null) return debugModeCache;

		boolean ret = false;
		Bundle bundle = getMetaData(context);
		// Without a meta-data bundle, false is cached so the lookup is not repeated on every call.
		if(bundle == null) {
			debugModeCache = ret;
			return ret;
		}
		debugModeCache = bundle.getBoolean("adfurikun_test", false);
		ret = debugModeCache;
		return ret;
	}

	/**
	 * 詳細ログモードを返す
	 * @param context
	 * @return true: 詳細ログON
	 */
	public static boolean isDetailLog(Context context) {
		if(detailLogCache != null) return detailLogCache;

		boolean ret = false;
		Bundle bundle = getMetaData(context);
		if(bundle == null) {
			detailLogCache = ret;
			return ret;
		}
		detailLogCache = bundle.getBoolean("adfurikun_detail_log", false);
		ret = detailLogCache;
		return ret;
	}

	/**
	 * AndroidManifest.xmlのmetadata取得
	 * @return metadata (取得できない場合はnull)
	 */
	private static Bundle getMetaData(Context context) {
		Bundle bundle = null;

		// Any failure, such as an unknown package name, is swallowed and returned as a null
		// bundle, which both callers treat as false.
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			bundle = ai.metaData;
		} catch (Exception e) {}

		return bundle;
	}
}
