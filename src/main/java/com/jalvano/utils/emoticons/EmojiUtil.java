/*
 * Detects and strips emoji by walking a string one code point at a time and testing each against
 * the fixed ranges and single values in isEmoji.
 */
package com.jalvano.utils.emoticons;

/**
 * 表情符号(emoji)的检测与过滤
 */
public class EmojiUtil {

	private static boolean isEmoji(int cp) {
		return (cp >= 0x1F000 && cp <= 0x1FAFF) || (cp >= 0x2600 && cp <= 0x27BF)
				|| (cp >= 0x2300 && cp <= 0x23FF) || (cp >= 0x2B00 && cp <= 0x2BFF)
				|| (cp >= 0xE0020 && cp <= 0xE007F) || cp == 0xFE0F || cp == 0x200D || cp == 0x20E3;
	}

	public static boolean containsEmoji(String text) {
		if (text != null) {
			// Advancing by charCount steps over a surrogate pair as one code point, so characters
			// outside the BMP are tested whole.
			for (int i = 0; i < text.length(); i += Character.charCount(text.codePointAt(i))) {
				if (isEmoji(text.codePointAt(i))) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 去掉文字中的表情符号
	 */
	public static String filterEmojiGeXing(String text) {
		if (text == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i += Character.charCount(text.codePointAt(i))) {
			int cp = text.codePointAt(i);
			if (!isEmoji(cp)) {
				sb.appendCodePoint(cp);
			}
		}
		return sb.toString();
	}
}
