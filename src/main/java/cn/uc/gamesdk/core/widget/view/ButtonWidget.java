/*
 * Button set up once in its constructor: zero padding leaves the text area to the layout size, and
 * clearing the state list animator removes the elevation change on press.
 */
package cn.uc.gamesdk.core.widget.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.Button;

/**
 * 窗口控件里的按钮：文字居中，不加系统按钮的大写和阴影。
 */
public class ButtonWidget extends Button {

    public ButtonWidget(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setAllCaps(false);
        setPadding(0, 0, 0, 0);
        setStateListAnimator(null);
    }
}
