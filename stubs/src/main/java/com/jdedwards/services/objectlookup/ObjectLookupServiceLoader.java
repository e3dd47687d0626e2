/* Stand-in for the JD Edwards class of this name (the server's client libraries are not available here). */
package com.jdedwards.services.objectlookup;

import java.util.Properties;

public class ObjectLookupServiceLoader {

	public static ObjectLookupService findService(Properties properties) {
		return new ObjectLookupService();
	}
}
