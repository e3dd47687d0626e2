/* Stand-in for the JD Edwards enum of this name (the server's client libraries are not available here). */
package com.jdedwards.services.objectlookup;

public enum ObjectType {
	BATCH_APPLICATION
}
