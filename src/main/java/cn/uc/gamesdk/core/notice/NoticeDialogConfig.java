package cn.uc.gamesdk.core.notice;

import cn.uc.gamesdk.core.widget.config.ButtonConfig;
import cn.uc.gamesdk.core.widget.config.TextConfig;

/**
 * 公告对话框的配置: 标题, 内容和按钮
 */
public class NoticeDialogConfig {
    public TextConfig titleConfig = new TextConfig();
    public TextConfig contentConfig = new TextConfig();
    public ButtonConfig btnConfig = new ButtonConfig();
}
