/*
 * Tests the XML List path of PollEventTransactions. It covers registering the code's tables,
 * reading unprocessed header records after a last batch number with an optional maximum, and
 * turning a failing reply into an exception carrying the reply's text. Each reader is built for
 * JDESOOUT with a chosen last batch number, and its results are read through its transaction
 * iterator.
 */
package com.dalrilio.atina.jdeconnector.internal.pollMBFEvent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalrilio.atina.jdeconnectorservice.exception.JDESingleConnectorException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The XML List path of PollEventTransactions on the stand-in with stubs/sample.sql. */
class PollEventTransactionsXmlListTest {

	@TempDir
	static File cache;

	@BeforeAll
	static void cacheFolder() {
		// Sets the shared cache folder so the no-argument getInstance calls below return this same
		// cache.
		PollEventTransactionTables.getInstance(cache);
	}

	static PollEventTransactions transactions(String lastEDBT) throws Exception {
		return new PollEventTransactions("JDESOOUT", "", 0, lastEDBT, "EVENT", "ATINA", "atina", "JDV920", "*ALL",
				"localhost", 6016);
	}

	/**
	 * Collects each record's EDBT in iterator order, using up the iterator.
	 */
	static List<Object> batches(PollEventTransactions transactions) {
		List<Object> batches = new ArrayList<>();
		transactions.getTransactions().forEachRemaining(t -> batches.add(t.getTransactionParameters().get("EDBT")));
		return batches;
	}

	@Test
	void getTableToProcessRegistersTheOutboundTablesOfTheCode() throws Exception {
		transactions("").getTableToProcess();

		List<String> names = new ArrayList<>();
		PollEventTransactionTables.getInstance().getTables("JDESOOUT").forEachRemaining(t -> names.add(t.getTableName()));
		assertEquals(List.of("F4201Z1", "F4211Z1"), names);
		assertEquals("F4201Z1", PollEventTransactionTables.getInstance().getHeaderFile("JDESOOUT"));
	}

	@Test
	void getUnprocessedEventsReadsUnprocessedRecordsAfterTheLastBatchUpToTheMaximum() throws Exception {
		PollEventTransactions after1001 = transactions("1001");
		after1001.getUnprocessedEvents("F4201Z1");
		// 1002 is skipped as already processed, leaving only 1003 after 1001.
		assertEquals(List.of("1003"), batches(after1001));

		PollEventTransactions firstOnly = transactions("");
		// With an empty start and a maximum of 1, only the first unprocessed batch, 1001, is read.
		firstOnly.setQtyRecordsMax(1);
		firstOnly.getUnprocessedEvents("F4201Z1");
		assertEquals(List.of("1001"), batches(firstOnly));
	}

	@Test
	void aReplyWithANonZeroReturnCodeFailsWithItsText() {
		JDESingleConnectorException e = assertThrows(JDESingleConnectorException.class,
				() -> transactions("").getUnprocessedEvents("F9999Z1"));
		assertTrue(e.getMessage().contains("Table \"F9999Z1\" not found"), e.getMessage());
	}
}
