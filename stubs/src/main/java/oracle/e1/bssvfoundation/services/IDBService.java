/* Stand-in for the business-services foundation interface of this name (the JD Edwards client libraries are not available here). */
package oracle.e1.bssvfoundation.services;

import java.sql.SQLException;

import oracle.e1.bssvfoundation.base.IContext;
import oracle.e1.bssvfoundation.connection.IConnection;

public interface IDBService {

	/**
	 * One SELECT of the fields from the table, the where fields joined by AND, in the sort order,
	 * at most maxRows rows (0 or less: all).
	 */
	BSSVDBResultSet select(IContext context, IConnection connection, String table, String type, boolean distinct,
			long maxRows, BSSVDBField[] fields, BSSVDBSortField[] sort, BSSVDBWhereClauseBuilder where)
			throws SQLException;
}
