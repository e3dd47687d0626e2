/* Stand-in for the JD Edwards class of this name (the server's client libraries are not available here). */
package com.jdedwards.services.objectlookup;

public class BusinessLogicDataSource {

	private final String serverHost;
	private final String serverPort;

	public BusinessLogicDataSource(String serverHost, String serverPort) {
		this.serverHost = serverHost;
		this.serverPort = serverPort;
	}

	public String getServerHost() {
		return serverHost;
	}

	public String getServerPort() {
		return serverPort;
	}
}
