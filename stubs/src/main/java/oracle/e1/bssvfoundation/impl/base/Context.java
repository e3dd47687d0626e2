/* Stand-in for the business-services foundation class of this name (the JD Edwards client libraries are not available here). */
package oracle.e1.bssvfoundation.impl.base;

import java.sql.Connection;

import oracle.e1.bssvfoundation.base.IContext;
import oracle.e1.bssvfoundation.connection.IConnection;
import oracle.e1.bssvfoundation.impl.security.E1Principal;
import oracle.e1.bssvfoundation.services.DBService;
import oracle.e1.bssvfoundation.services.IDBService;
import standin.StandInDatabase;

public class Context implements IContext {

	public Context(boolean autoCommit, E1Principal principal) {
	}

	@Override
	public void setApplicationID(String applicationID) {
	}

	@Override
	public void setGUID(String guid) {
	}

	@Override
	public void setWorkstationName(String workstationName) {
	}

	/** A connection to the stand-in database, which all connections share. */
	@Override
	public IConnection getNewConnection(boolean autoCommit) {
		Connection jdbcConnection = StandInDatabase.connection();
		return new IConnection() {
			@Override
			public boolean getAutoCommit() {
				return autoCommit;
			}

			@Override
			public Connection getJdbcConnection() {
				return jdbcConnection;
			}
		};
	}

	@Override
	public IDBService getDBService() {
		return new DBService();
	}
}
