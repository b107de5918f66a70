/*
 * Support for the coupon classes: reads the device id, builds the enc digest, and keeps a
 * registered mark in two places, a private SharedPreferences boolean and a hidden file at the
 * external storage root. hasRegistered accepts either mark as proof and copies it into the other,
 * so the two stay in step when one is lost. The writers skip a null context or unmounted storage,
 * and file errors are swallowed.
 */
package com.baidu.xcloud.account.coupon;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.baidu.xcloud.account.common.MD5Util;

import java.io.File;

/**
 * coupon util.
 * 
 */
class CouponUtils {
	
	private static final String PREFS_NAME = "baixcloud_duoauth_register";
	// shared preferences key.
	private static final String KEY_REGISTERED = "registered";
	// cloud oauth registered mark files name.
    private static final String CLOUD_OAUTH_REGISTERED = ".baicloud_duouath.registered";

    /**
     * get device id(SerialNumber). 
     */
	static String getDeviceId(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
    }

	/**
     * get enc, MD5 OF: apikey + serialnumber + phonemodel
     */
	static String getEnc(String apiKey, Context context) {
        String model = Build.MODEL;
        // A null device id becomes the text "null" in the concatenation; for example, key "k", id
        // "123" and model "M" digest "k123M", returned as lowercase hex.
        String originalString = apiKey + getDeviceId(context) + model;
        return MD5Util.toHex(MD5Util.digest(originalString)).toLowerCase();
    }

    static boolean hasRegistered(Context context){
        boolean registered = false;
        if (null != context) {
            SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            if (settings != null) {
                registered = settings.getBoolean(KEY_REGISTERED, false);
                // The preference flag alone counts, and the file is recreated if it is missing.
                if (registered) {
                    writeRegisterToSDCard();
                    return true;
                }
            }
        }
        // This is reached when context is null or the flag is false.
        boolean hasSD = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if(hasSD){
            String sdPath = Environment.getExternalStorageDirectory().getPath();
            // The doubled slash collapses when File normalizes the path.
            File file = new File(sdPath + "//" + CLOUD_OAUTH_REGISTERED);
            if (file.exists()) {
                // context may be null here; the writer then does nothing.
                writeRegisterToPreference(context);
                return true;
            }
        }
        return false;
    }
    
    static void writeRegisterToSDCard(){
        // Any failure, such as missing storage permission, just leaves the file unwritten.
        try {
            boolean hasSD = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
            if (hasSD) {
                String sdPath = Environment.getExternalStorageDirectory().getPath();
                File file = new File(sdPath + "//" + CLOUD_OAUTH_REGISTERED);
                if (!file.exists()) {
                    // The file stays empty, because its existence is the mark.
                    file.createNewFile();
                }
            }
        } catch (Exception e) {
        }
    }
    
    static void writeRegisterToPreference(Context context){
        if (null != context) {
            SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            if (settings != null) {
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean(KEY_REGISTERED, true);
                // commit writes synchronously; its boolean result is ignored.
                editor.commit();
            }
        }
    }
    
}
