/*
 * Scans the UTF-16 units one at a time and returns at the first match. An empty string gives
 * false, and null throws.
 */
package com.privitor.qnzs.widget;

/**
 * 输入内容里的表情检查
 */
public class ContainsEmojiEditText {

	/**
	 * 是否含有表情符号(基本平面以外的字符, 以及杂项符号、丁字符号等)
	 */
	public static boolean containsEmoji(String source) {
		for (int i = 0; i < source.length(); i++) {
			char c = source.charAt(i);
			if (Character.isSurrogate(c) || (c >= 0x2190 && c <= 0x2BFF) || c == 0xFE0F) {
				return true;
			}
		}
		return false;
	}
}
