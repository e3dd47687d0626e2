/*
 * Runs one event poll of a transaction code. It first makes sure the code's table definitions are
 * cached. It then reads the header table's unprocessed records after the last batch number and,
 * for each record, reads every table of the code both as maps and as XML List text. The
 * constructor takes the code, starting batch and maximum from the input map and builds the one
 * PollEventTransactions reader that every later call reuses. Results build up in the fields and
 * are read through the getters after getInteropUnprocessed.
 */
package com.dalrilio.atina.jdeconnector.internal.pollMBFEvent;

import com.dalrilio.atina.jdeconnector.internal.pollMBFEvent.PollEventTransactionTables.TableEvents;
import com.dalrilio.atina.jdeconnectorservice.exception.JDESingleConnectorException;
import com.jdedwards.system.connector.dynamic.spec.source.TableViewColumnInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import oracle.e1.bssvfoundation.base.IContext;
import oracle.e1.bssvfoundation.connection.IConnection;
import oracle.e1.bssvfoundation.services.IDBService;

/**
 * One poll of the Z file event tables of a transaction code: the records are read through the
 * database API, and each table of a record both as objects and as XML List text.
 */
public class PollEvent {

	/**
	 * Record fields copied into each record's map and, in this order, into the query placeholders
	 * %2% to %5%.
	 */
	private static final String[] RECORD_KEYS = { "EDUS", "EDBT", "EDTN", "EDLN" };

	private final int jdeSessionID;
	private final IContext context;
	private final IConnection iConnection;
	private final String transactionCode;
	private final int maxQuantity;
	/**
	 * Reader reused for every query; the loop takes its result right after each call, before the
	 * next call is made.
	 */
	private final PollEventTransactions pollEventTransactions;
	private final PollEventTransactionTables transactionTables;
	/**
	 * Holds the input's starting batch, or empty, until a record is read; then it holds that
	 * record's EDBT, ready to be passed back on the next poll.
	 */
	private String edbtLast;
	private int qtyTransactions;
	private final StringBuilder transactions = new StringBuilder();
	private final ArrayList<HashMap<String, Object>> transactionsAsObject = new ArrayList<>();

	/**
	 * The input must hold the transaction code. A missing maximum becomes 0, and a given one must
	 * be an Integer because it is cast rather than parsed.
	 */
	public PollEvent(String user, String password, String environment, String role, int jdeSessionID,
			String serverName, int serverPort, String pollOperation, HashMap<String, Object> inputObject,
			IContext context, IConnection iConnection, IDBService dbService, File tmpFolderCache)
			throws JDESingleConnectorException {
		this.jdeSessionID = jdeSessionID;
		this.context = context;
		this.iConnection = iConnection;
		this.transactionCode = (String) inputObject.get("Transaction Code (TYTN)");
		this.edbtLast = (String) inputObject.getOrDefault("Last Batch Number (EDBT)", "");
		this.maxQuantity = (Integer) inputObject.getOrDefault("Max Quantity Transactions", 0);
		this.pollEventTransactions = new PollEventTransactions(transactionCode, "", 0, edbtLast, "EVENT", user,
				password, environment, role, serverName, serverPort);
		this.transactionTables = PollEventTransactionTables.getInstance(tmpFolderCache);
	}

	/**
	 * Each table of the transaction code, in order, with its metadata columns.
	 */
	public HashMap<String, ArrayList<TableViewColumnInfo>> getEventMetadata() throws JDESingleConnectorException {
		readTables();
		// Keeps the tables in the order getTables returns them.
		HashMap<String, ArrayList<TableViewColumnInfo>> metadata = new LinkedHashMap<>();
		for (Iterator<TableEvents> tables = transactionTables.getTables(transactionCode); tables.hasNext();) {
			TableEvents table = tables.next();
			metadata.put(table.getTableName(), table.getMetadataColumns());
		}
		return metadata;
	}

	/**
	 * Reads the unprocessed records of the header file after the last batch number, and every
	 * table of each record.
	 */
	public void getInteropUnprocessed() throws JDESingleConnectorException {
		readTables();
		String header = transactionTables.getHeaderFile(transactionCode);
		pollEventTransactions.getUnprocessedEventsUsingDB(context, iConnection, header, maxQuantity);

		for (Iterator<PollEventTrasactionUnprocessed> records = pollEventTransactions.getTransactions(); records
				.hasNext();) {
			Map<String, Object> record = records.next().getTransactionParameters();
			HashMap<String, Object> transactionAsObject = new LinkedHashMap<>();
			// %1% is the header table and %2% to %5% are the record's EDUS, EDBT, EDTN and EDLN; a
			// record ATINA, 1001, 1, 1 gives %2%=ATINA, %3%=1001, %4%=1, %5%=1.
			Map<String, String> params = new HashMap<>();
			params.put("%1%", header);
			for (int i = 0; i < RECORD_KEYS.length; i++) {
				String value = (String) record.get(RECORD_KEYS[i]);
				params.put("%" + (i + 2) + "%", value);
				transactionAsObject.put(RECORD_KEYS[i], value);
			}

			for (Iterator<TableEvents> tables = transactionTables.getTables(transactionCode); tables.hasNext();) {
				TableEvents table = tables.next();
				pollEventTransactions.getTransactionFilesUsingDB(context, iConnection, table.getTableTransactionType(),
						params, table.getTableName());
				transactionAsObject.put(table.getTableName(), pollEventTransactions.getTransactionAsObject());

				// This is a copy because the XML template takes the table's own name in %1%, while
				// params must keep the header name for the next table's database read.
				Map<String, String> tableParams = new HashMap<>(params);
				tableParams.put("%1%", table.getTableName());
				pollEventTransactions.getTransactionFiles("PollEvent_CreateList_TransactionFile.xml", tableParams, header);
				transactions.append(pollEventTransactions.getTransaction());
			}
			transactionsAsObject.add(transactionAsObject);
			// %3% is the record's EDBT, so after records 1001 and 1003 edbtLast is 1003.
			edbtLast = params.get("%3%");
			qtyTransactions++;
		}
	}

	/**
	 * Reads the table definitions through the database only when the cache lacks the code, so
	 * later polls of that code skip the read.
	 */
	private void readTables() throws JDESingleConnectorException {
		if (!transactionTables.existTransactionCode(transactionCode)) {
			pollEventTransactions.getTableToProcessUsingDB(context, iConnection, jdeSessionID);
		}
	}

	public String getEdbtLast() {
		return edbtLast;
	}

	public int getQtyTransactions() {
		return qtyTransactions;
	}

	public String getTransactions() {
		return transactions.toString();
	}

	/**
	 * Returns the list itself, not a copy.
	 */
	public ArrayList<HashMap<String, Object>> getTransactionsAsObject() {
		return transactionsAsObject;
	}
}
