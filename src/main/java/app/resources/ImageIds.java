/*
 * Exposes four drawable resource ids from R as static fields, for the back, close, share and check
 * icons.
 */
package app.resources;

public abstract class ImageIds {
    /**
     * 返回按钮
     */
    public static int imageIconBack = R.drawable.icon_back;

    /**
     * 关闭按钮
     */
    public static int imageIconClose = R.drawable.icon_close;

    /**
     * 分享按钮
     */
    public static int imageIconShare = R.drawable.icon_shares;

    /**
     * 确认按钮
     */
    public static int imageIconCheck = R.drawable.icon_check;
}
