/*
 * Stand-in for com.pretty_tools.dde.client.DDEClientConversation of the Windows DDE client library
 * (JavaDDE). Windows DDE does not exist here, so no server (no Excel) ever answers: connect fails
 * with DDEException as a real conversation does when the service is not running, and every
 * transaction on an unconnected conversation fails the same way. Callers then take their existing
 * error path (start Excel, retry, report the failure or write a file instead).
 */
package com.pretty_tools.dde.client;

import com.pretty_tools.dde.ClipboardFormat;
import com.pretty_tools.dde.DDEException;

public class DDEClientConversation {

	private int timeout = 10000;
	private ClipboardFormat textFormat = ClipboardFormat.CF_TEXT;

	/** Milliseconds a transaction may take; kept for the conversation that never opens here. */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	/** Format of the text items; kept for the conversation that never opens here. */
	public void setTextFormat(ClipboardFormat textFormat) {
		this.textFormat = textFormat;
	}

	/** No DDE server runs on this platform, so the conversation is never established. */
	public void connect(String service, String topic) throws DDEException {
		throw new DDEException("DDE conversation with service '" + service + "'"
				+ (topic == null ? "" : " topic '" + topic + "'") + " failed: no DDE server is running");
	}

	public void disconnect() throws DDEException {
		throw notConnected();
	}

	public void execute(String command) throws DDEException {
		throw notConnected();
	}

	public void poke(String item, String data) throws DDEException {
		throw notConnected();
	}

	private DDEException notConnected() {
		return new DDEException("Conversation is not connected");
	}
}
