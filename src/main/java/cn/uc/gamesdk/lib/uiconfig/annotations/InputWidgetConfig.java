/*
 * Field annotation for a whole input row. merge ANDs visible into the row and passes each nested
 * config to its matching part.
 */
package cn.uc.gamesdk.lib.uiconfig.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 输入行（标签、输入框、右侧文字、勾选框、右侧按钮）的配置。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface InputWidgetConfig {
    String name() default "";

    boolean visible() default true;

    // Each default nested annotation has only unset elements and true visibility, so merging it
    // leaves the target part unchanged.
    EditTextConfig inputEditTextConfig() default @EditTextConfig;

    TextConfig labelTextViewConfig() default @TextConfig;

    TextConfig rightLabelTextViewConfig() default @TextConfig;

    CheckBoxConfig checkBoxConfig() default @CheckBoxConfig;

    ButtonConfig rightButtonConfig() default @ButtonConfig;
}
