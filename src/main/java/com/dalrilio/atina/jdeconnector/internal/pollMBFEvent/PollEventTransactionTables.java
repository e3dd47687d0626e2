/*
 * Keeps one shared in-memory map from transaction code to the tables of that transaction, each
 * with a transaction type, a name and optional column metadata. Lookups read the map only, but
 * existTransactionCode falls back to a JSON file in the cache folder, so a code saved earlier is
 * reloaded on demand. Each addTable call appends to the code's list and rewrites that code's whole
 * file. The cache folder is taken from the first getInstance(File) call that passes a non-null
 * folder.
 */
package com.dalrilio.atina.jdeconnector.internal.pollMBFEvent;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.jdedwards.system.connector.dynamic.spec.source.TableViewColumnInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PollEventTransactionTables {
    // tabelle a partire dal tipo di transazione che sono soggette a verifica per
    // aggiornamento
    private Map<String, ArrayList<TableEvents>> tables;

    /**
     * While null, new File(null, name) resolves the file name against the working directory.
     */
    private File tmpFolderCache;

    /**
     * Singleton instance using the holder pattern.
     * 
     * @return Instance associated to Factory.
     */
    public static PollEventTransactionTables getInstance() {
        return PollEventTransactionTablesHolder.INSTANCE;
    }

    /**
     * Singleton instance using the holder pattern. The cache folder is only set
     * on the first call that supplies one.
     * 
     * @param tmpFolderCache folder where transaction definitions are cached
     * @return Instance associated to Factory.
     */
    public static PollEventTransactionTables getInstance(File tmpFolderCache) {
        // Once a non-null folder is stored, folders passed in later calls are ignored.
        if (PollEventTransactionTablesHolder.INSTANCE.tmpFolderCache == null) {
            PollEventTransactionTablesHolder.INSTANCE.tmpFolderCache = tmpFolderCache;
        }
        return PollEventTransactionTablesHolder.INSTANCE;
    }

    /**
     * The JVM initializes this class only on first access, so the instance is created lazily and
     * exactly once, even across threads.
     */
    private static class PollEventTransactionTablesHolder {

        private static final PollEventTransactionTables INSTANCE = new PollEventTransactionTables();
    }

    private PollEventTransactionTables() {
        tables = new HashMap<>();
    }

    /**
     * On success, loading from disk also fills the map, so later checks for the same code skip the
     * file.
     */
    public boolean existTransactionCode(String transactionCode) {
        if (tables.containsKey(transactionCode)) {
            return true;
        } else {
            return loadTransactionDefinition(transactionCode);
        }
    }

    /**
     * Returns the first table whose type is "1", or "" when the code is not in memory or has no
     * such table; it never reads the file, so call existTransactionCode first for unseen codes.
     */
    public String getHeaderFile(String transactionCode) {
        String headerFile = "";
        if (tables.containsKey(transactionCode)) {
            for (Iterator<TableEvents> tablesToRead = tables.get(transactionCode).iterator(); tablesToRead
                    .hasNext();) {
                TableEvents tableToCtrol = tablesToRead.next();
                if (tableToCtrol.getTableTransactionType().compareTo("1") == 0) {
                    headerFile = tableToCtrol.getTableName();
                    break;
                }
            }
        }
        return headerFile;
    }

    /**
     * Returns null both when no table name matches exactly and when the matching table was added
     * without metadata.
     */
    public ArrayList<TableViewColumnInfo> getTableMetadata(String transactionCode, String tableName) {
        ArrayList<TableViewColumnInfo> returnValue = null;
        if (tables.containsKey(transactionCode)) {
            for (Iterator<TableEvents> tablesToRead = tables.get(transactionCode).iterator(); tablesToRead
                    .hasNext();) {
                TableEvents tableToCtrol = tablesToRead.next();
                if (tableToCtrol.getTableName().equals(tableName)) {
                    returnValue = tableToCtrol.getMetadataColumns();
                    break;
                }
            }
        }
        return returnValue;
    }

    /**
     * Appends even if the table is already listed, then rewrites the file; a write failure is
     * thrown after the in-memory add has already happened.
     */
    public void addTable(String transactionCode, String transactionType, String tableName) throws Exception {
        if (tables.containsKey(transactionCode)) {
            tables.get(transactionCode).add(new TableEvents(transactionType, tableName));
        } else {
            tables.put(transactionCode, new ArrayList<TableEvents>());
            tables.get(transactionCode).add(new TableEvents(transactionType, tableName));
        }
        persistTransactionDefinition(transactionCode, tables.get(transactionCode));
    }

    /**
     * Same flow as the three-argument form, but the table also stores the given column list.
     */
    public void addTable(String transactionCode, String transactionType, String tableName, ArrayList metadataColumns)
            throws Exception {
        if (tables.containsKey(transactionCode)) {
            tables.get(transactionCode).add(new TableEvents(transactionType, tableName, metadataColumns));
        } else {
            tables.put(transactionCode, new ArrayList<TableEvents>());
            tables.get(transactionCode).add(new TableEvents(transactionType, tableName, metadataColumns));
        }
        persistTransactionDefinition(transactionCode, tables.get(transactionCode));
    }

    public void persistTransactionDefinition(String transactionCode, ArrayList<TableEvents> tableEvents)
            throws Exception {
        // For code 850 this gives F47002_850.json in the cache folder, overwriting any existing
        // file.
        final String filename = String.format("F47002_%s.json", transactionCode);
        File out = new File(this.tmpFolderCache, filename);
        // Written each time the list changes, so every table added for the code reaches the file.
        ObjectMapper mapper = new ObjectMapper().enable(SerializationFeature.INDENT_OUTPUT);
        mapper.writeValue(out, tableEvents);
    }

    /**
     * A missing file and any read or parse error both give false and leave the map as it was; on
     * success the file's list replaces whatever was mapped for the code.
     */
    public boolean loadTransactionDefinition(String transactionCode) {
        final String filename = String.format("F47002_%s.json", transactionCode);
        try {
            File in = new File(this.tmpFolderCache, filename);
            if (!in.exists()) {
                return false;
            } else {
                ObjectMapper mapper = new ObjectMapper();
                ArrayList<TableEvents> values = mapper.readValue(in, new TypeReference<ArrayList<TableEvents>>() {
                });

                tables.put(transactionCode, values);
                return true;
            }
        } catch (Exception e) {
            // ignore file format error
            return false;
        }
    }

    /**
     * Returns null rather than an empty iterator for a code not in memory; removing through the
     * iterator changes the list in memory but not the file.
     */
    public Iterator<TableEvents> getTables(String transactionCode) {
        if (tables.containsKey(transactionCode)) {
            return tables.get(transactionCode).iterator();
        }
        return null;
    }

    /**
     * One table of a transaction; type "1" marks the table that getHeaderFile returns.
     */
    public static class TableEvents {
        private String tableTransactionType;
        private String tableName;
        private ArrayList<TableViewColumnInfo> metadataColumns;

        /**
         * For Jackson, which fills the fields through the getters' properties.
         */
        public TableEvents() {
        }

        public TableEvents(String tableTransactionType, String tableName) {
            this.tableTransactionType = tableTransactionType;
            this.tableName = tableName;
        }

        public TableEvents(String tableTransactionType, String tableName,
                ArrayList<TableViewColumnInfo> metadataColumns) {
            this.tableTransactionType = tableTransactionType;
            this.tableName = tableName;
            this.metadataColumns = metadataColumns;
        }

        public String getTableTransactionType() {
            return this.tableTransactionType;
        }

        public String getTableName() {
            return this.tableName;
        }

        public ArrayList getMetadataColumns() {
            return this.metadataColumns;
        }
    }
}
