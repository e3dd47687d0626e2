/*
 * Collects one transaction's column values by alias, where a repeated alias replaces the earlier
 * value and the getter returns the live map.
 */
package com.dalrilio.atina.jdeconnector.internal.pollMBFEvent;

import java.util.HashMap;
import java.util.Map;

public class PollEventTrasactionUnprocessed {
    private Map<String, Object> transactionsParameters;

    public PollEventTrasactionUnprocessed() {
        transactionsParameters = new HashMap<>();
    }

    public void addColumn(String alias, Object value) {
        transactionsParameters.put(alias, value);
    }

    public Map<String, Object> getTransactionParameters() {
        return transactionsParameters;
    }

}
