/*
 * Holds per-build settings chosen once by init from the APP_CHANNEL manifest meta-data. Four
 * preset channel values fill the static channel, version, beta and key fields, which the getters
 * then return. The public key is decoded from s_encodeKV by reTheBullent on first request and
 * cached. The OBB flag comes from a string resource, and the package and version lookups go
 * through the activity stored by init.
 */
package org.cocos2dx.lua;

import and.onemt.pp.en.R;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

import org.cocos2dx.lib.Cocos2dxActivity;

public class TargetConfigure {
	public static Cocos2dxActivity instance = null; 
	public static final String TARGET_CONFIGURE = "TARGET_CONFIGURE";
	/**
	 * Stays null unless init matches one of the four preset channel values.
	 */
	public static String s_appchannel;
	// 渠道号
	public static String s_channel;
	// 服务器版本号
	public static String s_versionShortName;
	
	public static String s_encodeKV;
	
	public static String s_base64PublicKey = null;
	
	// 发布版和测试版的本地标识
	public static boolean s_isBeta = false;
	
	public static boolean bUseObb = false;
	
	public static void init(Cocos2dxActivity activity) {
		instance = activity;
		// A missing key or an unknown channel value leaves every field at its previous value (null
		// or false at first).
		String channel = getMetaData(instance, "APP_CHANNEL");
		if(channel != null) {
            if(channel.compareTo("forpptest") == 0) {
            	// 测试版google play渠道
            	s_channel = "googleplay";
            	s_versionShortName = "";
            	s_isBeta = true;
            	s_appchannel = "pp";
            	s_encodeKV = "";
            }
            else if(channel.compareTo("forpppublish") == 0) {
            	// 发布版google play渠道
            	s_channel = "googleplay";
            	s_versionShortName = "";
            	s_isBeta = false;
            	s_appchannel = "pp";
            	s_encodeKV = "";
            }else if(channel.compareTo("forgoctest") == 0){
            	//forgoctest
            	s_channel = "googleplay";
            	s_versionShortName = "";
            	s_isBeta = true;
            	s_appchannel = "";
            	s_encodeKV = "";
            }else if(channel.compareTo("forgocpublish") == 0){
            	s_channel = "googleplay";
            	s_versionShortName = "";
            	s_isBeta = false;
            	s_appchannel = "";
            	s_encodeKV = "";
            }
		}
		// Only the exact resource text "true" enables OBB use.
		bUseObb = instance.getResources().getString(R.string.use_obb).equals("true");
	}
	
	public static String getVersionShortName() {
		return s_versionShortName;
	}
	
	public static String getAppChannel(){
		return s_appchannel;
	}
	
	public static String getChannel() {
		return s_channel;
	}
	
	public static String getBase64EncodedPublicKey() {
		// If this runs while s_encodeKV is null, the cache becomes "" and stays that way even if
		// init sets a key later.
		if (null == s_base64PublicKey) {			
			s_base64PublicKey = reTheBullent(s_encodeKV);
		}
		
		return s_base64PublicKey;
	}

	public static boolean isBeta() {
		return s_isBeta;
	}
	
	public static int getBuildVersion() {
		PackageManager manager = instance.getPackageManager();
		// Stays 0 when the package lookup fails.
		int versionCode = 0;
		try{
			PackageInfo info = manager.getPackageInfo(instance.getPackageName(), 0);
			versionCode = info.versionCode;
		}catch(NameNotFoundException e){
			e.printStackTrace();
		}
		return versionCode;
	}
	
    public static String getMetaData(Context context, String key) {
        String value = null;
        try {
            // Any exception, such as a package that is not found or metaData being null because
            // the manifest declares none, yields null.
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Object object = ai.metaData.get(key);
            if (null != object) {
                value = object.toString();
            }
        } catch (Exception e) {
        }
        return value;
    }
    
    public static String getPackageName(){
    	return instance.getPackageName();
    }

    public static boolean isUseObb(){
    	String s = String.valueOf(bUseObb);
    	return bUseObb;
    }
    
    // each run of digits is a char code XOR-ed with a fixed mask; any non-digit ends the run
    public static String reTheBullent(String src){
    	if (null == src) {
    		return "";
    	}
    	
    	String dst = "";
    	String current = "";
    	char temp;
    	// Digits build up in current, and each non-digit flushes them. The combined mask
    	// 0xb^0x16^0x11^0x17 is 27, so "65," gives char 65^27 = 90 ('Z'). Digits after the last
    	// non-digit are dropped.
    	for (int i = 0; i < src.length(); i++) {
    		temp = src.charAt(i);
			if (temp >= 0x30 && temp <= 0x39) {
				current += (char)temp;
				continue;
			}
			
			// Two non-digits in a row leave current empty, and Integer.parseInt("") then throws
			// NumberFormatException out of the method.
			int c = Integer.parseInt(current);
			int f = c ^ 0xb ^ 0x16 ^ 0x11 ^ 0x17;
			dst += (char)f;
			
			current = "";
		}
		return dst;
    }

}
