/*
 * Process-wide settings held in public static fields that any code can read or change, with 480 by
 * 800 as the starting screen size.
 */
package com.bellevex.pub;

import android.Manifest;

import java.util.Map;

public class Config {

	public static boolean isEnabled = true;
	public static boolean isOnline = false;
	
	public static int screenWidth = 480;
	public static int screenHeight = 800;
	
	/**
	 * Twenty labels before the '<' and twenty paths after it, each list split by ']', so the nth
	 * label goes with the nth path; every joined piece but the last ends in ']' to keep the
	 * separator.
	 */
	public static String menuData = "图片]奇闻怪事]动物图片]儿童图片]搞笑交通]军事体育]搞笑漫画]暴走漫画]搞笑GIF]头像表情]网文]幽默笑话]冷笑话]囧人糗事]无厘网文]趣味新闻]铃声]mp3格式]wav格式]wma格式"
		+ "</tupian/]/tupian/qiwenguaishi.htm]/tupian/dongwutupian.htm]/tupian/ertongtupian.htm]/tupian/gaoxiaojiaotong.htm]/tupian/junshi_tiyu.htm]/tupian/gaoxiaomanhua.htm]/tupian/baozoumanhua.htm]/tupian/gaoxiaogif.htm]/tupian/touxiangbiaoqing.htm]"
		+ "/wangwen/]/wangwen/youmoxiaohua.htm]/wangwen/lengxiaohua.htm]/wangwen/jiongrenqiushi.htm]/wangwen/wuliwangwen.htm]/wangwen/quweixinwen.htm]"
		+ "/lingsheng/]/lingsheng/mp3.htm]/lingsheng/wav.htm]/lingsheng/wma.htm";
	
	
	public static Map<String, String> sharedValues = null;
	
	public static final String[] requiredPermissions =
		new String[] {
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_PHONE_STATE
		};
}
