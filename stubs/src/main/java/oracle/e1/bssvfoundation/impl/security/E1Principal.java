/* Stand-in for the business-services foundation class of this name (the JD Edwards client libraries are not available here). */
package oracle.e1.bssvfoundation.impl.security;

public class E1Principal {

	private final String user;
	private final String environment;
	private final String role;

	public E1Principal(String user, String environment, String role) {
		this.user = user;
		this.environment = environment;
		this.role = role;
	}
}
