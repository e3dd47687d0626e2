/* Stand-in for the business-services foundation class of this name (the JD Edwards client libraries are not available here). */
package oracle.e1.bssvfoundation.services;

public class BSSVDBSortField {

	final BSSVDBField field;

	/** Only ascending order exists here. */
	public BSSVDBSortField(BSSVDBField field, BSSVDBSortDirection direction) {
		this.field = field;
	}
}
