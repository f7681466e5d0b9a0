package cn.uc.gamesdk.lib.uiconfig;

/**
 * 只用来挂配置注解的占位字段类型，界面按注解里的 name 找到真正的控件。
 */
public final class UiConfigField {
    /**
     * Private constructor, so there are no instances; the type only marks annotated fields.
     */
    private UiConfigField() {
    }
}
