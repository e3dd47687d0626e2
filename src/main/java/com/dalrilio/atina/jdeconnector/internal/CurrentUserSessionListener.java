/*
 * Listens for JDE user session events on behalf of one JDESingleBFClient, passed in at
 * construction. Each event is logged with its type and then triggers a connection check on that
 * client.
 */
package com.dalrilio.atina.jdeconnector.internal;

import com.dalrilio.atina.jdeconnectorservice.JDEConnectorService;
import com.dalrilio.atina.jdeconnectorservice.bfservice.JDESingleBFClient;
import com.jdedwards.system.connector.dynamic.UserSessionEvent;
import com.jdedwards.system.connector.dynamic.UserSessionListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * UserSessionListener that refreshes the JDE connection state of the
 * given client on every user session event.
 */
public class CurrentUserSessionListener implements UserSessionListener {
	
	/**
	 * Logs under the JDEConnectorService category rather than this class, so these messages appear
	 * with the service's other output.
	 */
	private static final Logger logger = LoggerFactory.getLogger(JDEConnectorService.class);

	private JDESingleBFClient client;
	public CurrentUserSessionListener(JDESingleBFClient client) {
		this.client=client;
	}
	
	@Override
	public void onUserSessionEvent(UserSessionEvent event) {
		logger.info("CurrentUserSessionListener Event Type {}", event.getEventType());
		
		// The boolean result is discarded, so this call matters only for what isJDEConnected does
		// inside the client.
		client.isJDEConnected();
	}

}
