package com.dalrilio.atina.jdeconnectorservice.bfservice;

import com.dalrilio.atina.jdeconnector.internal.CurrentUserSessionListener;
import com.dalrilio.atina.jdeconnectorservice.JDEConnectorService;
import com.jdedwards.system.connector.dynamic.UserSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client of one JDE login: follows whether its user session is still connected.
 */
public class JDESingleBFClient {

	private static final Logger logger = LoggerFactory.getLogger(JDEConnectorService.class);

	private final UserSession userSession;
	private boolean jdeConnected;

	public JDESingleBFClient(UserSession userSession) {
		this.userSession = userSession;
		this.jdeConnected = userSession.isActive();
		userSession.addUserSessionListener(new CurrentUserSessionListener(this));
	}

	/**
	 * Reads whether the session is still active and keeps that as the connection state.
	 */
	public boolean isJDEConnected() {
		boolean connected = userSession.isActive();
		if (jdeConnected && !connected) {
			logger.info("JDE session {} is no longer connected", userSession.getSessionID());
		}
		jdeConnected = connected;
		return jdeConnected;
	}
}
