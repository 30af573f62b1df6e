package com.ci123.babyweekend.timepickers;

import java.text.SimpleDateFormat;

public class JudgeDate {
	
	 /**
	  * 判断是否日期格式
	  * 
	  * @param dateStr
	  *            日期字符串
	  * @param dateFormat
	  *            格式字符串
	  * @return 是否
	  */
	 public static boolean isDate(String dateStr, String dateFormat) {
	  // A null string is never a date.
	  if (!isNull(dateStr)) {
	   SimpleDateFormat dateFmt = new SimpleDateFormat(dateFormat);
	   // Strict parsing rejects out-of-range fields such as a February 30 instead of rolling them
	   // into March.
	   dateFmt.setLenient(false);
	   try {
	 
	    dateFmt.format(dateFmt.parse(dateStr));
	   } catch (Exception e) {
	    return false;
	   }
	   return true;
	  }
	  return false;
	 }
	 
	 /**
	  * 判断字符串是否为null
	  * 
	  * @param str
	  *            字符串
	  * @return 是、否
	  */
	 public static boolean isNull(String str) {
	  if (str == null)
	   return true;
	  return false;
	 }

}
