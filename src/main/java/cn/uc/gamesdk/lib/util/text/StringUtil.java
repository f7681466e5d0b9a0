/*
 * Turns config markup into styled text with Android's legacy HTML parsing, and maps null to an
 * empty string.
 */
package cn.uc.gamesdk.lib.util.text;

import android.text.Html;

/**
 * 把配置中带<font>等标记的文字转成可显示的文字
 */
public class StringUtil {

    public static CharSequence formatText(String markup) {
        if (markup == null) {
            return "";
        }
        return Html.fromHtml(markup, Html.FROM_HTML_MODE_LEGACY);
    }
}
