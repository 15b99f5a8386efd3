/*
 * Collects thirteen R view ids as static int fields, one per view role, from header and list
 * through to dialog and toolbar.
 */
package app.resources;

/**
 * The fields are static but not final, so each holds its R value from class initialization until
 * some code assigns it.
 */
public abstract class ViewIds {
    /**
     * 页头
     */
    public static int viewHeader = R.id.viewHeader;

    /**
     * 列表
     */
    public static int viewList = R.id.viewList;

    /**
     * 容器
     */
    public static int viewContainer = R.id.viewContainer;

    /**
     * 面板
     */
    public static int viewPanel = R.id.viewPanel;

    /**
     * 标题
     */
    public static int viewTitle = R.id.viewTitle;

    /**
     * 画布
     */
    public static int viewCanvas = R.id.viewCanvas;

    /**
     * 图标
     */
    public static int viewIcon = R.id.viewIcon;

    /**
     * 滑块
     */
    public static int viewSlider = R.id.viewSlider;

    /**
     * 标签
     */
    public static int viewLabel = R.id.viewLabel;

    /**
     * 按钮
     */
    public static int viewButton = R.id.viewButton;

    /**
     * 底栏
     */
    public static int viewFooter = R.id.viewFooter;

    /**
     * 弹窗
     */
    public static int viewDialog = R.id.viewDialog;

    /**
     * 工具栏
     */
    public static int viewToolbar = R.id.viewToolbar;
}
