/*
 * Checks that logging off a session reaches its JDESingleBFClient through the listener the client
 * registers, and that the client then rereads the session state.
 */
package com.dalrilio.atina.jdeconnector.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dalrilio.atina.jdeconnectorservice.bfservice.JDESingleBFClient;
import com.jdedwards.system.connector.dynamic.UserSession;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class CurrentUserSessionListenerTest {

	@Test
	void logoffReachesTheClientThroughTheListener() {
		UserSession session = new UserSession(3);
		List<Boolean> states = new ArrayList<>();
		new JDESingleBFClient(session) {
			@Override
			public boolean isJDEConnected() {
				boolean connected = super.isJDEConnected();
				states.add(connected);
				return connected;
			}
		};

		// Only this call should record a state, because the constructor reads isActive directly
		// instead of calling isJDEConnected.
		session.logoff();

		assertEquals(List.of(false), states);
	}
}
