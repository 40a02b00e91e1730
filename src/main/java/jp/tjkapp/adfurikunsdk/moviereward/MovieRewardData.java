/*
 * Reward-movie flavour of MovieData; it adds no fields and passes both values to the parent.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

/**
 * 動画リワード広告のデータ
 */
public class MovieRewardData extends MovieData {
    public MovieRewardData(String adnetworkKey, String adnetworkName) {
        super(adnetworkKey, adnetworkName);
    }
}
