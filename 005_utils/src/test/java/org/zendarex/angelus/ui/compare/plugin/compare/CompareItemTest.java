/*
 * Runs the compare engine on CompareItems with non-ASCII text. Different texts must give a CHANGE
 * node and equal texts no node. Decoding an item's stream with the charset it names must give back
 * the original text.
 */
package org.zendarex.angelus.ui.compare.plugin.compare;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.charset.Charset;

import org.eclipse.compare.structuremergeviewer.DiffNode;
import org.eclipse.compare.structuremergeviewer.Differencer;
import org.junit.jupiter.api.Test;

/**
 * Tab compare: the two tab texts CompareUtils hands to the compare dialog as CompareItems.
 * The compare engine finds a change between different texts and none between equal ones, and the
 * text viewer reads each side back unchanged in the charset the item names.
 */
class CompareItemTest {

	@Test
	void engineSeesChangedAndEqualTabTexts() throws Exception {
		CompareItem left = new CompareItem("", "select name\n  from emp\n where dept = '영업'\n");
		CompareItem right = new CompareItem("", "select name\n  from emp\n where dept = '개발'\n");
		// This is a two-way compare with no ancestor. findDifferences returns a DiffNode of kind
		// CHANGE for different texts and null for equal ones.
		Object diff = new Differencer().findDifferences(false, null, null, null, left, right);
		assertEquals(Differencer.CHANGE, ((DiffNode) diff).getKind());
		assertNull(new Differencer().findDifferences(false, null, null, null, left,
				new CompareItem("", "select name\n  from emp\n where dept = '영업'\n")));

		// Decoding with the item's own charset must reproduce the Hangul text unchanged.
		String read = new String(right.getContents().readAllBytes(), Charset.forName(right.getCharset()));
		assertEquals("select name\n  from emp\n where dept = '개발'\n", read);
	}
}
