/* Stand-in for the business-services foundation interface of this name (the JD Edwards client libraries are not available here). */
package oracle.e1.bssvfoundation.connection;

import java.sql.Connection;

public interface IConnection {

	boolean getAutoCommit();

	/** The database connection that this connection stands on. */
	Connection getJdbcConnection();
}
