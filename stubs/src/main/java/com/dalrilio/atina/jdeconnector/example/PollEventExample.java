/* Example that does the host's part: it logs on to the JD Edwards stand-in, creates the connector's classes on that session and runs one of the driver's two polling operations. */
package com.dalrilio.atina.jdeconnector.example;

import com.dalrilio.atina.jdeconnector.internal.pollMBFEvent.JDEPollMBFEventRequestDriver;
import com.dalrilio.atina.jdeconnectorservice.bfservice.JDESingleBFClient;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.jdedwards.system.connector.dynamic.UserSession;

import java.io.File;
import java.util.HashMap;

import oracle.e1.bssvfoundation.impl.security.E1Principal;
import oracle.e1.bssvfoundation.util.MathNumeric;

public class PollEventExample {

	public static void main(String[] args) throws Exception {
		if (args.length < 3 || !args[0].matches("metadata|unprocessed")) {
			System.err.println("usage: PollEventExample <metadata|unprocessed> <poll operation> <transaction code> [last EDBT] [max quantity]");
			System.exit(1);
		}
		String user = System.getProperty("jde.user");
		String password = System.getProperty("jde.password");
		String environment = System.getProperty("jde.environment");
		String role = System.getProperty("jde.role");
		File cache = new File(System.getProperty("jde.cache"));
		cache.mkdirs();

		UserSession session = new UserSession(1);
		E1Principal principal = new E1Principal(user, environment, role);
		new JDESingleBFClient(session);
		JDEPollMBFEventRequestDriver driver = new JDEPollMBFEventRequestDriver(user, password, environment, role,
				session.getSessionID(), session, cache, principal);

		HashMap<String, Object> input = new HashMap<>();
		input.put("Transaction Code (TYTN)", args[2]);
		if (args.length > 3) {
			input.put("Last Batch Number (EDBT)", args[3]);
		}
		if (args.length > 4) {
			input.put("Max Quantity Transactions", Integer.valueOf(args[4]));
		}
		Object result = args[0].equals("metadata")
				? driver.getTransactionMetadata(session.getSessionID(), args[1], input, cache)
				: driver.getEventUnprocessed(session.getSessionID(), args[1], input, cache);

		ObjectMapper mapper = new ObjectMapper().enable(SerializationFeature.INDENT_OUTPUT)
				.registerModule(new SimpleModule().addSerializer(MathNumeric.class, ToStringSerializer.instance));
		System.out.println(mapper.writeValueAsString(result));
		session.logoff();
	}
}
