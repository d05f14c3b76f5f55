/*
 * Tells a SourceViewer how to colour SQL. getConfiguredContentTypes lists the default partition
 * type first, then the types given to the constructor. getPresentationReconciler builds one
 * scanner per listed type: a single-colour scanner for the comment and literal types, and the
 * keyword and number scanner for every other listed type. Scanners take the font when the
 * reconciler is built, so setFont must come before the configuration is applied.
 */
package org.zendarex.develop.plugin.swt.textViewer.configurer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IWordDetector;
import org.eclipse.jface.text.rules.NumberRule;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WordRule;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;

/**
 * Colours SQL: keywords and numbers in the default partition, comments and quoted literals in
 * the partitions SQLSyntaxPartitionScanner makes. Configured content types are the default one
 * plus the given ones (by default "__sql_comment" and "__sql_content"); text in a partition type
 * that is not configured is coloured as default text.
 */
public class SQLSyntaxConfiguration extends SourceViewerConfiguration {

	/**
	 * Static, so every configuration and viewer uses these same Color objects.
	 */
	private static final Color KEYWORD_COLOR = new Color(127, 0, 85);
	private static final Color COMMENT_COLOR = new Color(63, 127, 95);
	private static final Color LITERAL_COLOR = new Color(42, 0, 255);
	private static final Color NUMBER_COLOR = new Color(128, 64, 0);

	/**
	 * Matched regardless of case, because the WordRule below is built with ignoreCase set.
	 */
	private static final String[] KEYWORDS = { "ADD", "ALL", "ALTER", "AND", "ANY", "AS", "ASC", "BEGIN",
			"BETWEEN", "BODY", "BY", "CALL", "CASCADE", "CASE", "CAST", "CHECK", "COLUMN", "COMMENT", "COMMIT",
			"CONNECT", "CONSTRAINT", "CREATE", "CROSS", "CURRENT", "CURSOR", "DATABASE", "DECLARE", "DEFAULT",
			"DELETE", "DESC", "DISTINCT", "DROP", "EACH", "ELSE", "ELSIF", "END", "ESCAPE", "EXCEPT", "EXCEPTION",
			"EXEC", "EXECUTE", "EXISTS", "EXPLAIN", "FETCH", "FIRST", "FOR", "FOREIGN", "FROM", "FULL",
			"FUNCTION", "GRANT", "GROUP", "HAVING", "IF", "IN", "INDEX", "INNER", "INSERT", "INTERSECT", "INTO",
			"IS", "JOIN", "KEY", "LEFT", "LIKE", "LIMIT", "LOOP", "MERGE", "MINUS", "NATURAL", "NOT", "NULL",
			"OF", "OFFSET", "ON", "ONLY", "OR", "ORDER", "OUTER", "OVER", "PACKAGE", "PARTITION", "PRIMARY",
			"PROCEDURE", "REFERENCES", "RENAME", "REPLACE", "RETURN", "RETURNS", "REVOKE", "RIGHT", "ROLLBACK",
			"ROW", "ROWS", "SCHEMA", "SELECT", "SEQUENCE", "SET", "START", "TABLE", "TABLESPACE", "THEN", "TO",
			"TRIGGER", "TRUNCATE", "UNION", "UNIQUE", "UPDATE", "USING", "VALUES", "VIEW", "WHEN", "WHERE",
			"WHILE", "WITH" };

	/**
	 * Holds the default partition type first, then the given types in order; the list does not
	 * change after construction.
	 */
	private final List<String> contentTypes = new ArrayList<String>();
	private Font font = null;

	public SQLSyntaxConfiguration() {
		this(new String[] { SQLSyntaxPartitionScanner.SQL_COMMENT, SQLSyntaxPartitionScanner.SQL_CONTENT });
	}

	public SQLSyntaxConfiguration(String[] contentTypes) {
		this.contentTypes.add(IDocument.DEFAULT_CONTENT_TYPE);
		// A null array configures the default type alone.
		if (contentTypes != null)
			this.contentTypes.addAll(Arrays.asList(contentTypes));
	}

	/** The font of the coloured text; without one the text widget's font is used. */
	public void setFont(Font font) {
		// A null font leaves each TextAttribute without a font, so the text keeps its widget's
		// font.
		this.font = font;
	}

	@Override
	public String[] getConfiguredContentTypes(ISourceViewer sourceViewer) {
		return contentTypes.toArray(new String[contentTypes.size()]);
	}

	@Override
	public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {
		PresentationReconciler reconciler = new PresentationReconciler();
		reconciler.setDocumentPartitioning(getConfiguredDocumentPartitioning(sourceViewer));
		for (String type : contentTypes) {
			RuleBasedScanner scanner;
			// Every listed type other than the comment and literal types gets the keyword scanner,
			// including extra types passed to the constructor.
			if (SQLSyntaxPartitionScanner.SQL_COMMENT.equals(type)) {
				scanner = singleColourScanner(COMMENT_COLOR);
			} else if (SQLSyntaxPartitionScanner.SQL_CONTENT.equals(type)) {
				scanner = singleColourScanner(LITERAL_COLOR);
			} else {
				scanner = sqlScanner();
			}
			DefaultDamagerRepairer dr = new DefaultDamagerRepairer(scanner);
			reconciler.setDamager(dr, type);
			reconciler.setRepairer(dr, type);
		}
		return reconciler;
	}

	private RuleBasedScanner singleColourScanner(Color color) {
		RuleBasedScanner scanner = new RuleBasedScanner();
		// This scanner has no rules, so every character of the partition gets the default token
		// and the whole comment or literal is one colour.
		scanner.setDefaultReturnToken(new Token(new TextAttribute(color, null, SWT.NORMAL, font)));
		return scanner;
	}

	/** Keywords and numbers; other words stay in the text's own colour. */
	private RuleBasedScanner sqlScanner() {
		RuleBasedScanner scanner = new RuleBasedScanner();
		Token keyword = new Token(new TextAttribute(KEYWORD_COLOR, null, SWT.BOLD, font));
		Token other = new Token(new TextAttribute(null, null, SWT.NORMAL, font));
		// A word starts with a letter or underscore and may continue with letters, digits, _, $
		// and #. So order_id and ORDER1 are whole words, match no keyword and keep the text's
		// colour.
		WordRule words = new WordRule(new IWordDetector() {
			public boolean isWordStart(char c) {
				return Character.isLetter(c) || c == '_';
			}

			public boolean isWordPart(char c) {
				return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#';
			}
		}, other, true);
		for (String word : KEYWORDS)
			words.addWord(word, keyword);
		// Words are tried before numbers. A word cannot start with a digit, so 42 reaches the
		// NumberRule, while the 1 in t1 stays part of the word.
		scanner.setRules(new IRule[] { words,
				new NumberRule(new Token(new TextAttribute(NUMBER_COLOR, null, SWT.NORMAL, font))) });
		// Anything neither rule takes, such as operators and spaces, gets the plain token.
		scanner.setDefaultReturnToken(other);
		return scanner;
	}
}
