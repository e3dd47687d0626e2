/*
 * Opens JDE resources for one user session and runs the "Capture Event Transactions" poll through
 * PollEvent. The constructor calls init once; init finds the batch-application server host and
 * port and opens a context, connection and DB service. Each later call reuses these in a new
 * PollEvent. getTransactionMetadata returns the event metadata, and getEventUnprocessed copies the
 * poll results into the caller's map. getF47002Record and getTransactionHeader return an empty
 * string and null without reading their arguments.
 */
package com.dalrilio.atina.jdeconnector.internal.pollMBFEvent;

import com.dalrilio.atina.jdeconnector.internal.model.JDETableColumn;
import com.dalrilio.atina.jdeconnectorservice.JDEConnectorService;
import com.dalrilio.atina.jdeconnectorservice.exception.JDESingleConnectorException;
import com.dalrilio.atina.jdeconnectorservice.exception.JDESingleOperationException;
import com.jdedwards.services.objectlookup.BusinessLogicDataSource;
import com.jdedwards.services.objectlookup.ObjectLookupService;
import com.jdedwards.services.objectlookup.ObjectLookupServiceLoader;
import com.jdedwards.services.objectlookup.ObjectType;
import com.jdedwards.system.connector.dynamic.UserSession;
import com.jdedwards.system.connector.dynamic.spec.source.TableViewColumnInfo;
import com.jdedwards.system.security.UserOCMContextSession;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import oracle.e1.bssvfoundation.base.IContext;
import oracle.e1.bssvfoundation.connection.IConnection;
import oracle.e1.bssvfoundation.impl.base.Context;
import oracle.e1.bssvfoundation.impl.security.E1Principal;
import oracle.e1.bssvfoundation.services.IDBService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JDEPollMBFEventRequestDriver {

	private static final Logger logger = LoggerFactory.getLogger(JDEConnectorService.class);
	private final String user;
	private final String password;
	private final String environment;
	private final String role;
	private final int jdeSessionID;
	private final File tmpFolderCache;
	private final E1Principal e1Ppal;
	private final UserSession userSession;
	/**
	 * These five fields are assigned only in init, which the constructor runs, so every poll call
	 * shares one context, connection and server address.
	 */
	private IContext context;
	private IConnection iConnection;
	private IDBService dbService;
	private String serverName;
	private int serverPort;
	
	
	
	/**
	 * init runs last because it reads userSession and e1Ppal. If the lookup or context creation
	 * fails, the exception leaves the constructor and no driver is returned.
	 */
	public JDEPollMBFEventRequestDriver(String user, String password, String environment, String role,
			int jdeSessionID, UserSession userSession, File tmpFolderCache, E1Principal e1Ppal) throws JDESingleConnectorException {
		super();
		this.user = user;
		this.password = password;
		this.environment = environment;
		this.role = role;
		this.jdeSessionID = jdeSessionID;
		this.userSession = userSession;
		this.tmpFolderCache = tmpFolderCache;
		this.e1Ppal = e1Ppal;
		init();
	}

	private synchronized void init() throws JDESingleConnectorException {
		Properties properties = new Properties();
		properties.put("session", new UserOCMContextSession(userSession));
		// The session ID is stored as a string under "override", next to the OCM session wrapper
		// under "session".
		properties.put("override", String.valueOf(userSession.getSessionID())); 
		
		ObjectLookupService objectLookupService = null;
		BusinessLogicDataSource ubelogicDataSource = null;
		
		try {
			objectLookupService = ObjectLookupServiceLoader.findService(properties);
			BusinessLogicDataSource[] arrayOfBusinessLogicDataSource = objectLookupService.getBusinessLogicDataSources
					("DEFAULT", ObjectType.BATCH_APPLICATION);
			// Only the first data source is used. An empty array throws here and is wrapped by the
			// catch below.
			ubelogicDataSource = arrayOfBusinessLogicDataSource[0];
			serverName = ubelogicDataSource.getServerHost();
			// A port that is not numeric raises NumberFormatException, which is also wrapped as
			// JDESingleConnectorException.
			serverPort = Integer.parseInt(ubelogicDataSource.getServerPort());
			
		} catch (Exception e) {
			logger.error (e.getMessage(), e);
			throw new JDESingleConnectorException(e.getMessage(), e);
		}
		
		// Context creation sits outside the try, so getContext's own exceptions propagate without
		// being wrapped again.
		context = getContext(e1Ppal);
		iConnection = context.getNewConnection(true);
		iConnection.getAutoCommit();
		dbService = context.getDBService();
		
	}


	public synchronized String getF47002Record(int session, String pollOperation, Map<String, Object> inputObject, Integer transactionID, File tmpFolderCache){

		String whereStatement = "";


		return whereStatement;
	}

	/**
	 * Always returns null, so callers must check for null before using the map.
	 */
	public synchronized HashMap<String, JDETableColumn> getTransactionHeader(int session, String pollOperation, Map<String, Object> inputObject, Integer transactionID, File tmpFolderCache){

		HashMap<String, JDETableColumn> tableColumns = null;

		return tableColumns;
	}

	public synchronized HashMap<String, ArrayList<TableViewColumnInfo>> getTransactionMetadata(int session, String pollOperation, HashMap<String, Object> inputObject, File tmpFolderCache) throws JDESingleConnectorException{
		// Starts as an empty LinkedHashMap, so any operation other than the capture one returns an
		// empty map, not null.
		HashMap<String, ArrayList<TableViewColumnInfo>> returnValue = new LinkedHashMap<>();		


		logger.info("Getting Transaction Metadata for operation {} in {}", pollOperation, tmpFolderCache);


		// Any failure in this block is logged and rethrown as JDESingleConnectorException,
		// including a NullPointerException from a null inputObject or pollOperation.
		try {

			logger.debug("getEventUnprocessed() Operation: " + pollOperation);
			logger.debug("                      Input: " + inputObject.toString());
			logParameters(inputObject);

			PollEvent pollEvent = new PollEvent(this.user, this.password, this.environment, this.role, this.jdeSessionID, this.serverName, this.serverPort, pollOperation,
					inputObject, this.context, this.iConnection, this.dbService, tmpFolderCache);

			// compareTo == 0 requires an exact, case-sensitive match of the operation name.
			if (pollOperation.compareTo("Capture Event Transactions") == 0) {
				returnValue =pollEvent.getEventMetadata();
			}

		} catch (Exception e) {
			logger.error (e.getMessage(), e);
			throw new JDESingleConnectorException(e.getMessage(), e);
		}
		return returnValue;
	}

	/**
	 * Unlike getTransactionMetadata, this method has no try block, so exceptions from PollEvent
	 * propagate unwrapped. inputObject must be non-null, because toString is called on it below.
	 */
	public synchronized HashMap<String, Object> getEventUnprocessed(int session, String pollOperation, HashMap<String, Object> inputObject, File tmpFolderCache) throws JDESingleConnectorException{

		logger.debug("getEventUnprocessed() Operation: " + pollOperation);
		logger.debug("                      Input: " + inputObject.toString());
		logParameters(inputObject);

		PollEvent pollEvent = new PollEvent(this.user, this.password, this.environment, this.role, this.jdeSessionID, this.serverName, this.serverPort, pollOperation,
				inputObject, this.context, this.iConnection, this.dbService, tmpFolderCache);

		if (pollOperation.compareTo("Capture Event Transactions") == 0) {
			// The poll runs before its results are read into the map below.
			pollEvent.getInteropUnprocessed();
			if ( inputObject != null ) {
				inputObject.put("Last Batch Number (EDBT)", pollEvent.getEdbtLast());				
				inputObject.put("Quantity Transactions Unprocessed", pollEvent.getQtyTransactions());
				inputObject.put("Event Transactions", pollEvent.getTransactions());
				inputObject.put("Event Transactions As Object", pollEvent.getTransactionsAsObject());
			}
		}

		// Returns the same map the caller passed in. For the capture operation it gains four keys;
		// for any other operation it comes back unchanged.
		return inputObject;

	}


	/**
	 * Same logging as in the EDI driver: skips a null or empty map and prints null values as empty
	 * strings.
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


	/**
	 * Gets a new context. Creation is retried up to three times on NullPointerException,
	 * raising an exception if the error repeats.
	 */
	private IContext getContext(E1Principal e1Ppal) throws JDESingleConnectorException {
		IContext context = null;
		final int maxRetries = 3;
		int attempt = 0;

		// Trace: a NullPointerException on attempts 1 and 2 each sleeps 100 ms, and a third one
		// throws JDESingleOperationException.
		while (attempt < maxRetries) {
			try {
				String mainWS = "JDEAtina";
				context = new Context(true, e1Ppal);
				context.setApplicationID(mainWS);
				context.setGUID("Atina");
				context.setWorkstationName("WS");
				break; 			// Exit loop if no error occurs
			} catch (NullPointerException npe) {
				attempt++;
				logger.warn("NullPointerException al obtener contexto (intento " + attempt + " de " + maxRetries + ")");
				if (attempt == maxRetries) {
					logger.error("Error NPE tras " + maxRetries + " intentos: " + npe.getMessage(), npe);
					throw new JDESingleOperationException("Error opening context (NPE) for operation after retries.", npe);
				} else {
					try {
						Thread.sleep(100);
					} catch (InterruptedException ie) {
						// The interrupt flag is restored and the loop ends at once, without
						// further retries.
						Thread.currentThread().interrupt();
						break;
					}
				}
			} catch (Exception e) {
				logger.error("Error getting context "+e.getMessage(), e);

				throw new JDESingleConnectorException("Error opening context for Error: " + e.getMessage(),e);
			}
		}

		// context is null here only when an interrupted sleep ended the loop after the Context
		// constructor failed. If the NullPointerException came from a setter instead, the partly
		// configured context is returned.
		if ( context==null ) {
			throw new JDESingleConnectorException("Error getting context");
		}

		return context;
	}


}
