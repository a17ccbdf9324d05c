// Stand-in for the Umeng share SDK's share board settings: the board's position and item shape.
package com.umeng.socialize.shareboard;

/**
 * Settings of the share board. The stand-in draws no board, so the values are only stored.
 */
public class ShareBoardConfig {

    /** Board position: in the centre of the screen. */
    public static final int SHAREBOARD_POSITION_CENTER = 1;
    /** Item background shape: none. */
    public static final int BG_SHAPE_NONE = 0;

    private int position;
    private int itemShape;

    public ShareBoardConfig setShareboardPostion(int position) {
        this.position = position;
        return this;
    }

    public ShareBoardConfig setMenuItemBackgroundShape(int itemShape) {
        this.itemShape = itemShape;
        return this;
    }
}
