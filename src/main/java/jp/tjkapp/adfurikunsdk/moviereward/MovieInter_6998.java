/*
 * Interstitial variant of the Sugar worker under key 6998. Its MovieInterData makes isReward
 * false.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

class MovieInter_6998 extends MovieBase_Sugar {
	public MovieInter_6998() {
		adnetworkKey = "6998";
		adnetworkName = "Adcorsa";
		movieData = new MovieInterData(adnetworkKey, adnetworkName);
	}
}
