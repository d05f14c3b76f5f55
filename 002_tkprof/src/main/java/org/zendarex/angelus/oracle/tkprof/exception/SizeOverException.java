/*
 * Checked exception that carries only a message, with no cause attached.
 */
package org.zendarex.angelus.oracle.tkprof.exception;

public class SizeOverException extends Exception {
    public SizeOverException(final String message) {
        super(message);
    }
}
