/*
 * A single callback that receives the produced object together with the action that produced it.
 */
package org.zendarex.develop.plugin.jdbc.framework.sql;

/**
 * Receives what an ISqlAction produced: usually an IResult, or the exception that stopped it.
 */
public interface ISqlActionTarget {

	public void receive(ISqlAction action, Object object);
}
