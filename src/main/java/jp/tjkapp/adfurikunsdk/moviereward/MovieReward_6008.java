/*
 * Reward variant of the Five worker. Its shared static MovieRewardData keeps isInterstitial false,
 * which selects the full-screen ad.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

class MovieReward_6008 extends MovieBase_6008 {
	private static final MovieRewardData movieData = new MovieRewardData(ADNETWORK_KEY, ADNETWORK_NAME);

	@Override
	public MovieRewardData getMovieData() {
		return movieData;
	}
}
