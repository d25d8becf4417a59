/*
 * Reads and writes a few app settings in one private SharedPreferences file named by SP_NAME.
 * Every method opens the file itself, and every writer commits synchronously. The user-setting
 * readers and writers share the SP_PARAM_MSG_NOTICE and SP_PARAM_PUSH keys.
 */
package com.dornezo.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.dornezo.setting.UserSetting;

/**
 * 
 * 说明： sp工具
 */
public class SharePreferenceUtil {
	
	/**
	 * These keys are public, static and non-final, so reassigning one changes which file or key
	 * every method below uses.
	 */
	public static String SP_NAME = "MUGE_SP";

	public static String SP_PARAM_SCREEN_ALWAYS_LIGHT = "screenAlwaysLight";
	public static String SP_PARAM_MSG_NOTICE = "msg_notice";

	public static String SP_PARAM_PUSH = "push";

	/**
	 * 清空sp文件
	 * @param context
	 */
	public static void clearSP(Context context){
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		// Removes every key in the file, so the screen setting falls back to false and the notice
		// and push settings fall back to 0 on the next read.
		editor.clear();
		editor.commit();
	}
	
	/**
	 * 获取屏幕常亮设置
	 * @param context
	 */
	public static boolean getSpScreenAlwaysLight(Context context){
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		// Returns false when the key has never been written.
		return sp.getBoolean(SP_PARAM_SCREEN_ALWAYS_LIGHT, false);
	}
	

	public static void setSpScreenAlwaysLight(Context context,boolean isScreenAlwaysLight){
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean(SP_PARAM_SCREEN_ALWAYS_LIGHT, isScreenAlwaysLight);
		editor.commit();
	}
	
	/**
	 * 获取用户设置
	 * @param context
	 */
	public static UserSetting getSpUserSetting(Context context){
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		UserSetting userSetting = new UserSetting();
		// Missing keys read as 0, so a fresh install yields a UserSetting with both values 0.
		userSetting.setMsg_notice(sp.getInt(SP_PARAM_MSG_NOTICE, 0));
		userSetting.setPush(sp.getInt(SP_PARAM_PUSH, 0));
		return userSetting; 
	}
	
	public static void setSpUserSetting(Context context,UserSetting userSetting){
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putInt(SP_PARAM_MSG_NOTICE, userSetting.getMsg_notice());
		editor.putInt(SP_PARAM_PUSH, userSetting.getPush());
		editor.commit();
	}
	
	/**
	 * The key is written as an int, so passing SP_PARAM_MSG_NOTICE or SP_PARAM_PUSH changes what
	 * getSpUserSetting later reads. Reusing a key that holds another type would make the matching
	 * typed getter throw ClassCastException.
	 */
	public static void setSpUserSetting(Context context,String paramName,int paramState){
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putInt(paramName, paramState);
		editor.commit();
	}
}
