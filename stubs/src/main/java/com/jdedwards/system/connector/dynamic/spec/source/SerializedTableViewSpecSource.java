/* Stand-in for the JD Edwards class of this name (the server's client libraries are not available here). */
package com.jdedwards.system.connector.dynamic.spec.source;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import standin.StandInDatabase;

/** Table specs, read from the stand-in database's own metadata. */
public class SerializedTableViewSpecSource {

	public static SerializedTableViewSpecSource getInstance(int sessionID) {
		return new SerializedTableViewSpecSource();
	}

	/** The table's columns in table order; none for an unknown table. */
	public ArrayList<TableViewColumnInfo> getTableColumnsInfo(String tableName) throws SQLException {
		ArrayList<TableViewColumnInfo> columns = new ArrayList<>();
		try (ResultSet rs = StandInDatabase.connection().getMetaData().getColumns(null, null, tableName, null)) {
			while (rs.next()) {
				columns.add(new TableViewColumnInfo(rs.getString("COLUMN_NAME")));
			}
		}
		return columns;
	}
}
