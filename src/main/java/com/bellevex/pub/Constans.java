/*
 * Holds values shared across the app: the storage root from which both services build the smile.db
 * path, string keys, remote URLs, and a category table packed into one string.
 */
package com.bellevex.pub;

import java.util.Map;

public class Constans {
	/**
	 * Changing this moves smile.db for ArtcileService and PictureService, along with the download
	 * and cache folders below it.
	 */
	public static final String ROOT_PATH = "/mnt/sdcard/smile";
	public static final String DOWNLOAD_PATH = ROOT_PATH+"/download";
	public static final String CACHE_PATH = ROOT_PATH+"/cache";	
	public static final String PREFS_NAME = "CHECKUPDATE";
	public static final String PREFS_PIC = "CHECKPIC";
	public static final String PREFS_WORD = "CHECKWORD";
	public static final String PREFS_PRO = "CHECKPRO";
	public static final String NEWVER_NAME = "NEWVER_NAME";
	public static final String NEWVER_DETAIL = "NEWVER_DETAIL";
	public static final String CON_PIC = "CONPIC";
	public static final String CON_WORD = "CONWORD";
	public static final String PREFS_UPDATE = "PREFS_UPDATE";
	public static final String PREFS_UPDATECHECK = "PREFS_UPDATECHECK";
	public static final String PREFS_UPDATEURL = "PREFS_UPDATEURL";
	
	//服务器IP配置
	public static final String SERVER_IP = "http://appserver.example/smile.aspx";
	public static final String URL_UPDATELINK = "http://appserver.example/update_pakage/smile.apk";
	
	public static final String URL_ROOT = "http://www.laifudao.com";
	public static final String URL_NEWROOT="http://m.pengfu.com/xiaohua/";
	/**
	 * URL_PIC and URL_TXT are URL_ROOT followed by /tupian/ and /wangwen/.
	 */
	public static final String URL_PIC = "http://www.laifudao.com/tupian/";
	public static final String URL_PICROOT="http://www.mahua.com/newjokes/pic/";
	public static final String URL_TXT = "http://www.laifudao.com/wangwen/";
	
	public static final String APP_KEY = "YOUR_APP_KEY";
	public static final String mykey = "showad4";
	public static final String myvalue ="1";
	public static final String myupdatekey = "updatecheck";
	public static final String secret = "YOUR_APP_SECRET";
	
	/**
	 * Not final, unlike the other constants, so it can be reassigned at run time.
	 */
	public static boolean DEBUG = true;
	/**
	 * The string has two halves split by '<': 20 labels, then 20 site paths, each half separated
	 * by ']' and paired by position, so the second label goes with /tupian/qiwenguaishi.htm.
	 */
	public static String Default_Types = "图片]奇闻怪事]动物图片]儿童图片]搞笑交通]军事体育]搞笑漫画]暴走漫画]搞笑GIF]头像表情]网文]幽默笑话]冷笑话]囧人糗事]无厘网文]趣味新闻]铃声]mp3格式]wav格式]wma格式</tupian/]/tupian/qiwenguaishi.htm]/tupian/dongwutupian.htm]/tupian/ertongtupian.htm]/tupian/gaoxiaojiaotong.htm]/tupian/junshi_tiyu.htm]/tupian/gaoxiaomanhua.htm]/tupian/baozoumanhua.htm]/tupian/gaoxiaogif.htm]/tupian/touxiangbiaoqing.htm]/wangwen/]/wangwen/youmoxiaohua.htm]/wangwen/lengxiaohua.htm]/wangwen/jiongrenqiushi.htm]/wangwen/wuliwangwen.htm]/wangwen/quweixinwen.htm]/lingsheng/]/lingsheng/mp3.htm]/lingsheng/wav.htm]/lingsheng/wma.htm";
	/**
	 * Starts null, and nothing in this class fills it.
	 */
	public static Map<String, String> typemap = null;
}
