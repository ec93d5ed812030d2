/*
 * Wraps one private SharedPreferences file behind static getters and setters for app flags, cached
 * server texts, shipping choices, a login token and stored times. A single instance, built when
 * the class loads, opens the file through the application object from DataServer, and every static
 * method reads or writes through it. Each setter makes its own change through an editor and apply.
 * savesshippingInfo is the one method that writes two keys in a single change. Getters fall back
 * to an empty string for text, or to a per-key default, when nothing is stored.
 */
package com.soldaren.commons.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.soldaren.commons.data.DataServer;
import com.soldaren.commons.log.NLog;

import java.util.HashSet;
import java.util.Set;

/**
 * @ClassName: PreferUtils
 * @Description: 配置类
 */

public class PreferUtils {

	/** 配置文件名称 */
	private static final String PREFERNAME = "noodle_prefer";
	/**
	 * MODE_PRIVATE keeps the file readable only by this app's user id.
	 */
	private static final int PREFER_MODE = Context.MODE_PRIVATE;
	/** 是否是第一次使用 */
	private static final String PREFER_ISFIRSTUSE = "isfirstuse";
	/** 新手引导版本 */
	private static final String GUIDE_VERSION = "guideversion";

	private static final String LOADPAGEVERSION = "loadpageversion";
	/** 广告图片 **/
	private static final String PREFER_ADIMGURL = "adimgurl";
	private static final String PREFER_ADIMGID = "adimgid";
	private static final String PREFER_ADIMGVALIDATETIME = "adimgvalidatetime";

	private static final String O2O_DIALOG_ID = "o2oDialogId";
	private static final String B2C_DIALOG_ID = "b2cDialogId";
	
	private static final String PREFER_SHOPCARNUM = "shopcarnum";
	private static final String PAY_SHOPCAR_ITEMS = "payshopcaritems";
	private static final String PREFER_SHIPPINGMETHOD = "shippingMethod";
	private static final String PREFER_SHIPPINGINFOID = "shippingInfoId";
	/**
	 * getReceiveAddr, setReceiveAddr and savesshippingInfo all use this key, so the three stay in
	 * step only while it holds one value.
	 */
	private static String PREFER_RECEIVE_ADDR = "receive_address";
	private static final String KEFU_TEL = "kefutel";
	private static final String THIRD_PUSH_DEVICE = "thirdDevice";

	/**
	 * Created during class initialisation, so the first call to any static method needs
	 * DataServer.getLFApplication() to return a usable context; if the constructor throws, the
	 * class fails to initialise.
	 */
	private static PreferUtils instance = new PreferUtils();


	/**
	 * @Description: 导航信息指定JSON
	 */
	private static String NAVIGATION_INFO = "navigation_info";
	private static String NAVIGATION_INFO_FIRST = "navigation_info_first";

	private SharedPreferences preferences = null;

	private static String SINA_WEIBO_TOKEN = "sina_token";

	private static String SINA_WEIBO_EXPIRES_IN = "expires_in";

	/**
	 * Each instance opens the same named file, and within one process it shares that file's
	 * in-memory values with the singleton.
	 */
	public PreferUtils() {

		preferences = DataServer.getLFApplication().getSharedPreferences(
				PREFERNAME, PREFER_MODE);
	}

	public static boolean isFirstUse() {
		// Reports true until notFirstUse has stored false.
		return instance.preferences.getBoolean(PREFER_ISFIRSTUSE, true);
	}

	public static void notFirstUse() {
		SharedPreferences.Editor editor = instance.preferences.edit();
		editor.putBoolean(PREFER_ISFIRSTUSE, false);
		// apply updates the in-memory values at once and writes the file in the background, so a
		// getter called right after already sees the change.
		editor.apply();
	}

	/**
	 * Gives raw access to the shared file, for keys that have no named method here.
	 */
	public static SharedPreferences getSharedPreferences() {
		return instance.preferences;
	}

	public static void putString(String key, String value) {
		SharedPreferences.Editor editor = instance.preferences.edit();
		editor.putString(key, value);
		editor.apply();
	}

	public static String getString(String key) {
		// An absent key reads as the empty string, so callers cannot tell a stored empty value
		// from no value.
		return instance.preferences.getString(key, "");
	}

	public static String getString(String key, String defValues) {
		return instance.preferences.getString(key, defValues);
	}

	public static int getInt(String key, int defValues) {
		return instance.preferences.getInt(key, defValues);
	}

