/*
 * The empty target list means this annotation cannot sit on any declaration; it is only usable as
 * an element value, as in InputWidgetConfig.
 */
package cn.uc.gamesdk.lib.uiconfig.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface CheckBoxConfig {
    boolean visible() default true;
}
