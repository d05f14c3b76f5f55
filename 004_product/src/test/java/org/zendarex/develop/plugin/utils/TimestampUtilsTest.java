/*
 * Checks which text forms TimestampUtils.getTimestamp turns into a Timestamp, and which it rejects
 * with null.
 */
package org.zendarex.develop.plugin.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Timestamp;

import org.junit.jupiter.api.Test;

/**
 * The -timestamp value of the explain command line (ProcessingRunParameters).
 */
class TimestampUtilsTest {

	@Test
	void readsJdbcAndDb2Forms() {
		// The DB2 form joins date and time with '-' and separates the time parts with '.'.
		// Fractions down to microseconds are kept.
		assertEquals(Timestamp.valueOf("2023-04-05 12:34:56.123456"), TimestampUtils.getTimestamp("2023-04-05-12.34.56.123456"));
		assertEquals(Timestamp.valueOf("2023-04-05 12:34:56"), TimestampUtils.getTimestamp("2023-04-05-12.34.56"));
		assertEquals(Timestamp.valueOf("2023-04-05 01:02:03.5"), TimestampUtils.getTimestamp(" 2023-04-05 01:02:03.5 "));
		// A bare yyyyMMdd date gives midnight, and surrounding spaces are trimmed.
		assertEquals(Timestamp.valueOf("2023-04-05 00:00:00"), TimestampUtils.getTimestamp("20230405"));
	}

	@Test
	void refusesOtherText() {
		// Month 13 is rejected rather than rolled over into the next year.
		assertNull(TimestampUtils.getTimestamp("2023-13-45"));
		assertNull(TimestampUtils.getTimestamp("yesterday"));
		assertNull(TimestampUtils.getTimestamp(null));
	}
}
