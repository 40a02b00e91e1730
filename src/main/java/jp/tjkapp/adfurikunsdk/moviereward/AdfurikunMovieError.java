/*
 * Error handed to the native-ad listeners.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

public class AdfurikunMovieError {
    /**
     * The kinds of failure a native-ad listener can receive.
     */
    public enum MovieErrorType {
        NO_NETWORK,
        API_REQUEST_FAILURE,
        INVALID_APP_ID,
        NO_AD,
    }

    public MovieErrorType errorType;

    /**
     * Stores the type as given, null included; errorType stays public and mutable.
     */
    public AdfurikunMovieError(MovieErrorType errorType) {
        this.errorType = errorType;
    }
}
