package com.quavidor.bangbang.util;

import java.nio.charset.Charset;

/**
 * 汉字转拼音首字母。The first-level GB2312 characters are stored in pinyin order, so each
 * initial is a range of their area/position codes; other characters are kept as they are.
 */
public class Cn2Spell {

	private static final Charset GB2312 = Charset.forName("GB2312");

	/**
	 * First area/position code of each initial, in GB2312 order; the last entry ends the table.
	 */
	private static final int[] CODES = {1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787,
			3106, 3212, 3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590};
	private static final char[] LETTERS = {'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k', 'l',
			'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'w', 'x', 'y', 'z'};

	/**
	 * 获取汉字串拼音首字母，如“张三”得到“zs”；英文字母、数字等原样保留。null 得到 ""。
	 */
	public static String converterToFirstSpell(String chinese) {
		StringBuilder spell = new StringBuilder();
		if (chinese == null) {
			return "";
		}
		for (int i = 0; i < chinese.length(); i++) {
			char c = chinese.charAt(i);
			spell.append(c < 0x80 ? c : firstLetter(c));
		}
		return spell.toString();
	}

	private static char firstLetter(char c) {
		byte[] bytes = String.valueOf(c).getBytes(GB2312);
		if (bytes.length == 2 && (bytes[0] & 0xff) > 160 && (bytes[1] & 0xff) > 160) {
			int code = ((bytes[0] & 0xff) - 160) * 100 + ((bytes[1] & 0xff) - 160);
			for (int i = 0; i < LETTERS.length; i++) {
				if (code >= CODES[i] && code < CODES[i + 1]) {
					return LETTERS[i];
				}
			}
		}
		return c;
	}
}
