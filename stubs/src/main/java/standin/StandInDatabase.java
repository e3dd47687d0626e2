/* Part of the JD Edwards stand-in: the one database connection that its classes share. */
package standin;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/** Opens the database named by the setting jde.jdbc.url once, and shares that connection. */
public final class StandInDatabase {

	private static Connection connection;

	private StandInDatabase() {
	}

	public static synchronized Connection connection() {
		if (connection == null) {
			try {
				connection = DriverManager.getConnection(System.getProperty("jde.jdbc.url"));
			} catch (SQLException e) {
				throw new IllegalStateException("Cannot open jde.jdbc.url: " + e.getMessage(), e);
			}
		}
		return connection;
	}
}
