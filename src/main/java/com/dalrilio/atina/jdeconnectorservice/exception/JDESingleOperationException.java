/*
 * Connector exception whose only constructor takes both a message and a cause.
 */
package com.dalrilio.atina.jdeconnectorservice.exception;

public class JDESingleOperationException extends JDESingleConnectorException {

	public JDESingleOperationException(String message, Throwable cause) {
		super(message, cause);
	}
}
