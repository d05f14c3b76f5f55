/*
 * Feeds scripts to SQLReconstruct with ";" as the delimiter and checks each statement it produces:
 * text, offsets, type and first/last flags. It also checks the parameter markers found in each
 * statement and that routine bodies keep their inner delimiters. setMeaningfulSqlList replaces the
 * statement list, so later getSql calls see only the chosen statement.
 */
package org.zendarex.develop.plugin.utils.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The splitting and marker rules the SQL workspace runs statements by (run all, run the
 * statement at the caret, bind parameters).
 */
class SQLReconstructTest {

	@Test
	void delimitersInQuotesAndCommentsDoNotSplit() {
		// Semicolons appear inside a string literal, a quoted identifier, a line comment and a
		// block comment. Only the ones after "from t" and "= 1" split. The trailing "-- end;"
		// yields no statement.
		String text = "select 'a;b' as \"x;y\" from t; -- note;\n/* ; */\n\n update t set a = 1;\n-- end;\n";
		SQLReconstruct recon = new SQLReconstruct(text, ";");

		assertEquals(2, recon.getSqlSize());
		SQLString first = recon.getSql(0);
		assertEquals("select 'a;b' as \"x;y\" from t", first.getSql());
		assertEquals(0, first.getFromIndex());
		// Offsets index the whole script, and the statement text leaves out its delimiter. The
		// first statement starts at 0, so its end offset equals its length.
		assertEquals(first.getSql().length(), first.getToIndex());
		assertEquals(SQLString.TYPE_SELECT, first.getSqlType());
		SQLString second = recon.getSql(1);
		assertEquals("update t set a = 1", second.getSql());
		assertEquals(second.getSql(), text.substring(second.getFromIndex(), second.getToIndex()));
		assertEquals(SQLString.TYPE_UPDATE, second.getSqlType());
		assertTrue(first.isFirstSql() && second.isLastSql());
		// An index past the last statement gives null, not an exception.
		assertEquals(null, recon.getSql(2));

		// the caret at the start of a blank line between two statements takes the next one
		recon.setMeaningfulSqlList(text.indexOf("\n\n") + 1, text.indexOf("\n\n") + 1);
		// After narrowing, index 0 is the chosen statement and it is both first and last.
		assertEquals(1, recon.getSqlSize());
		assertEquals("update t set a = 1", recon.getSql(0).getSql());
		assertTrue(recon.getSql(0).isFirstSql() && recon.getSql(0).isLastSql());
	}

	@Test
	void markersAreFoundOutsideQuotesCommentsAndCasts() {
		// Three markers count: "?" and two separate ":name" occurrences. The "?" and ":" inside
		// the quoted 'x?:y' do not count, nor does the "::int" cast or anything after "--". The
		// insert has no marker.
		String text = "insert into log values (1);\nselect * from t where a = ? and b = :name and c = 'x?:y'"
				+ " and d::int = 2 and e = :name -- :nope ?\n";
		SQLReconstruct recon = new SQLReconstruct(text, ";");
		SQLString sql = recon.getSql(1);
		List<ParamMarkInfo> marks = sql.getParamMarkInfoList();

		assertTrue(sql.isParamSqlFlag());
		assertFalse(recon.getSql(0).isParamSqlFlag());
		assertEquals(3, marks.size());
		assertEquals("?", marks.get(0).getParamMarkString());
		assertEquals(":name", marks.get(1).getParamMarkString());
		assertEquals(":name", marks.get(2).getParamMarkString());
		for (ParamMarkInfo mark : marks) {
			assertEquals(text.indexOf("select"), mark.getSQLStartPosition());
			// Each position points at the marker in the whole script. SQL start is the select's
			// offset, 28, just past the 27-character insert and its newline.
			assertTrue(text.startsWith(mark.getParamMarkString(), mark.getPosition()));
		}
		// the runner puts "?" in place of each marker, from the last one back
		StringBuilder sb = new StringBuilder(sql.getSql());
		for (int i = marks.size() - 1; i >= 0; i--) {
			// Subtracting the statement start turns a script offset into an offset within
			// getSql(). Replacing from the last marker back keeps earlier offsets valid even when
			// ":name" (5 chars) shrinks to "?".
			int start = marks.get(i).getPosition() - marks.get(i).getSQLStartPosition();
			sb.replace(start, start + marks.get(i).getParamMarkString().length(), "?");
		}
		assertEquals("select * from t where a = ? and b = ? and c = 'x?:y' and d::int = 2 and e = ? -- :nope ?",
				sb.toString());
	}

	@Test
	void routineKeepsItsInnerDelimitersAndItsLastOne() {
		// The leading "BEGIN;" is a statement of its own. The procedure keeps the semicolons after
		// "v NUMBER", "END IF" and "END CASE" inside it, and ends with "END p;" including that
		// delimiter. The "/" line forms no statement.
		String text = "BEGIN;\nCREATE OR REPLACE PROCEDURE p (a IN NUMBER) IS\n  v NUMBER;\nBEGIN\n"
				+ "  IF a > 0 THEN v := :x; END IF;\n  CASE WHEN a = 1 THEN NULL; END CASE;\nEND p;\n/\n"
				+ "select 1 from dual;";
		SQLReconstruct recon = new SQLReconstruct(text, ";");

		assertEquals(3, recon.getSqlSize());
		assertEquals("BEGIN", recon.getSql(0).getSql());
		SQLString routine = recon.getSql(1);
		assertTrue(routine.getSql().startsWith("CREATE OR REPLACE PROCEDURE"));
		assertTrue(routine.getSql().endsWith("END p;"));
		assertEquals(SQLString.TYPE_ROUTINE, routine.getSqlType());
		assertEquals(SQLString.SUBTYPE_PROCEDURE, routine.getSqlSubType());
		// The ":x" inside the body does not make the routine a parameter statement.
		assertFalse(routine.isParamSqlFlag());
		assertEquals("select 1 from dual", recon.getSql(2).getSql());
	}

	@Test
	void endCaseDoesNotKeepTheRoutineOpen() {
		// "END CASE;" must not count as the routine's END, or the routine would close early. The
		// final "END;" closes it, and the select that follows is separate.
		String text = "CREATE PROCEDURE p (a INT)\nBEGIN\n  CASE a WHEN 1 THEN SELECT 1; END CASE;\nEND;\n"
				+ "select 2 from t;";
		SQLReconstruct recon = new SQLReconstruct(text, ";");

		assertEquals(2, recon.getSqlSize());
		assertTrue(recon.getSql(0).getSql().endsWith("END CASE;\nEND;"));
		assertEquals("select 2 from t", recon.getSql(1).getSql());
	}
}
