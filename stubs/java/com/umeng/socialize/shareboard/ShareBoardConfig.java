// Stand-in for the Umeng share SDK's share board settings: the board's position and item shape.
package com.umeng.socialize.shareboard;

/**
 * Settings of the share board. The stand-in draws no board, so the values are only stored.
 */
public class ShareBoardConfig {

    /** Board position: in the centre of the screen. */
    public static final int y = 1;
    /** Item background shape: none. */
    public static final int B = 0;

    private int position;
    private int itemShape;

    public ShareBoardConfig g(int position) {
        this.position = position;
        return this;
    }

    public ShareBoardConfig c(int itemShape) {
        this.itemShape = itemShape;
        return this;
    }
}
