/*
 * Runtime annotation for types and fields that hold layout size and margins; merge takes each
 * written value and keeps the prior value for the rest.
 */
package cn.uc.gamesdk.lib.uiconfig.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import static cn.uc.gamesdk.lib.uiconfig.model.ViewConfigData.UNSET;

/**
 * 登录界面上按 name 配置的一个区域（布局大小、边距）。未写的元素沿用界面的默认值。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.FIELD })
public @interface ViewConfig {
    String name() default "";

    // A value of Integer.MIN_VALUE is read as not written and is never applied.
    int width() default UNSET;

    int height() default UNSET;

    int leftMargin() default UNSET;

    int topMargin() default UNSET;

    int bottomMargin() default UNSET;
}
