/* Stand-in for the JD Edwards class of this name (the server's client libraries are not available here). */
package com.jdedwards.system.connector.dynamic;

public class UserSessionEvent {

	public static final int LOGOFF = 1;

	private final int eventType;

	public UserSessionEvent(int eventType) {
		this.eventType = eventType;
	}

	public int getEventType() {
		return eventType;
	}
}
