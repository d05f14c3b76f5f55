/*
 * Checks DateUtils on fixed dates in 2024, a leap year, so a 29 February enters the results; text
 * that is no valid date must raise IllegalArgumentException.
 */
package org.zendarex.develop.framework.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/**
 * The day arithmetic the licence expiry rests on: days from one date to another, and the expiry
 * date a number of days ahead.
 */
class DateUtilsTest {

	@Test
	void daysFromOneDateToAnother() {
		// remaining days: today -> expiry; expired when expiry -> today is positive
		assertEquals(5, DateUtils.getDiffDateToDate("2024-02-26", "2024-03-02", "yyyy-MM-dd"));
		// Swapping the arguments flips the sign. From 26 February to 2 March counts the 27th,
		// 28th, 29th, 1st and 2nd, five days, and the whole of 2024 counts 366.
		assertEquals(-5, DateUtils.getDiffDateToDate("2024-03-02", "2024-02-26", "yyyy-MM-dd"));
		assertEquals(0, DateUtils.getDiffDateToDate("2024-03-31", "2024-03-31", "yyyy-MM-dd"));
		assertEquals(366, DateUtils.getDiffDateToDate("2024-01-01", "2025-01-01", "yyyy-MM-dd"));
	}

	@Test
	void expiryDateDaysAhead() {
		// Fifteen days after 15 February: 14 days reach the 29th, and the 15th is 1 March;
		// negative days go back, so 30 days before 30 March is 29 February.
		assertEquals("2024-03-01", DateUtils.getDateAddDay("2024-02-15", 15));
		assertEquals("2025-01-13", DateUtils.getDateAddDay("2024-12-30", 14));
		assertEquals("2024-02-29", DateUtils.getDateAddDay("2024-03-30", -30));
	}

	@Test
	void textThatIsNoDateIsRefused() {
		// Parsing is strict: a day past the month's end and trailing text after the pattern are
		// both refused, not rolled over or ignored.
		assertThrows(IllegalArgumentException.class, () -> DateUtils.getDiffDateToDate("2024-02-30", "2024-03-01", "yyyy-MM-dd"));
		assertThrows(IllegalArgumentException.class, () -> DateUtils.getDiffDateToDate("2024-03-01x", "2024-03-01", "yyyy-MM-dd"));
		assertThrows(IllegalArgumentException.class, () -> DateUtils.getDateAddDay("", 30));
	}
}
