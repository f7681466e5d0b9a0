/*
 * Base class for widget configurations whose fields are filled from JSON by reflection and then
 * scaled to the screen. parseJson() walks every non-static field of the class and its
 * superclasses, copies the JSON value stored under the field's own name, and descends into nested
 * objects that already exist. resolutionAdapt() multiplies positive width, height, margin and
 * padding ints by DimensionUtil.getScale(), also descending into nested objects. Calling
 * resolutionAdapt twice scales twice, and values parsed after it stay unscaled.
 */
package cn.uc.gamesdk.core.widget.config;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.json.JSONObject;

import android.view.ViewGroup;

import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.util.display.DimensionUtil;

/**
 * 控件配置的基类。尺寸按设计稿的像素给出，resolutionAdapt() 再换算成屏幕像素。
 */
public class BaseConfig {
    private static final String TAG = "BaseConfig";

    /**
     * These defaults are negative constants, so adapt() leaves them unscaled.
     */
    public int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    public int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    /**
     * Not scaled, because adapt only changes int fields whose names pass isSize.
     */
    public float layoutWeight;
    public int leftMargin;
    public int topMargin;
    public int rightMargin;
    public int bottomMargin;
    public int leftPadding;
    public int topPadding;
    public int rightPadding;
    public int bottomPadding;

    /**
     * 按字段名把 json 的值写进 target，嵌套的配置对象逐层写入。json 中没有的字段保持原值。
     * @return target，出错时返回 null
     */
    public BaseConfig parseJson(JSONObject json, BaseConfig target) {
        // The result is either target itself or null. Fields written before an exception keep
        // their new values in target.
        if (json == null || target == null) {
            return null;
        }
        try {
            fill(json, target);
            return target;
        } catch (Exception e) {
            Logger.error(TAG, "parseJson", "配置解析失败:" + e.getMessage());
            return null;
        }
    }

    private static void fill(JSONObject json, Object target) throws Exception {
        // Stops before Object, so both subclass fields and BaseConfig's own fields are filled.
        for (Class<?> c = target.getClass(); c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                // Matching is by exact field name. For example, the JSON key "leftMargin" sets
                // leftMargin, and keys with no matching field are ignored.
                if (Modifier.isStatic(f.getModifiers()) || !json.has(f.getName())) {
                    continue;
                }
                // Lets fields that are not public be set as well.
                f.setAccessible(true);
                Class<?> t = f.getType();
                String key = f.getName();
                if (t == int.class) {
                    // org.json's getInt accepts numeric strings and truncates doubles. A value of
                    // the wrong type throws and ends the whole fill.
                    f.setInt(target, json.getInt(key));
                } else if (t == long.class) {
                    f.setLong(target, json.getLong(key));
                } else if (t == float.class) {
                    // The JSON number is read as a double and narrowed. For example, 0.5 becomes
                    // 0.5f.
                    f.setFloat(target, (float) json.getDouble(key));
                } else if (t == boolean.class) {
                    f.setBoolean(target, json.getBoolean(key));
                } else if (t == String.class) {
                    f.set(target, json.getString(key));
                } else if (f.get(target) != null && json.optJSONObject(key) != null) {
                    fill(json.getJSONObject(key), f.get(target));
                }
            }
        }
    }

    /**
     * 把尺寸、边距换算成当前屏幕的像素（负值是 MATCH_PARENT/WRAP_CONTENT，保持不变）。
     * 字号不在这里换算，显示时由 DimensionUtil.toTextSize 处理。
     */
    public void resolutionAdapt() {
        adapt(this, DimensionUtil.getScale());
    }

    private static void adapt(Object target, float scale) {
        try {
            for (Class<?> c = target.getClass(); c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    // Static fields such as TAG are skipped.
                    if (Modifier.isStatic(f.getModifiers())) {
                        continue;
                    }
                    f.setAccessible(true);
                    String name = f.getName();
                    // Only int fields named width or height, or ending in Margin or Padding, are
                    // scaled. textSize does not match, so it stays in design pixels.
                    if (f.getType() == int.class && isSize(name)) {
                        int v = f.getInt(target);
                        // Zero and negative values, including MATCH_PARENT and WRAP_CONTENT, are
                        // left as they are.
                        if (v > 0) {
                            // For example, width 100 at scale 1.5 becomes 150, and 3 at scale 0.5
                            // becomes Math.round(1.5), which is 2.
                            f.setInt(target, Math.round(v * scale));
                        }
                    } else if (!f.getType().isPrimitive() && f.getType() != String.class) {
                        Object child = f.get(target);
                        if (child != null) {
                            adapt(child, scale);
                        }
                    }
                }
            }
        } catch (IllegalAccessException e) {
            // An access failure stops the walk at that point. Fields already scaled stay scaled.
            Logger.error(TAG, "resolutionAdapt", e.getMessage());
        }
    }

    /**
     * Suffix matching also scales any other int whose name ends in Margin or Padding.
     */
    private static boolean isSize(String name) {
        return name.equals("width") || name.equals("height") || name.endsWith("Margin")
                || name.endsWith("Padding");
    }
}
