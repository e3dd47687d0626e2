/* Stand-in for the business-services foundation enum of this name (the JD Edwards client libraries are not available here). */
package oracle.e1.bssvfoundation.services;

public enum BSSVDBSortDirection {
	ASCENDING
}
