/*
 * Dialog with no title bar and a transparent window background. show records the instance in a
 * static field, and only dismissing that same instance clears it again.
 */
package cn.uc.gamesdk.core.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

/**
 * SDK的对话框, 记住当前显示的一个
 */
public class DialogWindow extends Dialog {

    private static DialogWindow current;

    public DialogWindow(Activity activity) {
        super(activity);
        setOwnerActivity(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * 当前显示的对话框, 没有则为null
     */
    public static DialogWindow getInstance() {
        return current;
    }

    @Override
    public void show() {
        super.show();
        current = this;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Dismissing an older dialog leaves a newer current one in place.
        if (current == this) {
            current = null;
        }
    }
}
