/*
 * Extends BaseConfig with the items text, two cancel flags and the statistics keys reported on
 * show and dismiss.
 */
package cn.uc.gamesdk.core.exdialog;

import cn.uc.gamesdk.core.widget.config.BaseConfig;

/**
 * 通用对话框的布局配置, 由json按字段名读入
 */
public class UniDialogLayoutConfig extends BaseConfig {
    public String items;
    public boolean cancelable;
    public boolean cancelOnTouchOutside;
    /** 显示、关闭时上报的统计 */
    public String stDialogShow;
    public String stDialogDismiss;
}
