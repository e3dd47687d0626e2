/* Stand-in for the JD Edwards class of this name (the server's client libraries are not available here). */
package com.jdedwards.system.connector.dynamic;

import java.util.ArrayList;
import java.util.List;

public class UserSession {

	private final int sessionID;
	private final List<UserSessionListener> listeners = new ArrayList<>();
	private boolean active = true;

	public UserSession(int sessionID) {
		this.sessionID = sessionID;
	}

	public int getSessionID() {
		return sessionID;
	}

	public void addUserSessionListener(UserSessionListener listener) {
		listeners.add(listener);
	}

	public boolean isActive() {
		return active;
	}

	/** Ends the session and tells every registered listener. */
	public void logoff() {
		active = false;
		UserSessionEvent event = new UserSessionEvent(UserSessionEvent.LOGOFF);
		for (UserSessionListener listener : listeners) {
			listener.onUserSessionEvent(event);
		}
	}
}
