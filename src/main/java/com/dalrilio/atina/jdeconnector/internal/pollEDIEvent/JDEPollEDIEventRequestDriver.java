/*
 * Logs a poll operation name and its input entries at debug level, then returns a new empty map;
 * the session, transaction ID and folder arguments are not read.
 */
package com.dalrilio.atina.jdeconnector.internal.pollEDIEvent;

import com.dalrilio.atina.jdeconnectorservice.JDEConnectorService;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JDEPollEDIEventRequestDriver {

	private static final Logger logger = LoggerFactory.getLogger(JDEConnectorService.class);

	/**
	 * Synchronized on the instance, so concurrent calls on one driver run one at a time.
	 */
	public synchronized HashMap<String, Object> getEventUnprocessed(int session, String pollOperation, Map<String, Object> inputObject, Integer transactionID, File tmpFolderCache){

		logger.debug("getEventUnprocessed() Operation: " + pollOperation);
		// inputObject must be non-null, because toString is called here before logParameters gets
		// to its own null check.
		logger.debug("                      Input: " + inputObject.toString());
		logParameters(inputObject);

		HashMap<String, Object> outputParameters = new HashMap<String, Object>();

		return outputParameters;
	}

	/**
	 * Returns early on a null or empty map; otherwise writes one debug line per entry, printing a
	 * null value as an empty string.
	 */
	private void logParameters(Map<String, Object> parameters) {

		if ( parameters == null || parameters.isEmpty() ) {
			return;
		}

		parameters.forEach((key, value) -> 
		{
			logger.debug(String.format("ATINA - JDEPollEventRequestDriver:  - Parameter  entityData Key/Value:%s [%s]", 
					key, (value!=null?value:"")));
		});
	}
}
