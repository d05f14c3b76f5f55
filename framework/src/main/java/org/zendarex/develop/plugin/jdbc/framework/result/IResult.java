/*
 * Implementations carry either data or an exception, and isNull and isException let callers tell
 * them apart before reading.
 */
package org.zendarex.develop.plugin.jdbc.framework.result;

import java.io.Serializable;

/**
 * Outcome of one action: the data it produced, or the exception that stopped it, plus an optional
 * message (warnings, server output).
 */
public interface IResult extends Serializable {

	public Object getData();

	/** True when no data was set. */
	public boolean isNull();

	public boolean isException();

	public Exception getException();

	public String getMessage();

	public boolean isContainsMessage();
}
