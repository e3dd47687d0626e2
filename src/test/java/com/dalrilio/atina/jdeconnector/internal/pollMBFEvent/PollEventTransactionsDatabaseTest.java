/*
 * Tests the database path of PollEventTransactions on one context and connection opened once for
 * the class. An unknown transaction code makes the table lookup fail, and a header record is
 * reported as processed only when its EDSP is Y.
 */
package com.dalrilio.atina.jdeconnector.internal.pollMBFEvent;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalrilio.atina.jdeconnectorservice.exception.JDESingleConnectorException;

import java.io.File;
import java.util.Map;

import oracle.e1.bssvfoundation.base.IContext;
import oracle.e1.bssvfoundation.connection.IConnection;
import oracle.e1.bssvfoundation.impl.base.Context;
import oracle.e1.bssvfoundation.impl.security.E1Principal;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The database path of PollEventTransactions on the stand-in with stubs/sample.sql. */
class PollEventTransactionsDatabaseTest {

	@TempDir
	static File cache;

	static IContext context;
	static IConnection connection;

	@BeforeAll
	static void open() {
		// Points the shared table-definition cache at this class's temporary folder before any
		// reader uses it.
		PollEventTransactionTables.getInstance(cache);
		context = new Context(true, new E1Principal("ATINA", "JDV920", "*ALL"));
		connection = context.getNewConnection(true);
	}

	static PollEventTransactions transactions(String transactionCode) throws Exception {
		return new PollEventTransactions(transactionCode, "", 0, "", "EVENT", "ATINA", "atina", "JDV920", "*ALL",
				"localhost", 6016);
	}

	@Test
	void getTableToProcessUsingDBFailsForAnUnknownCode() {
		assertThrows(JDESingleConnectorException.class,
				() -> transactions("NOSUCH").getTableToProcessUsingDB(context, connection, 1));
	}

	@Test
	void theHeaderIsProcessedOnlyWhenItsEDSPIsY() throws Exception {
		PollEventTransactions transactions = transactions("JDESOOUT");
		// Loads the code's table definitions before the record reads below.
		transactions.getTableToProcessUsingDB(context, connection, 1);

		// Batch 1002 is the processed header and gives true; 1001 gives false.
		assertTrue(transactions.getTransactionFilesUsingDB(context, connection, "1", header("1002"), "F4201Z1"));
		assertFalse(transactions.getTransactionFilesUsingDB(context, connection, "1", header("1001"), "F4201Z1"));
	}

	/**
	 * Placeholder map in the layout PollEvent builds: %1% holds the table, then %2% to %5% hold
	 * EDUS, EDBT, EDTN and EDLN.
	 */
	static Map<String, String> header(String edbt) {
		return Map.of("%1%", "F4201Z1", "%2%", "ATINA", "%3%", edbt, "%4%", "1", "%5%", "1");
	}
}
