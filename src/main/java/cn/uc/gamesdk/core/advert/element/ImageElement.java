/*
 * Advert element showing one image: refresh asks loadImage for the url and puts the Drawable it
 * delivers into the ImageView.
 */
package cn.uc.gamesdk.core.advert.element;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import cn.uc.gamesdk.core.advert.AdvElement;
import cn.uc.gamesdk.lib.common.Callback;

import org.json.JSONObject;

/**
 * 图片元素: url为网址或SDK的图片路径
 */
public class ImageElement extends AdvElement {

    private final ImageView imageView;
    private final String url;

    public ImageElement(Context context, JSONObject item) {
        super(context, item);
        // Null rather than empty when url is absent; loadImage receives it as is.
        url = item.optString("url", null);
        imageView = new ImageView(context);
        // Lets the view height follow the image's aspect ratio at full width.
        imageView.setAdjustViewBounds(true);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        refresh();
    }

    @Override
    public void refresh() {
        loadImage(context, url, new Callback<Drawable>() {
            @Override
            public void callback(Integer code, Drawable drawable) {
                imageView.setImageDrawable(drawable);
            }
        });
    }
}
