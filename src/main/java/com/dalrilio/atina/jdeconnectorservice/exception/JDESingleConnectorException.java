/*
 * Checked connector exception built from a message, or from a message with its underlying cause.
 */
package com.dalrilio.atina.jdeconnectorservice.exception;

public class JDESingleConnectorException extends JDESingleException {

	public JDESingleConnectorException(String message) {
		super(message);
	}

	public JDESingleConnectorException(String message, Throwable cause) {
		super(message, cause);
	}
}
