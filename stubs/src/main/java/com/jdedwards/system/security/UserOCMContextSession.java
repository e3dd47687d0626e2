/* Stand-in for the JD Edwards class of this name (the server's client libraries are not available here). */
package com.jdedwards.system.security;

import com.jdedwards.system.connector.dynamic.UserSession;

public class UserOCMContextSession {

	public UserOCMContextSession(UserSession userSession) {
	}
}
