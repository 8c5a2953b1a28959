/*
 * Formats timestamps for display, mostly as relative Chinese phrases, and parses or formats dates
 * with patterns the caller gives. The friendly_* methods share the static SimpleDateFormat fields,
 * which use the default locale and time zone. They compute calendar-day distance by shifting UTC
 * milliseconds by the default zone offset before dividing by a day's length. String timestamps of
 * exactly 10 characters are taken as seconds and get three zeros appended; other lengths are taken
 * as milliseconds.
 */
package com.ellelix.zcgamesdk.plugin.util;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateCompat {
	private static final SimpleDateFormat ahm = new SimpleDateFormat("ah:mm");
	private static final SimpleDateFormat md = new SimpleDateFormat("MM月dd日");
	private static final SimpleDateFormat eahm = new SimpleDateFormat(
			"EEEE ah:mm");
	private static final SimpleDateFormat mdahm = new SimpleDateFormat(
			"MM-dd ah:mm");
	private static final SimpleDateFormat mdhm = new SimpleDateFormat(
			"MM-dd HH:mm");
	private static final SimpleDateFormat h = new SimpleDateFormat("HH");
	private static final SimpleDateFormat hm = new SimpleDateFormat("hh:mm");
	private static final SimpleDateFormat y = new SimpleDateFormat("yyyy");
	private static final SimpleDateFormat ymd = new SimpleDateFormat(
			"yyyy-MM-dd");
	private static final SimpleDateFormat ymd2 = new SimpleDateFormat(
			"yyyy/MM/dd");
	private static final SimpleDateFormat ymdhms = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	public static String friendly_time(long _data_seconds){
		// 输入的时间,需要是秒的单位   1337928419
		Date time2=null;
		// Seconds are multiplied by 1000 for Date, e.g. 1337928419 becomes 1337928419000 ms.
		time2 = new Date(_data_seconds*1000);  //input 1337928419
		String time22=ymdhms.format(time2);
		if(time2==null)
			return "Unknown";
		Calendar cal = Calendar.getInstance();
		String curDate = mdhm.format(cal.getTime()); // 得到当前日期时间
       
		String paramDate = mdhm.format(time2);
		
		Long day = time2.getTime()/86400000;				//把时间换算成天
		Long curday =  cal.getTimeInMillis()/86400000;
		int iday = (int) (curday-day);						// 天的差值
		
		// The result is the absolute "MM-dd HH:mm" form; no relative wording is produced here.
		return mdhm.format(time2);			
 	}
	public static String friendly_time1(long _data_seconds){
		// 输入的时间,需要是秒的单位   1337928419
		Date time2=null;
		time2 = new Date(_data_seconds*1000);  //input 1337928419
		String time22=ahm.format(time2);
		if(time2==null)
			return "Unknown";
		Calendar cal = Calendar.getInstance();
		String curDate = mdhm.format(cal.getTime()); // 得到当前日期时间
		String paramDate = mdhm.format(time2);
		// Both strings are cut to the minute, so they match only within the current minute. The
		// elapsed minutes then floor to 0 and Math.max raises them to 1, giving "1分钟前".
		if(curDate.equals(paramDate)){
			int hour =(int)( (cal.getTimeInMillis() - time2.getTime()) / 3600000);
			if(hour==0) {
				return Math.max((cal.getTimeInMillis() - time2.getTime() )/60000,1)+"分钟前";
			}
			else
				return hour + "小时前";
		}
 
		// Adding the zone offset before dividing by 86400000 makes day numbers change at local
		// midnight. So 23:50 yesterday and 00:10 today differ by 1 and give "昨天" although only 20
		// minutes apart.
		Long day = (time2.getTime() + TimeZone.getDefault().getOffset(time2.getTime()))/86400000;	//把本地时间换算成天
		Long curday =  (cal.getTimeInMillis() + TimeZone.getDefault().getOffset(cal.getTimeInMillis()))/86400000;
		int iday = (int) (curday-day);						// 天的差值
		// A time on a later local day makes iday negative; no branch matches and "" is returned.
		if(iday==0){
			int hour =(int)( (cal.getTimeInMillis() - time2.getTime()) / 3600000);
			if(hour==0) {
				return Math.max((cal.getTimeInMillis() - time2.getTime())/60000,1)+"分钟前";
			}
			else
				return hour + "小时前";
		}
		else if (iday==1){
			return  "昨天 "+ahm.format(time2);
		}
		else if (iday==2){
			return  "前天 "+ahm.format(time2);
		}
		else if (iday>2 && iday<=6) {
			// Three to six days back shows the weekday name with time; seven or more shows month
			// and day.
			return eahm.format(time2);
		}
		else if(iday>6) {
			return mdahm.format(time2);
		}
		return "";
 	}
	public static String friendly_time2(String _data_seconds){
		// 输入的时间,需要是秒的单位   1337928419
		if(_data_seconds!=null && _data_seconds.length()  == 10 ){
			_data_seconds = _data_seconds+"000";
		}
		Date time2=null;
		time2 = new Date(Long.valueOf(_data_seconds));  //input 1337928419
		String time22=ymdhms.format(time2);
		if(time2==null)
			return "Unknown";
		Calendar cal = Calendar.getInstance();
		String curDate = mdhm.format(cal.getTime()); // 得到当前日期时间
		String paramDate = mdhm.format(time2);
		if(curDate.equals(paramDate)){
			int hour =(int)( (cal.getTimeInMillis() - time2.getTime()) / 3600000);
			if(hour==0) {
				return Math.max((cal.getTimeInMillis() - time2.getTime() )/60000,1)+"分钟前";
			}
			else
				return hour + "小时前";
		}

		Long day = (time2.getTime() + TimeZone.getDefault().getOffset(time2.getTime()))/86400000;	//把本地时间换算成天
		Long curday =  (cal.getTimeInMillis() + TimeZone.getDefault().getOffset(cal.getTimeInMillis()))/86400000;
		int iday = (int) (curday-day);						// 天的差值
		if(iday==0){
			int hour =(int)( (cal.getTimeInMillis() - time2.getTime()) / 3600000);
			if(hour==0) {
				return Math.max((cal.getTimeInMillis() - time2.getTime())/60000,1)+"分钟前";
			}
			else
				return hour + "小时前";
		}
		else if (iday==1){
			// The substring cuts "HH:mm" out of the "yyyy-MM-dd HH:mm:ss" text, e.g. "2012-05-25
			// 14:46:59" yields "14:46".
			return  "昨天"+time22.substring(time22.length()-8,time22.length()-3);
		}
		else if (iday==2){
			return  "前天"+time22.substring(time22.length()-8,time22.length()-3);
		}
		else if (iday>2 && iday<=10) {
			// Unlike friendly_time1, up to ten days back is shown as a day count, e.g. iday 5
			// gives "5天前".
			return iday + "天前";
		}
		else if(iday>10) {
			return mdhm.format(time2);
		}
		return "";
	}

	/**
	 * 6点前 凌晨, 12点前 上午, 13点前 中午, 19点前 下午, 24点前 晚上
	 * @param _data_seconds
	 * @return
	 */
	public static String friendly_timeA(String _data_seconds){
		// 输入的时间,需要是秒的单位   1337928419
		if(_data_seconds!=null && _data_seconds.length()  == 10 ){
			_data_seconds = _data_seconds+"000";
		}
		Date time2=null;
		time2 = new Date(Long.valueOf(_data_seconds));  //input 1337928419
		String time22=ymdhms.format(time2);
		if(time2==null)
			return "Unknown";

		Calendar cal = Calendar.getInstance();
		String period="";
		// The period label comes from the 24-hour value, while hm prints a 12-hour clock. So 00:30
		// reads as 凌晨 followed by "12:30", and 13:05 as 下午 followed by "01:05".
		int ihour= Integer.valueOf(h.format(time2));
		if(ihour<6){
			period="凌晨";
		}
		else if(ihour<12){
			period="上午";
		}
		else if(ihour<13){
			period="中午";
		}
		else if(ihour<19){
			period="下午";
		}
		else if(ihour<24){
			period="晚上";
		}
		Long day = (time2.getTime() + TimeZone.getDefault().getOffset(time2.getTime()))/86400000;	//把本地时间换算成天
		Long curday =  (cal.getTimeInMillis() + TimeZone.getDefault().getOffset(cal.getTimeInMillis()))/86400000;
		int iday = (int) (curday-day);						// 天的差值
       if(iday==0){
		   // Differences under 120000 ms, including times slightly in the future, show "刚刚";
		   // otherwise the period and 12-hour time are shown.
		   if(cal.getTimeInMillis() - time2.getTime()<120000){ //不到2分钟显示刚刚
			   return "刚刚";
		   }
		   else{
			   return period+ hm.format(time2);
		   }
	   }
		else if (iday==1){
			return  "昨天 "+period+ hm.format(time2);
		}
		else if (iday==2){
			return  "前天 "+period+ hm.format(time2);
		}
		else  if(y.format(time2).equals(y.format(cal.getTime()))){
			return  md.format(time2)+" "+period+ hm.format(time2);
		}
		else if(!y.format(time2).equals(y.format(cal.getTime()))){
			return   ymd2.format(time2)+" "+period+ hm.format(time2);
		}

		return "";
	}

	/**
	 * 获取系统本地时间当前的时间
	 * @return String
	 */
	public static String getCurrentDateString(String strFMT){

		Date date = new Date();
		SimpleDateFormat fmt = new SimpleDateFormat(strFMT);
		return fmt.format(date);
	}

	/**
	 * 将给定字符串时间 转成指定时间格式
	 * @param strDate
	 * @return Date, or null when strDate does not match strFMT
	 */
	public static Date getString2Date(String strDate, String strFMT){

		Date date = null;
		try {
			SimpleDateFormat fmt = new SimpleDateFormat(strFMT);
			// Any exception, including a pattern SimpleDateFormat rejects, is caught and null
			// returned. parse accepts a prefix match, so trailing text after a valid date is
			// ignored.
			date = fmt.parse(strDate);
		} catch (Exception e) {

			e.printStackTrace();
		}

		return date;
	}

	/**
	 * 将给定时间 转成指定格式的字符串
	 * @param date
	 * @return String
	 */
	public static String getDateString(Date date, String strFMT){

		SimpleDateFormat fmt = new SimpleDateFormat(strFMT);
		return fmt.format(date);
	}

	/**
	 * 将给定时间戳 转成指定格式时间
	 * @param time
	 * @return
     */
	public static String getDateString(String time, String strFMT){
		// Empty or null input returns "" before parsing; other non-numeric text makes parseLong
		// throw.
		if(TextUtils.isEmpty(time)){
			return "";
		}
		if(time!=null && time.length()  == 10 ){
			time = time+"000";
		}
		long t = Long.parseLong(time);
		SimpleDateFormat format = new SimpleDateFormat(strFMT);
		return format.format(new Date(t));
	}
	/**
	 * 获取当前时间戳
	 * @return
     */
	public static String getTime(){
		// Integer division drops the milliseconds, e.g. 1337928419123 becomes "1337928419".
		long datatime = System.currentTimeMillis() / 1000;
		return String.valueOf(datatime);
	}
}
