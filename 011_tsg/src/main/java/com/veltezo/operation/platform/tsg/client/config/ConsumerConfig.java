/*
 * Holds a consumer's referenced service names, deduplicated when set.
 */
package com.veltezo.operation.platform.tsg.client.config;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ConsumerConfig {
    /**
     * Stays null until the setter runs.
     */
    private List<String> refferenceService;

    public void setRefferenceService(List<String> list) {
        Set<String> serviceUnique = new HashSet<String>();
        if (null != list && list.size() > 0) {
            for (String service : list) {
                serviceUnique.add(service);
            }
        }
        // Copied from a HashSet, so input order is lost; a null or empty list gives an empty list.
        refferenceService = new ArrayList<String>(serviceUnique);
    }

    public List<String> getRefferenceService() {
        return refferenceService;
    }
}