	public static void putInt(String key, int value) {
		SharedPreferences.Editor editor = instance.preferences.edit();
		editor.putInt(key, value);
		editor.apply();
	}

	public static long getLong(String key, long defValues) {
		return instance.preferences.getLong(key, defValues);
	}

	public static void putLong(String key, long value) {
		SharedPreferences.Editor editor = instance.preferences.edit();
		editor.putLong(key, value);
		editor.apply();
	}

	public static boolean getBoolean(String key, boolean defValues) {
		return instance.preferences.getBoolean(key, defValues);
	}

	public static void putBoolean(String key, boolean value) {
		SharedPreferences.Editor editor = instance.preferences.edit();
		editor.putBoolean(key, value);
		editor.apply();
	}

	public static void putSet(String key, Set<String> value) {
		SharedPreferences.Editor editor = instance.preferences.edit();
		// A later putSet under the same key replaces the whole set.
		editor.putStringSet(key, value);
		editor.apply();
	}

	public static Set<String> getSet(String key, HashSet<String> defValue) {
		// The given default set is returned when the key has no value.
		return instance.preferences.getStringSet(key, defValue);
	}

	public static int getLoadPageVersion() {
		// With no stored value the manifest version code is returned, so a fresh install reads as
		// already being at the current load page version.
		return instance.getInt(LOADPAGEVERSION, AppUtils.getVersionCodeInManifest());
	}

	public static int getGuideVersion() {
		// -1 is returned until setGuideVersion stores a value.
		return instance.getInt(GUIDE_VERSION, -1);
	}

	public static void setGuideVersion(int version) {
		instance.putInt(GUIDE_VERSION, version);
	}

	public static int getAdImageID() {
		return instance.getInt(PREFER_ADIMGID, 0);
	}

	public static String getAdimgUrl() {
		return instance.getString(PREFER_ADIMGURL);
	}

	public static long getAdAvalidateTime() {
		// 0 is returned when no ad validity time has been stored.
		return instance.getLong(PREFER_ADIMGVALIDATETIME, 0);
	}

	public static void setShopCarNUm(int num) {
		instance.putInt(PREFER_SHOPCARNUM, num);
	}

	public static int getShopCarNUm() {
		// 0 is returned before any cart count is stored.
		return instance.getInt(PREFER_SHOPCARNUM, 0);
	}

	public static void setLoadPageVersion(int version) {
		instance.putInt(LOADPAGEVERSION, version);
	}
	
	public static void setShippingMethod(String shippingMethod){
		instance.putString(PREFER_SHIPPINGMETHOD,shippingMethod);
	}
	public static String getShippingMethod(){
		// Gives the same result as the one-argument getString, which also defaults to the empty
		// string.
		return instance.getString(PREFER_SHIPPINGMETHOD,"");
	}
	
	public static void setshippingInfoId(long id){
		instance.putLong(PREFER_SHIPPINGINFOID,id);
	}
	public static long getshippingInfoId(){
		return instance.getLong(PREFER_SHIPPINGINFOID,0);
	}
	
	public static void setReceiveAddr(String msg){
		instance.putString(PREFER_RECEIVE_ADDR,msg);
	}
	public static String getReceiveAddr(){
		return instance.getString(PREFER_RECEIVE_ADDR, "");
	}
	
	/**
	 * Both values go into one editor and one apply, so they are replaced together, unlike calling
	 * setshippingInfoId and setReceiveAddr one after the other.
	 */
	public static void savesshippingInfo(long id,String msg){
		SharedPreferences.Editor editor = instance.preferences.edit();
		editor.putLong(PREFER_SHIPPINGINFOID, id);
		editor.putString(PREFER_RECEIVE_ADDR, msg);
		editor.apply();
	}
	public static void saveNavigationInfo(String navigationInfo) {

		instance.putString(NAVIGATION_INFO, navigationInfo);

	}

	public static String getNavigationInfo() {

		return instance.getString(NAVIGATION_INFO);
	}

	public static void setNavigationInfoFirst(String info) {
		instance.putString(NAVIGATION_INFO_FIRST, info);
	}

	public static String getNavigationInfoFirst() {
		return instance.getString(NAVIGATION_INFO_FIRST);
	}

	public static void saveSinaAccessToken(String token, String expiresIn) {
		// The token and its expiry are stored by two separate apply calls.
		instance.putString(SINA_WEIBO_TOKEN, token);
		instance.putString(SINA_WEIBO_EXPIRES_IN, expiresIn);

		// Only the expiry is logged, not the token.
		NLog.error("access_token saved : expires_in=" + expiresIn);

	}

