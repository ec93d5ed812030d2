/*
 * InputFilter that removes emoji by walking the inserted text one code point at a time. The
 * builder is created only at the first emoji, and from then on it collects the non-emoji code
 * points that follow. Input without emoji returns null and is left unchanged.
 */
package com.ralveno.sunshineshop.update;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 输入过滤: 去掉 emoji 表情字符, 其他字符原样保留
 */
public class EmojiFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder builder = null;
        int i = start;
        while (i < end) {
            int codePoint = Character.codePointAt(source, i);
            // A surrogate pair counts as 2 chars, so i always moves past a whole code point.
            int count = Character.charCount(codePoint);
            if (isEmoji(codePoint)) {
                if (builder == null) {
                    // Copies the text before the first emoji. For a, b, an emoji, then c, it holds
                    // "ab", and the loop then adds c, giving "abc".
                    builder = new StringBuilder(source.subSequence(start, i));
                }
            } else if (builder != null) {
                builder.appendCodePoint(codePoint);
            }
            i += count;
        }
        // null 表示不修改输入
        return builder == null ? null : builder.toString();
    }

    private static boolean isEmoji(int codePoint) {
        // A code point is dropped when it falls in any listed range or equals any listed value.
        // Surrogate pairs are tested as one value, so the ranges above 0xFFFF can match.
        return (codePoint >= 0x1F000 && codePoint <= 0x1FAFF)
                || (codePoint >= 0x2600 && codePoint <= 0x27BF)
                || (codePoint >= 0x2300 && codePoint <= 0x23FF)
                || (codePoint >= 0x2B05 && codePoint <= 0x2B55)
                || (codePoint >= 0xE0020 && codePoint <= 0xE007F)
                || codePoint == 0x200D
                || codePoint == 0x20E3
                || codePoint == 0xFE0F
                || codePoint == 0x3030
                || codePoint == 0x303D
                || codePoint == 0x3297
                || codePoint == 0x3299;
    }
}
