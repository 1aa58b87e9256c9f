/*
 * Holds one hour's calorie and step arrays for a calendar date; equality compares only the
 * formatted date and the hour, never the arrays.
 */
package com.drariro.air.ble;

public class Raw {
	public int year;
	public int month;
	public int day;
	public int hour;
	public int calories[] = null;
	public int step[] = null;

	public static void main(String[] args) {
	}

	@Override
	public boolean equals(Object obj) {
		boolean flag = false;
		if (obj instanceof Raw) {
			Raw raw = (Raw) obj;
			if (raw.getDate().endsWith(this.getDate())
					&& (raw.getHour() == this.getHour())) {
				flag = true;
			}
		}
		return flag;
	}

	public int[] getCalories() {
		return calories;
	}

	public String getDate() {
		// Zero-pads each part to a fixed width, so month 3 becomes 03 and year 5 becomes 0005.
		return String.format("%1$04d-%2$02d-%3$02d", year, month, day);
	}

	public int getHour() {
		return hour;
	}

	public int[] getStep() {
		return step;
	}
}
