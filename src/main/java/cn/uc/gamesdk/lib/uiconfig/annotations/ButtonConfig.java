/*
 * Runtime-retained field annotation whose elements default to the UNSET markers, so
 * ViewConfigData.merge copies only the elements a field writes and keeps the earlier value for the
 * rest.
 */
package cn.uc.gamesdk.lib.uiconfig.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import static cn.uc.gamesdk.lib.uiconfig.model.ViewConfigData.UNSET;
import static cn.uc.gamesdk.lib.uiconfig.model.ViewConfigData.UNSET_TEXT;

/**
 * 按钮的配置；bgNormalPath 为 "roundShape" 时画圆角边框，为 "" 时不要背景。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface ButtonConfig {
    String name() default "";

    String text() default UNSET_TEXT;

    String textColor() default UNSET_TEXT;

    String bgNormalPath() default UNSET_TEXT;

    String bgFocusPath() default UNSET_TEXT;

    String icon() default UNSET_TEXT;

    /** 0 左，1 上，2 右，3 下，4 不显示 */
    int iconDirection() default UNSET;

    int iconPadding() default UNSET;

    // An unwritten integer element holds Integer.MIN_VALUE, so that value cannot be applied on
    // purpose.
    int gravity() default UNSET;

    int width() default UNSET;

    int padding() default UNSET;

    int topMargin() default UNSET;
}
