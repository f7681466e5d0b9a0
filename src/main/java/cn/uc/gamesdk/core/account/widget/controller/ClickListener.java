/*
 * Generic callback whose result code type T is chosen by each widget and controller pair.
 */
package cn.uc.gamesdk.core.account.widget.controller;

/**
 * 窗口控件把点击结果（结果码及附带数据）交给控制器。
 */
public interface ClickListener<T> {
    void onClick(T resultCode, Object extras);
}
