/* Stand-in for the JD Edwards class of this name (the server's client libraries are not available here). */
package com.jdedwards.system.net;

public class JdeNetTimeoutException extends RuntimeException {
}
