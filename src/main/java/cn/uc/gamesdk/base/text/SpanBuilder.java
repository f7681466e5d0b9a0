/*
 * Builds a SpannableString piece by piece, records each color or size span against the range of
 * the latest appended piece, and applies them all in build().
 */
package cn.uc.gamesdk.base.text;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import java.util.ArrayList;
import java.util.List;

/**
 * 分段拼接文字；color() 与 textSize() 作用于最后加入的一段。
 */
public class SpanBuilder {
    private final StringBuilder text = new StringBuilder();
    private final List<Object[]> spans = new ArrayList<Object[]>();
    /**
     * Start of the latest piece; it stays 0 until the first append, so styling right after create
     * covers the initial text.
     */
    private int segStart;

    private SpanBuilder(String first) {
        text.append(first);
    }

    public static SpanBuilder create(String text) {
        return new SpanBuilder(text == null ? "" : text);
    }

    public SpanBuilder append(String s) {
        segStart = text.length();
        text.append(s == null ? "" : s);
        return this;
    }

    /**
     * 另起一行加入一段
     */
    public SpanBuilder appendSegment(String s) {
        // The newline is written before append sets segStart, so it stays outside the new piece's
        // style.
        text.append('\n');
        return append(s);
    }

    public SpanBuilder color(int color) {
        // The range is fixed at this point: create("ab").append("cd").color(c) covers 2..4, and
        // text appended later is not included.
        spans.add(new Object[] { new ForegroundColorSpan(color), segStart, text.length() });
        return this;
    }

    /**
     * @param size 字号，单位 dp
     */
    public SpanBuilder textSize(int size) {
        spans.add(new Object[] { new AbsoluteSizeSpan(size, true), segStart, text.length() });
        return this;
    }

    public SpannableString build() {
        SpannableString s = new SpannableString(text);
        for (Object[] span : spans) {
            s.setSpan(span[0], (Integer) span[1], (Integer) span[2], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return s;
    }
}
