/*
 * Static string helpers: mapping full-width characters to half-width, checking and prefixing
 * mainland mobile numbers, repairing empty saved coordinates, and null-tolerant formatting. Only
 * latLngProtection touches state, by reading and writing the cur_lat and cur_lng preferences that
 * other screens parse as numbers.
 */
package com.ci123.babyweekend;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.ci123.babyweekend.util.SPUtils;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringHelper {
	
	private static final String TAG = "StringHelper";
	
	/**
	 * 转换半角符号
	 */
	public static String ToDBC(String input) {
         char[] c = input.toCharArray();
         for (int i = 0; i < c.length; i++) {
         	// Char 12288 maps directly to 32; chars strictly between 65280 and 65375 shift down by
         	// 65248, so 65281 becomes 33 and 65374 becomes 126. All other chars are kept.
         	if (c[i] == 12288) {
         		c[i] = (char) 32;
         		continue;
         	}
         	
         	if (c[i]>65280&& c[i]<65375)
         		c[i] = (char) (c[i] - 65248);
         	}
         return new String(c);
 	}
	
	/**
	 * 手机正则匹配
	 */
    private static final String REG_PHONE_NUMBER = "^(13[0-9]|14[579]|15[0-3,5-9]|16[6]|17[0135678]|18[0-9]|19[89])\\d{8}$";

    /**
     * 电话匹配
     */
    public static boolean validatePhoneNumber(final String number) {
        // The pattern is compiled on each call. It matches exactly 11 digits, one of the listed
        // three-digit prefixes followed by eight more, so "13912345678" passes and any 10-digit
        // input fails.
        final Pattern regPhone = Pattern.compile(REG_PHONE_NUMBER);
        final Matcher m = regPhone.matcher(number);
        return m.matches();
    }
    
    private static final String PHONE_400 = "400";
    private static final String PHONE_800 = "800";

    /**
     * 电话号码过滤
     */
    public static String makePhoneNumber(final String originNumber, final String data, final Locale locale) {
        String phone = originNumber;
        final String country = locale.getCountry();
        final StringBuilder sb = new StringBuilder();
        // Only in the China locale, and only for numbers that do not start with 400 or 800 and
        // fail the mobile check, is data put in front, unless the number already starts with it.
        // "12345678" with data "025" becomes "02512345678"; every other case returns the input
        // unchanged.
        if (country.equals(Locale.CHINA.getCountry())&&!phone.startsWith(PHONE_400)&&!phone.startsWith(PHONE_800)) {
            if (!validatePhoneNumber(phone)) {
                if (!phone.startsWith(data)) {
                    sb.append(data);
                    sb.append(phone);
                }else {
                	sb.append(phone);
                }
                phone = sb.toString();
                return phone;
            }
        }
        return phone;
    }

	/**
	 * 空字符串匹配，匹配""，用工程默认的经纬度进行匹配
	 */
	public static void latLngProtection(Context context){

		String curLng = SPUtils.getString(context, "cur_lng","0");
		String curLat = SPUtils.getString(context,"cur_lat","0");

		// An empty stored value is overwritten with "0"; a missing key already reads as "0" and is
		// not written.
		if (TextUtils.isEmpty(curLat)){

			Log.e(TAG, "latLngProtection from: " + context.getClass().getSimpleName());

			SPUtils.putString(context,"cur_lat","0");
		}

		if (TextUtils.isEmpty(curLng)){
			Log.e(TAG, "latLngProtection from: " + context.getClass().getSimpleName());

			SPUtils.putString(context,"cur_lng","0");
		}

	}

    /**
     * 获取非空字符串，返回空字符串
     */
	@NonNull
    public static String getNonNullStr(String str)
    {
        return getNonNullStr(str,"");
    }
    
    /**
     * 格式化字符串，当format为null时，返回空字符串
     */
	@NonNull
    public static String format(String format, Object... args)
    {
		if (format == null) {
	        return "";
        }
        // Uses the default locale, so numbers are formatted according to the device settings.
        return String.format(Locale.getDefault(), format, args);
    }
    
    /**
     * 获取非空字符串，若str无意义（为null），则返回defaultValue
     */
	@NonNull
    public static String getNonNullStr(String str, String defaultValue)
    {
		if (str == null) {
	        // A null default also yields "", which keeps the NonNull promise.
	        return (defaultValue == null) ? "" : defaultValue;
        }
		return str;
    }
}
