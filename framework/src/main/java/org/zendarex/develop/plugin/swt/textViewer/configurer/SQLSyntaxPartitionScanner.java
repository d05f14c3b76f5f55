/*
 * Splits SQL text into comment and literal partitions for a partitioner; SQLSyntaxConfiguration
 * colours each partition by the type names given here.
 */
package org.zendarex.develop.plugin.swt.textViewer.configurer;

import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.RuleBasedPartitionScanner;
import org.eclipse.jface.text.rules.Token;

/**
 * Partitions SQL text into comments (-- and /* *&#47;), partition type "__sql_comment", and
 * quoted literals ('...'), type "__sql_content"; the rest is the default partition. A
 * FastPartitioner given these two types feeds SQLSyntaxConfiguration.
 */
public class SQLSyntaxPartitionScanner extends RuleBasedPartitionScanner {

	static final String SQL_COMMENT = "__sql_comment";
	static final String SQL_CONTENT = "__sql_content";

	public SQLSyntaxPartitionScanner() {
		IToken comment = new Token(SQL_COMMENT);
		IToken content = new Token(SQL_CONTENT);
		// Escape character 0 means there is none, and breaksOnEOF lets an unclosed comment or
		// literal run to the end of the text. In 'it''s', the second quote ends the literal and
		// the third starts a new one.
		setPredicateRules(new IPredicateRule[] {
				new EndOfLineRule("--", comment),
				new MultiLineRule("/*", "*/", comment, (char) 0, true),
				new MultiLineRule("'", "'", content, (char) 0, true) });
	}
}
