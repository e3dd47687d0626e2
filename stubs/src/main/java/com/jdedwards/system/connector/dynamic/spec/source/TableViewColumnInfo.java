/* Stand-in for the JD Edwards class of this name (the server's client libraries are not available here). */
package com.jdedwards.system.connector.dynamic.spec.source;

public class TableViewColumnInfo {

	private String alias;

	/** For the table-definition cache, which reads the column back from JSON. */
	public TableViewColumnInfo() {
	}

	public TableViewColumnInfo(String alias) {
		this.alias = alias;
	}

	public String getAlias() {
		return alias;
	}
}
