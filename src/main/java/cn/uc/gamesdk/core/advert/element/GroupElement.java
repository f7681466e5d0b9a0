/*
 * Container element that has AdvElementFactory build its children from the items array into a
 * LinearLayout, and forwards refresh to each child that is an AdvElement.
 */
package cn.uc.gamesdk.core.advert.element;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import cn.uc.gamesdk.core.advert.AdvElement;
import cn.uc.gamesdk.core.advert.AdvElementFactory;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 群组元素: items中的元素按orientation(vertical或horizontal)排列
 */
public class GroupElement extends AdvElement {

    private final LinearLayout layout;

    public GroupElement(Context context, JSONObject item) {
        super(context, item);
        layout = new LinearLayout(context);
        // Any orientation other than exactly horizontal, including a missing one, gives a vertical
        // layout.
        boolean horizontal = "horizontal".equals(item.optString("orientation"));
        layout.setOrientation(horizontal ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        addView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        JSONArray items = item.optJSONArray("items");
        if (items != null) {
            AdvElementFactory.createGroup(context, layout, items);
        }
        // Runs after the factory has added children, replacing each child's params with width 0
        // and weight 1, so e.g. three items each take a third of the width.
        if (horizontal) {
            // 横排的元素平分宽度
            for (int i = 0; i < layout.getChildCount(); i++) {
                layout.getChildAt(i).setLayoutParams(new LinearLayout.LayoutParams(0,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            }
        }
    }

    @Override
    public void refresh() {
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            // Children that are not AdvElements are skipped.
            if (child instanceof AdvElement) {
                ((AdvElement) child).refresh();
            }
        }
    }
}
