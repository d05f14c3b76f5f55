/*
 * Keeps the formatter settings in one lazily created shared object that the preference page, the
 * settings file and imports all read and write.
 */
package org.zendarex.sql.parser.sql.formatter;

import java.io.Serializable;

/**
 * Settings of the SQL formatter: the number of spaces per indent level and whether a comma ends
 * a list line (true) or starts the next one (false). One shared instance; option export and
 * import pass it around serialized.
 */
public class SQLFormatOption implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final int DEFAULT_SPACES = 4;
	public static final boolean DEFAULT_AFTER_COMMA = true;

	private static SQLFormatOption instance;

	private int spaces = DEFAULT_SPACES;
	private boolean afterComma = DEFAULT_AFTER_COMMA;

	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized SQLFormatOption getInstance() {
		if (instance == null) {
			instance = new SQLFormatOption();
		}
		return instance;
	}

	public int getSpaces() {
		return spaces;
	}

	/** Spaces per indent level, kept between 0 and 16. */
	public void setSpaces(int spaces) {
		// Out-of-range values are clamped, not rejected: 20 becomes 16 and -3 becomes 0; 16
		// matches the preference spinner's maximum.
		this.spaces = Math.max(0, Math.min(16, spaces));
	}

	public boolean isAfterComma() {
		return afterComma;
	}

	public void setAfterComma(boolean afterComma) {
		this.afterComma = afterComma;
	}
}
