/* Stand-in for the business-services foundation class of this name (the JD Edwards client libraries are not available here). */
package oracle.e1.bssvfoundation.services;

public class BSSVDBWhereField {

	final BSSVDBField field;
	final String operator;
	final Object value;

	public BSSVDBWhereField(Object conjunction, BSSVDBField field, String operator, Object value) {
		this.field = field;
		this.operator = operator;
		this.value = value;
	}
}
