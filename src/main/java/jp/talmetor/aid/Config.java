package jp.talmetor.aid;

/**
 * Settings of the AID dialogs: log gates, and the featured-apps wall URL that AdController sets
 * from the AID server named in the manifest.
 */
class Config {

	static final int debugLevel = 0;

	static final int logLevel = 0;

	/** {%M} is the media parameter and {%U} the user id. */
	static String wallUrlTemplate;

}