	public static String getSinaAccessToken() {
		return instance.getString(SINA_WEIBO_TOKEN);
	}

	public static String getSinaExpiresIn() {

		return instance.getString(SINA_WEIBO_EXPIRES_IN);

	}
	
	public static void setAddressManagerDBVersion(int code){
		// The key strings here and below are literals, not constants, so each getter and setter
		// pair must spell its key the same way.
		instance.putInt("cityversion", code);
	};
	
	public static int getAddressManagerDBVersion(){
		return instance.getInt("cityversion", 0);
	}
	
	public static int getLastUpdateTime() {
		// 32 is returned for each of these time keys until a value has been set.
		return instance.getInt("lastUpdateTime", 32);
	}
	public static int getLastHuanxinTime() {
		return instance.getInt("lastHuanxinTime", 32);
	}

	public static void setLastUpdateTime(int time) {
		instance.putInt("lastUpdateTime", time);
	}
	public static void setLastHuanxinTime(int time) {
		instance.putInt("lastHuanxinTime", time);
	}
	public static int getLastShouHouTime() {
		return instance.getInt("lastShouHouTime", 32);
	}

	public static void setLastShouHouTime(int time) {
		instance.putInt("lastShouHouTime", time);
	}

	public static void setKeFuTel(String tel) {
		instance.putString(KEFU_TEL, tel);
	}

	public static String getKefuTel() {
		return instance.getString(KEFU_TEL);
	}

	public static void setTabCartText(String cartText) {
		instance.putString("tab_cart", cartText);
	}
	
	public static String getTabCartText() {
		return instance.getString("tab_cart");
	}

	public static void setCartTitle(String cartTitle) {
		instance.putString("cart_title", cartTitle);
	}
	
	public static String getCartTitle() {
		return instance.getString("cart_title");
	}
	
	public static void setDetailCartText(String cartText) {
		instance.putString("detail_cart", cartText);
	}
	
	public static String getDetailCartText() {
		return instance.getString("detail_cart");
	}

	public static void setThirdPushDevice(String devices) {
		instance.putString(THIRD_PUSH_DEVICE, devices);

	}
	
	public static String getThirdPushDevice() {
		return instance.getString(THIRD_PUSH_DEVICE);
		
	}

	public static void setO2oDialogId(String id) {
		instance.putString(O2O_DIALOG_ID, id);
	}
	
	public static String getO2oDialogId() {
		return instance.getString(O2O_DIALOG_ID);
	}

	public static void setB2cDialogId(String id) {
		instance.putString(B2C_DIALOG_ID, id);
	}	
	
	public static String getB2cDialogId() {
		return instance.getString(B2C_DIALOG_ID);
	}
	
	public static void setDetailCartListText(String text){
		instance.putString("detail_cart_list_text", text);
	}
	
	public static String getDetailCartListText(){
		return instance.getString("detail_cart_list_text");
	}
	
	public static void setDetailCartIcon(String icon){
		instance.putString("detail_cart_icon", icon);
	}
	
	public static String getDetailCartIcon(){
		return instance.getString("detail_cart_icon");
	}
	
	public static void setDetailDoctorText(String mText) {
		instance.putString("detail_doctor_text", mText);

	}
	
	public static String getDetailDoctorText() {
		return instance.getString("detail_doctor_text");
	}
	
	public static void setDetailDoctorIcon(String icon) {
		instance.putString("detail_doctor_icon", icon);
	}
	
	public static String getDetailDoctorIcon() {
		return instance.getString("detail_doctor_icon");
	}
	
	public static void setDetailShareText(String text) {
		instance.putString("detail_share_text", text);
	}
	
	public static String getDetailShareText() {
		return instance.getString("detail_share_text");
	}
	
	public static void setDetailShareIcon(String icon) {
		instance.putString("detail_share_icon", icon);
	}
	
	public static String getDetailShareIcon() {
		return instance.getString("detail_share_icon");
	}
	
	public static void setBackShopCarText(String text) {
		instance.putString("backShopCar", text);
	}
	
	public static String getBackShopCarText() {
		return instance.getString("backShopCar");
	}
	
	

	/**
	 * Lets other code open the same preference file by name.
	 */
	public static String getFileName() {
		return PREFERNAME;
	}
}
