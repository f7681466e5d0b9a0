/*
 * Element-only annotation (empty target list) nested in InputWidgetConfig; merge copies inputType
 * and hint only when they differ from the UNSET markers.
 */
package cn.uc.gamesdk.lib.uiconfig.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import static cn.uc.gamesdk.lib.uiconfig.model.ViewConfigData.UNSET;
import static cn.uc.gamesdk.lib.uiconfig.model.ViewConfigData.UNSET_TEXT;

@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface EditTextConfig {
    int inputType() default UNSET;

    /** 提示文字的 key */
    String hint() default UNSET_TEXT;
}
