/*
 * Interstitial-movie flavour of MovieData; it adds nothing to the key and name.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

/**
 * インタースティシャル動画広告のデータ
 */
public class MovieInterData extends MovieData {
    public MovieInterData(String adnetworkKey, String adnetworkName) {
        super(adnetworkKey, adnetworkName);
    }
}
