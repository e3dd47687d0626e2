/* Stand-in for the business-services foundation class of this name (the JD Edwards client libraries are not available here). */
package oracle.e1.bssvfoundation.services;

import oracle.e1.bssvfoundation.base.IContext;

public class BSSVDBWhereClauseBuilder {

	final BSSVDBWhereField[] fields;

	public BSSVDBWhereClauseBuilder(IContext context, BSSVDBWhereField[] fields) {
		this.fields = fields;
	}
}
