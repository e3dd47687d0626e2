/*
 * Base checked exception of the connector, carrying a message and optionally a cause.
 */
package com.dalrilio.atina.jdeconnectorservice.exception;

public class JDESingleException extends Exception {

	public JDESingleException(String message) {
		super(message);
	}

	public JDESingleException(String message, Throwable cause) {
		super(message, cause);
	}
}
