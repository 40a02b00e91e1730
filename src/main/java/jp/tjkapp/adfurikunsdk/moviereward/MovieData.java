/*
 * The ad network of a movie ad, handed to the listeners.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

public class MovieData {
    public String adnetworkKey;
    public String adnetworkName;

    public MovieData(String adnetworkKey, String adnetworkName) {
        this.adnetworkKey = adnetworkKey;
        this.adnetworkName = adnetworkName;
    }
}
