/*
 * Size of a native ad view in pixels, shared by the layout and its player view; changeAdSize sets
 * it and the player reads it.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

class AdfurikunViewHolder {
    private int width;
    private int height;

    AdfurikunViewHolder(int width, int height) {
        setSize(width, height);
    }

    void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    int getWidth() {
        return width;
    }

    int getHeight() {
        return height;
    }
}
