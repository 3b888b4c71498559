/*
 * Static helpers that turn the clock, Unix timestamps in seconds and millisecond values into
 * formatted strings, ages and durations. The Unix-second methods multiply or divide by 1000 to
 * move to and from the milliseconds that Date uses. formatToDay and getDuration take milliseconds
 * directly. getFormatTime relies on getTime to parse a yyyy-MM-dd string, and getDuration relies
 * on get0Num to pad each field.
 */
package com.ellaza.wzmd.app.util;

import android.annotation.SuppressLint;
import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 这个工具类中提供了用于时间获取/转换/格式化的方法
 */
@SuppressLint("SimpleDateFormat")
public class DateTimeUtil {

    /**
     * 获取当前时间
     * 默认格式：yyyy-MM-dd kk:mm:ss
     * @return 返回当前时间的格式化字符串
     */
    public static String getCurrentTime() {
        return DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date(System.currentTimeMillis())).toString();
    }

    /**
     * 获取当前时间
     * @param format 格式
     * @return 返回当前时间的格式化字符串
     */
    public static String getCurrentTime(String format) {
       return DateFormat.format(format==null?"yyyy-MM-dd kk:mm:ss":format, new Date(System.currentTimeMillis())).toString();
    }

    /**
     * 取得 Unix时间戳（精确到秒）
     */
    public static long getUnixTimeStamp() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * 得到指定时间的 Unix时间戳（精确到秒）
     * @param date 时间对象
     * @return 返回对应的时间戳
     */
    public static long getUnixTimeStamp(Date date) {
        return date.getTime() / 1000;
    }

    /**
     * 将Unix时间戳转为：yyyy-MM-dd HH:mm:ss格式的字符串
     * @param timeStamp Unix时间戳
     * @return 转换后的时间
     */
    public static String formatUnixTime(long timeStamp) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // timeStamp is in seconds, and the result is shown in the device's default time zone.
        return formatter.format(new Date(timeStamp * 1000L));
    }
    
    /**
     * 将毫秒时间戳转为：yyyy-MM-dd格式的字符串
     * @param timeStamp 毫秒时间戳
     * @return 转换后的时间
     */
    public static String formatToDay(long timeStamp) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        return formatter.format(new Date(timeStamp));
    }
    
    /**
     * Counts whole 365-day periods from the given Unix seconds to now, truncated; for example, 800
     * elapsed days gives 2. A future timestamp gives a negative elapsed value, which truncates
     * toward zero.
     */
    public static int getAge(long timeStamp){
    	 Date beginDate = new Date(timeStamp * 1000l);
         Date endDate = new Date(System.currentTimeMillis());
         return (int)((endDate.getTime() - beginDate.getTime()) / 24 / 60 / 60 / 1000 / 365);
    }
    
    
    
    public static int getSecondToNow(long timeStamp){
    	Date beginDate = new Date(timeStamp * 1000l);
        Date endDate = new Date(System.currentTimeMillis());
        // Gives the elapsed whole seconds, negative for a future timestamp.
        return (int)((endDate.getTime() - beginDate.getTime()) / 1000);
    }
    
    public static String getFormatTime(String datetime){
    	long beginStamp = getTime(datetime);
    	long endStamp = System.currentTimeMillis();
    	// getTime returns local midnight, so any moment of today gives day 0 and yesterday gives
    	// at least 1. Unparsable input falls back to now and also gives 0, so it shows as today.
    	int day = (int) ((endStamp-beginStamp)/(1000 * 60 * 60 * 24));
    	if(day == 0){
    		return "今天";
    	}
    	else{
    		// The parsed midnight is formatted back, so the output is the normalized input date.
    		return DateFormat.format("yyyy-MM-dd",beginStamp).toString();
    	}
    	
    }
    
    /**
     * Seconds are truncated. For example, 90500 ms gives 00:01:30 and 3725000 ms gives 01:02:05,
     * while anything under a minute has only two fields, so 45000 ms gives 00:45.
     */
    public static String getDuration(long mills){
    	String time = "";
    	long s = mills/1000;
    	if(s >= 60){
    		int m = (int)(s/60);
    		if(m >= 60){
    			int h = m/60;
    			time = get0Num(h)+":"+get0Num(m%60)+":"+get0Num(((int) s)%60);
    		}
    		else{
    			time = "00:"+get0Num(m)+":"+get0Num(((int)s)%60);
    		}
    	}
    	else{
    		time = "00:"+get0Num((int)s);
    	}
    	return time;
    }
    
    
    
    /**
     * Pads only below 10, so hours of 100 or more print as three digits.
     */
    public static String get0Num(int n){
    	if(n < 10){
    		return "0"+n;
    	}
    	else{
    		return String.valueOf(n);
    	}
    }
    
    /**
     * Parses in the default time zone, giving that day's local midnight in ms. Text after a
     * leading yyyy-MM-dd is ignored, so a date-time string still parses. On a parse error the
     * current time is returned instead.
     */
    public static long getTime(String datetime){
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date d;
		try {
			d = sdf.parse(datetime);
			return d.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			return System.currentTimeMillis();
		}
    }

}
