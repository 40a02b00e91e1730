/*
 * Reward variant of the Sugar worker under key 6998. Its MovieRewardData selects rewarded video
 * and the reward listener.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

class MovieReward_6998 extends MovieBase_Sugar {
	public MovieReward_6998() {
		adnetworkKey = "6998";
		adnetworkName = "Adcorsa";
		movieData = new MovieRewardData(adnetworkKey, adnetworkName);
	}
}
