/*
 * Runtime field annotation for a text view; merge copies each element only when it differs from
 * its UNSET marker.
 */
package cn.uc.gamesdk.lib.uiconfig.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import static cn.uc.gamesdk.lib.uiconfig.model.ViewConfigData.UNSET;
import static cn.uc.gamesdk.lib.uiconfig.model.ViewConfigData.UNSET_TEXT;

/**
 * 文字控件的配置；text 是文字的 key，两个 key 可用 '+' 连接。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface TextConfig {
    String name() default "";

    String text() default UNSET_TEXT;

    // Visibility is combined with AND during merge, so false hides the view for good and true
    // never shows it again.
    boolean visible() default true;

    String bgNormalPath() default UNSET_TEXT;

    String bgFocusPath() default UNSET_TEXT;

    String icon() default UNSET_TEXT;

    int leftPadding() default UNSET;

    int rightPadding() default UNSET;
}
