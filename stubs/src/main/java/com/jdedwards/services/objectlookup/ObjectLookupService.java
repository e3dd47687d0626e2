/* Stand-in for the JD Edwards class of this name (the server's client libraries are not available here). */
package com.jdedwards.services.objectlookup;

/** Reports the batch server named by the settings jde.server.host and jde.server.port. */
public class ObjectLookupService {

	public BusinessLogicDataSource[] getBusinessLogicDataSources(String name, ObjectType type) {
		String host = System.getProperty("jde.server.host");
		String port = System.getProperty("jde.server.port");
		if (host == null || port == null) {
			return new BusinessLogicDataSource[0];
		}
		return new BusinessLogicDataSource[] { new BusinessLogicDataSource(host, port) };
	}
}
