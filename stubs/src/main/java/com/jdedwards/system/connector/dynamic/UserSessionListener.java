/* Stand-in for the JD Edwards interface of this name (the server's client libraries are not available here). */
package com.jdedwards.system.connector.dynamic;

public interface UserSessionListener {

	void onUserSessionEvent(UserSessionEvent event);
}
