package jp.tjkapp.adfurikunsdk.moviereward;

/**
 * インタースティシャル動画広告のリスナー (データはMovieInterData)
 */
public interface AdfurikunMovieInterListener extends AdfurikunMovieListener {
}
