/* Stand-in for the business-services foundation class of this name (the JD Edwards client libraries are not available here). */
package oracle.e1.bssvfoundation.services;

public class BSSVDBField {

	/** TABLE.ALIAS */
	final String name;

	public BSSVDBField(String name) {
		this.name = name;
	}
}
