/* Stand-in for the business-services foundation class of this name (the JD Edwards client libraries are not available here). */
package oracle.e1.bssvfoundation.services;

public class BSSVDBResultSet {

	private final BSSVDBFieldMap[] fieldMap;

	BSSVDBResultSet(BSSVDBFieldMap[] fieldMap) {
		this.fieldMap = fieldMap;
	}

	/** One map a row. */
	public BSSVDBFieldMap[] getFieldMap() {
		return fieldMap;
	}
}
