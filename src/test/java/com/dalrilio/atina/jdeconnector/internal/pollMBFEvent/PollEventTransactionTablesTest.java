/*
 * Tests that the table-definition cache writes each added table to a per-code JSON file in its
 * folder. It also checks that a code not in memory is reloaded from such a file, and that a file
 * which is not JSON counts as no definition.
 */
package com.dalrilio.atina.jdeconnector.internal.pollMBFEvent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jdedwards.system.connector.dynamic.spec.source.TableViewColumnInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The table-definition cache in its folder. */
class PollEventTransactionTablesTest {

	@TempDir
	static File cache;

	static PollEventTransactionTables tables;

	@BeforeAll
	static void cacheFolder() {
		tables = PollEventTransactionTables.getInstance(cache);
	}

	@Test
	void everyAddedTableReachesTheFileAndLoadsBackForACodeNotInMemory() throws Exception {
		tables.addTable("CACHEA", "1", "F4201Z1", new ArrayList<>(List.of(new TableViewColumnInfo("EDUS"))));
		tables.addTable("CACHEA", "2", "F4211Z1", new ArrayList<>(List.of(new TableViewColumnInfo("EDUS"),
				new TableViewColumnInfo("LITM"))));
		// Copying the file under another code name creates a code that exists only on disk, so the
		// checks below must load it from the file.
		Files.copy(new File(cache, "F47002_CACHEA.json").toPath(), new File(cache, "F47002_CACHEB.json").toPath());

		assertTrue(tables.existTransactionCode("CACHEB"));
		assertEquals("F4201Z1", tables.getHeaderFile("CACHEB"));
		assertEquals(List.of("EDUS", "LITM"),
				tables.getTableMetadata("CACHEB", "F4211Z1").stream().map(TableViewColumnInfo::getAlias).toList());
	}

	@Test
	void aFileThatIsNotJsonIsNoDefinition() throws Exception {
		Files.writeString(new File(cache, "F47002_BROKEN.json").toPath(), "F4201Z1");

		assertFalse(tables.existTransactionCode("BROKEN"));
	}
}
