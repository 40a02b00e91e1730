package jp.tjkapp.adfurikunsdk.moviereward;

/**
 * 動画リワード広告のリスナー (データはMovieRewardData)
 */
public interface AdfurikunMovieRewardListener extends AdfurikunMovieListener {
}
