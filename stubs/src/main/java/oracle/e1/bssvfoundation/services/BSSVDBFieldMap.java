/* Stand-in for the business-services foundation class of this name (the JD Edwards client libraries are not available here). */
package oracle.e1.bssvfoundation.services;

import java.util.Map;

public class BSSVDBFieldMap {

	private final Map<String, Object> values;

	BSSVDBFieldMap(Map<String, Object> values) {
		this.values = values;
	}

	/** The value of the field TABLE.ALIAS in this row. */
	public Object getValue(String field) {
		return values.get(field);
	}
}
