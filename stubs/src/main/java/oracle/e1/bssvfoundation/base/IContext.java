/* Stand-in for the business-services foundation interface of this name (the JD Edwards client libraries are not available here). */
package oracle.e1.bssvfoundation.base;

import oracle.e1.bssvfoundation.connection.IConnection;
import oracle.e1.bssvfoundation.services.IDBService;

public interface IContext {

	void setApplicationID(String applicationID);

	void setGUID(String guid);

	void setWorkstationName(String workstationName);

	IConnection getNewConnection(boolean autoCommit);

	IDBService getDBService();
}
