/*
 * Gives a date's 0-based position in its Monday-first week or in its month, using the default
 * Calendar. For example, Monday gives (2 + 5) % 7 = 0 and Sunday gives (1 + 5) % 7 = 6.
 */
package com.ralretec.health.util;

import java.util.Calendar;
import java.util.Date;

/**
 * 日期在周、月中的序号
 */
public class WeekTool {

	/**
	 * 获得日期在其所在星期中的序号，星期一为0，星期日为6。
	 * 日期减去该序号即为本周第一天（星期一）。
	 */
	public static int getWeekOfIndex(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// DAY_OF_WEEK: 星期日为1，星期一为2 ... 星期六为7
		return (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
	}

	/**
	 * 获得日期在其所在月中的序号，1号为0。
	 */
	public static int getDayOfIndex(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Day 1 gives 0 and day 31 gives 30.
		return calendar.get(Calendar.DAY_OF_MONTH) - 1;
	}
}
