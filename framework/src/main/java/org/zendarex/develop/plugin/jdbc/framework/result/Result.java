/*
 * Holds one outcome of database work in three independent fields: a data object, an exception and
 * a message. Each stays null until it is set, and the is methods only test the fields, so one
 * result can carry data and an exception at the same time.
 */
package org.zendarex.develop.plugin.jdbc.framework.result;

/**
 * Plain result holder: data, exception and message.
 */
public class Result implements IResult {

	private static final long serialVersionUID = 1L;

	protected Object data = null;
	protected Exception exception = null;
	protected String message = null;

	public Result() {
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public boolean isNull() {
		return data == null;
	}

	public boolean isException() {
		return exception != null;
	}

	public Exception getException() {
		return exception;
	}

	public void setException(Exception exception) {
		this.exception = exception;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public boolean isContainsMessage() {
		// An empty message counts as no message, so "" gives false just as null does.
		return message != null && message.length() > 0;
	}
}
