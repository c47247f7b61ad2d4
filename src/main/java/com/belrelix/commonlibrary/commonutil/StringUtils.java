/*
 * Helpers for styled TextView text and for mapping list choices. The three setTextColor overloads
 * colour, and optionally resize, one span of a string: a given substring, the digits in the string
 * (found through numberText), or an index range. The remaining methods split strings and convert
 * between 1-based option codes and 0-based list indexes, in two pairs of methods that map in
 * opposite directions.
 */
package com.belrelix.commonlibrary.commonutil;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
	/**
	 * The index-range overload applies this size; AbsoluteSizeSpan with an int argument takes the
	 * size in pixels.
	 */
	public static final int FONT_SIZE = 58;

	/**
	 * @param rawContent
	 *            原始赋值内容
	 * @param updateSub
	 *            改变的内容
	 * @param color
	 *            颜色值
	 * @param textSize
	 *            为0时则原始大小
	 * @param with
	 *            TextView 实例
	 */

	public static void setTextColor(String rawContent, String updateSub,
			int color, int textSize, TextView with) {
		// On null or empty text, a null substring or a null view, the method returns and leaves
		// the TextView unchanged.
		if (rawContent == null || "".equals(rawContent) || with == null
				|| updateSub == null || "".equals(updateSub)) {
			return;
		}
		// 在rawContent中查找updateContent的索引
		int fstart = rawContent.indexOf(updateSub);
		// 结束索引
		int fend = fstart + updateSub.length();

		// Only the first match is styled. For example, rawContent "Total 25 rooms" with updateSub
		// "25" gives fstart 6 and fend 8.
		Spannable span = new SpannableString(rawContent);
		// A textSize of 0 keeps the view's own text size; any other value is used as an absolute
		// size in pixels.
		if (textSize != 0) {
			// 设置文字大小
			span.setSpan(new AbsoluteSizeSpan(textSize), fstart, fend,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		// 设置改变的文字颜色
		span.setSpan(new ForegroundColorSpan(color), fstart, fend,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		with.setText(span);
	}


	/**
	 * Styles the digits in st. For example, "共12套" gives "12" from numberText, found at index 1,
	 * so characters 1 to 2 are coloured.
	 */
	public static void setTextColor(String st, int color, int textSize, TextView with) {
		if (st == null || "".equals(st)) {
			return;
		}
		// 取出数字
		String regStr = numberText(st);
		// When st has no digits, the method returns without setting any text on the view.
		if ("".equals(regStr)) return;

		// 在rawContent中查找updateContent的索引
		int fstart = st.indexOf(regStr);
		// Digits in more than one run are not found: the text is shown without colour.
		if (fstart < 0) {
			with.setText(st);
			return;
		}
		// 结束索引
		int fend = fstart + regStr.length();

		Spannable span = new SpannableString(st);
		if (textSize != 0) {
			// 设置文字大小
			span.setSpan(new AbsoluteSizeSpan(textSize), fstart, fend,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		// 设置改变的文字颜色
		span.setSpan(new ForegroundColorSpan(color), fstart, fend,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		with.setText(span);
	}


	/**
	 * @param rawContent
	 *            原始赋值内容
	 * @param indextStart
	 *            开始索引
	 * @param indextEnd
	 *            结束索引（不包含）
	 * @param color
	 *            颜色值
	 * @param with
	 *            TextView 实例
	 */

	public static void setTextColor(String rawContent, int indextStart,
			int indextEnd, int color, TextView with) {
		if (rawContent == null || "".equals(rawContent) || with == null) {

			return;
		}

		// 结束索引
		int fend = indextEnd;
		Spannable span = new SpannableString(rawContent);
		// The size here is always FONT_SIZE. The indexes are not checked, so indextEnd must not be
		// below indextStart or past the text length.
		span.setSpan(new AbsoluteSizeSpan(FONT_SIZE), indextStart, fend,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// 设置改变的文字颜色
		span.setSpan(new ForegroundColorSpan(color), indextStart, fend,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		with.setText(span);
	}


	/**
	 * 获取字符串中的数字组合
	 * @param str
	 * @return
	 */
	private static String numberText(String str) {
		// The pattern matches every non-digit, so replaceAll keeps only the characters 0 to 9; for
		// example, "a1b2" gives "12".
		String regEx = "[^0-9]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return m.replaceAll("").trim();
	}

	/**
	 * 字符串分隔
	 * @param str
	 * @param splitFlag
	 * @return
	 */
	public static String[] getIndextStr(String str,String splitFlag){
		String[] selects=null;
		if(!TextUtils.isEmpty(str)&&!TextUtils.isEmpty(splitFlag)){
			 // splitFlag is a regular expression for String.split, so characters such as "." or
			 // "|" must be escaped; trailing empty pieces are dropped. If either argument is null
			 // or empty, the method returns null.
			 selects=str.split(splitFlag);
		};
		return selects;
	}

	/**
	 * 根据选项，返回列表选中的索引
	 */
	public static int getIndex(int option) {
		// Options 1 to 4 map to indexes 0 to 3, options 5 and 6 wrap to 0 and 1, and any other
		// value gives 0.
		int index = 0;
		switch (option) {
			case 1:
				index = 0;
				break;
			case 2:
				index = 1;
				break;
			case 3:
				index = 2;
				break;
			case 4:
				index = 3;
				break;
			case 5:
				index = 0;
				break;
			case 6:
				index = 1;
				break;
		}
		return index;
	}

	/**
	 * Indexes 0 to 5 give options 1 to 6, and anything else gives 0. As a result,
	 * getIndex(getOption(4)) is 0, not 4.
	 */
	public static int getOption(int index) {
		int option = 0;
		switch (index) {
			case 0:
				option = 1;
				break;
			case 1:
				option = 2;
				break;
			case 2:
				option = 3;
				break;
			case 3:
				option = 4;
				break;
			case 4:
				option = 5;
				break;
			case 5:
				option = 6;
				break;

		}
		return option;
	}

	/**
	 * 获取格式化后数据(与getInComOption刚好相反)
	 * @param index
	 * @return
	 */
	public static int getIncomItem(int index) {
		// Values 1 to 7 map to 0 to 6; any other value also gives 0, the same result as 1.
		int option = 0;
		switch (index) {
			case 1:
				option = 0;
				break;

			case 2:
				option = 1;
				break;
			case 3:
				option = 2;
				break;
			case 4:
				option = 3;
				break;
			case 5:
				option = 4;
				break;
			case 6:
				option = 5;
				break;
			case 7:
				option = 6;
				break;
		}
		return option;
	}

	/**
	 * 获得选中后等待发送的数据
	 * @param index
	 * @return
	 */
	public static int getInComOption(int index) {
		// Maps in the opposite direction to getIncomItem: indexes 0 to 5 give 1 to 6, and every
		// other index, including 6 and negative values, gives 7. So
		// getIncomItem(getInComOption(6)) returns 6.
		int option = 0;
		switch (index) {
			case 0:
				option = 1;
				break;
			case 1:
				option = 2;
				break;
			case 2:
				option = 3;
				break;
			case 3:
				option = 4;
				break;
			case 4:
				option = 5;
				break;
			case 5:
				option = 6;
				break;
			default:
				option = 7;
				break;
		}
		return option;
	}
}
