package com.dalrilio.atina.jdeconnector.internal.pollMBFEvent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalrilio.atina.jdeconnectorservice.exception.JDESingleConnectorException;
import com.jdedwards.system.connector.dynamic.UserSession;
import com.jdedwards.system.connector.dynamic.spec.source.TableViewColumnInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.e1.bssvfoundation.impl.security.E1Principal;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The driver's two jobs on the stand-in with stubs/sample.sql. */
class JDEPollMBFEventRequestDriverTest {

	/**
	 * Operation name that makes the driver poll; any other name leaves the input untouched, as the
	 * last test shows.
	 */
	static final String CAPTURE = "Capture Event Transactions";

	/**
	 * The folder is static, so every test in the class shares it, and table definitions written
	 * there by one test remain for the next.
	 */
	@TempDir
	static File cache;

	static JDEPollMBFEventRequestDriver driver() throws Exception {
		return new JDEPollMBFEventRequestDriver("ATINA", "atina", "JDV920", "*ALL", 1, new UserSession(1), cache,
				new E1Principal("ATINA", "JDV920", "*ALL"));
	}

	static HashMap<String, Object> input() {
		HashMap<String, Object> input = new HashMap<>();
		input.put("Transaction Code (TYTN)", "JDESOOUT");
		return input;
	}

	@Test
	void metadataGivesBothTablesWithTheirColumns() throws Exception {
		HashMap<String, ArrayList<TableViewColumnInfo>> metadata = driver().getTransactionMetadata(1, CAPTURE, input(), cache);

		// Tables come back in the code's order, with the header table first.
		assertEquals(List.of("F4201Z1", "F4211Z1"), new ArrayList<>(metadata.keySet()));
		assertEquals(List.of("EDUS", "EDBT", "EDTN", "EDLN", "EDSP", "TYTN", "DOCO", "LITM", "UORG"),
				metadata.get("F4211Z1").stream().map(TableViewColumnInfo::getAlias).toList());
	}

	@Test
	@SuppressWarnings("unchecked")
	void unprocessedReadsTheUnprocessedTransactionsOnce() throws Exception {
		JDEPollMBFEventRequestDriver driver = driver();
		HashMap<String, Object> result = driver.getEventUnprocessed(1, CAPTURE, input(), cache);

		// Batch 1002 is already processed, so of 1001, 1002 and 1003 only two records are read and
		// the last batch is 1003.
		assertEquals("1003", result.get("Last Batch Number (EDBT)"));
		assertEquals(2, result.get("Quantity Transactions Unprocessed"));
		String xml = (String) result.get("Event Transactions");
		assertTrue(xml.startsWith("<FORMAT_TABLE_F4201Z1 SEQ=\"1\"><COLUMN_EDUS>ATINA</COLUMN_EDUS><COLUMN_EDBT>1001</COLUMN_EDBT>"));
		assertTrue(xml.contains("<COLUMN_LITM>CHAIN</COLUMN_LITM>"));
		assertFalse(xml.contains("1002"));
		List<Map<String, Object>> objects = (List<Map<String, Object>>) result.get("Event Transactions As Object");
		assertEquals(List.of("1001", "1003"), objects.stream().map(o -> o.get("EDBT")).toList());
		List<Map<String, Object>> lines = (List<Map<String, Object>>) objects.get(1).get("F4211Z1");
		assertEquals(List.of("TIRE", "CHAIN"), lines.stream().map(l -> l.get("LITM")).toList());
		// UORG is compared through toString so the check does not depend on the value's type.
		assertEquals("2.5", lines.get(1).get("UORG").toString());

		// Feeding the first result back as input carries last batch 1003 forward, so nothing newer
		// is found and the XML text is empty.
		result = driver.getEventUnprocessed(1, CAPTURE, result, cache);
		assertEquals("1003", result.get("Last Batch Number (EDBT)"));
		assertEquals(0, result.get("Quantity Transactions Unprocessed"));
		assertEquals("", result.get("Event Transactions"));
	}

	@Test
	void withoutABatchServerTheDriverDoesNotStart() {
		// clearProperty returns the earlier value, which the finally block restores so later tests
		// still find a batch server.
		String host = System.clearProperty("jde.server.host");
		try {
			assertThrows(JDESingleConnectorException.class, JDEPollMBFEventRequestDriverTest::driver);
		} finally {
			System.setProperty("jde.server.host", host);
		}
	}

	@Test
	void anotherOperationReadsNothing() throws Exception {
		JDEPollMBFEventRequestDriver driver = driver();
		HashMap<String, Object> input = input();

		assertTrue(driver.getTransactionMetadata(1, "Capture EDI Transactions", input, cache).isEmpty());
		// An unrecognised operation gives empty metadata and returns a map equal to the input.
		assertEquals(input(), driver.getEventUnprocessed(1, "Capture EDI Transactions", input, cache));
	}
}
