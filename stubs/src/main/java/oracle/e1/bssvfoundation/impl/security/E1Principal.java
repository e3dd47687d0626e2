/* Stand-in for the business-services foundation class of this name (the JD Edwards client libraries are not available here). */
package oracle.e1.bssvfoundation.impl.security;

public class E1Principal {

	public E1Principal(String user, String environment, String role) {
	}
}
