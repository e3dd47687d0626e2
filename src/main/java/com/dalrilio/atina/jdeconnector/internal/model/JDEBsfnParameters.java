/*
 * Holds business function names in a private set that drops duplicates and keeps insertion order.
 */
package com.dalrilio.atina.jdeconnector.internal.model;

import java.util.LinkedHashSet;
import java.util.Set;

public class JDEBsfnParameters {
	
	
	private Set<String> bussinessFunctions = new LinkedHashSet<String>();
}
