/*
 * Tests WeekTool's Monday-based weekday index and zero-based day of month, and CheckIdCardUtils
 * reading gender and completed age from 18- and 15-digit ID numbers; birth years are built from
 * the current year so the expected ages stay fixed.
 */
package com.ralretec.health.util;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;

public class RulesTest {
	@Test
	public void weekIndexFromMondayAndDayIndexInMonth() throws Exception {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar day = Calendar.getInstance();
		day.setTime(sdf.parse("2024-05-06")); // a Monday
		// Walks from Monday to Sunday, so the index runs from 0 to 6, and Sunday gives 6 rather
		// than 0.
		for (int i = 0; i < 7; i++, day.add(Calendar.DATE, 1))
			assertEquals(i, WeekTool.getWeekOfIndex(day.getTime()));
		// The day of the month minus one: 1 May gives 0 and 29 February gives 28.
		assertEquals(0, WeekTool.getDayOfIndex(sdf.parse("2024-05-01")));
		assertEquals(28, WeekTool.getDayOfIndex(sdf.parse("2024-02-29")));
	}

	@Test
	public void idCardGivesGenderAndAge() {
		Calendar now = Calendar.getInstance();
		String born = String.valueOf(now.get(Calendar.YEAR) - 30);
		String today = new SimpleDateFormat("MMdd").format(now.getTime());
		// The 17th character (3 here) is odd and means male; the 4 on the next line is even and
		// means female.
		assertEquals("M", CheckIdCardUtils.getGenderByIdCard("110101" + born + "0101" + "013X"));
		assertEquals("F", CheckIdCardUtils.getGenderByIdCard("110101" + born + "0101" + "0140"));
		assertEquals(30, CheckIdCardUtils.getAgeByIdCard("110101" + born + "0101" + "0131"));
		assertEquals(30, CheckIdCardUtils.getAgeByIdCard("110101" + born + today + "0131")); // birthday today
		// A 31 December birthday has not yet come this year, so the age is one less unless today
		// is that day.
		assertEquals("1231".equals(today) ? 30 : 29, CheckIdCardUtils.getAgeByIdCard("110101" + born + "1231" + "0131"));
		// 15 digits: yyMMdd of the 1900s, gender last
		assertEquals(now.get(Calendar.YEAR) - 1994, CheckIdCardUtils.getAgeByIdCard("110101940101017"));
		assertEquals("M", CheckIdCardUtils.getGenderByIdCard("110101940101017"));
		assertEquals("F", CheckIdCardUtils.getGenderByIdCard("110101940101012"));
	}
}
