/*
 * Exercises ServiceTree's address choice with no registry at all. Each test loads services into
 * the static tree through updateServiceAddressInfoPart. It then asks getAvailableService, getURL
 * or getAllURL. Every service gets its own name, so tests sharing the tree do not disturb one
 * another.
 */
package com.veltezo.operation.platform.tsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

import com.veltezo.operation.platform.tsg.client.caller.rest.RequestParam;
import com.veltezo.operation.platform.tsg.client.exception.NoServiceAvailableException;
import com.veltezo.operation.platform.tsg.client.exception.ServiceForbidenException;
import com.veltezo.operation.platform.tsg.client.service.ServiceAddress;
import com.veltezo.operation.platform.tsg.client.service.ServiceAddressInfo;
import com.veltezo.operation.platform.tsg.client.service.ServiceInfo;
import com.veltezo.operation.platform.tsg.client.service.ServiceTree;

/** How ServiceTree picks an address. */
public class ServiceTreeTest {

    private static ServiceAddress address(String host, String region, String vgroups, int weight) {
        ServiceAddress sa = new ServiceAddress();
        sa.setProviderAddress(host);
        sa.setRegion(region);
        sa.setVgroups(vgroups);
        sa.setLoadBalanceWeight(weight);
        return sa;
    }

    /**
     * Adds one service with mapping /a/{id}/b/{k} to the static tree. A service-level ableFlag of
     * 1 forbids the whole service.
     */
    private static void put(String name, String strategy, int ableFlag, ServiceAddress... addresses) {
        ServiceInfo info = new ServiceInfo();
        info.setName(name);
        info.setMapping("/a/{id}/b/{k}");
        info.setLoadBalanceStrategy(strategy);
        info.setAbleFlag(ableFlag);
        ServiceAddressInfo sai = new ServiceAddressInfo();
        sai.setServiceInfo(info);
        sai.setServiceAddressList(new ArrayList<ServiceAddress>(Arrays.asList(addresses)));
        ServiceTree.updateServiceAddressInfoPart(Arrays.asList(sai));
    }

    private static String pick(String name, String vgroups, String region, int flag) throws Exception {
        return ServiceTree.getAvailableService(name, vgroups, region, flag).getProviderAddress();
    }

    @Test
    public void regionFirstElseAnyUnlessRegionWasChosen() throws Exception {
        // h1 sits in r1 with group g1; h2 sits in r2 with groups g2 and g3.
        put("S.Region", "random", 0, address("h1:1", "r1", "g1", 1), address("h2:1", "r2", "g2@g3", 1));
        assertEquals("h1:1", pick("S.Region", null, "r1", 0));
        // Empty vgroups filters nothing, like null, and flag 1 is satisfied because r2 has h2.
        assertEquals("h2:1", pick("S.Region", "", "r2", 1));
        Set<String> any = new HashSet<String>();
        // With r3 absent and flag 0, the pick falls back to all addresses. Fifty random picks miss
        // one of the two only with chance 2 × 0.5^50.
        for (int i = 0; i < 50; i++) {
            any.add(pick("S.Region", null, "r3", 0));
        }
        assertEquals(2, any.size());
        try {
            // Flag 1 forbids that fallback, so an absent region fails instead.
            pick("S.Region", null, "r3", 1);
            fail("region chosen and absent");
        } catch (NoServiceAvailableException expected) {
        }
        // Group g3 matches only h2's g2@g3. That leaves r1 without a candidate, so flag 0 falls
        // back to h2 in r2.
        assertEquals("h2:1", pick("S.Region", "g3", "r1", 0));
        try {
            // The region fallback never lifts the group filter, so a group no address lists fails.
            pick("S.Region", "g9", "r1", 0);
            fail("no address in the vgroup");
        } catch (NoServiceAvailableException expected) {
        }
    }

    @Test
    public void roundAlternatesAndWeightFavoursHeavy() throws Exception {
        put("S.Round", "round", 0, address("h1:1", "r1", null, 1), address("h2:1", "r1", null, 1));
        // Round robin over two equal addresses: consecutive picks differ and the third repeats the
        // first.
        String first = pick("S.Round", null, "r1", 0);
        String second = pick("S.Round", null, "r1", 0);
        assertEquals(2, new HashSet<String>(Arrays.asList(first, second)).size());
        assertEquals(first, pick("S.Round", null, "r1", 0));

        ServiceAddress disabled = address("h3:1", "r1", null, 100);
        disabled.setAbleFlag(1);
        // h3 has the largest weight but is disabled, and h1 has weight 0, so h2 must win all 20
        // picks.
        put("S.Weight", "weight", 0, address("h1:1", "r1", null, 0), address("h2:1", "r1", null, 5), disabled);
        for (int i = 0; i < 20; i++) {
            assertEquals("h2:1", pick("S.Weight", null, "r1", 0));
        }
        // A zero weight in last position is also never picked.
        put("S.WeightLastZero", "weight", 0, address("h1:1", "r1", null, 5), address("h2:1", "r1", null, 0));
        for (int i = 0; i < 20; i++) {
            assertEquals("h1:1", pick("S.WeightLastZero", null, "r1", 0));
        }
        put("S.WeightNone", "weight", 0, address("h1:1", "r1", null, 0));
        try {
            pick("S.WeightNone", null, "r1", 0);
            fail("no weight");
        } catch (NoServiceAvailableException expected) {
        }
    }

    @Test
    public void forbiddenServiceAndUrlParams() throws Exception {
        // Service-level ableFlag 1 raises ServiceForbidenException even though its one address is
        // usable.
        put("S.Off", "random", 1, address("h1:1", "r1", null, 1));
        try {
            pick("S.Off", null, "r1", 0);
            fail("forbidden");
        } catch (ServiceForbidenException expected) {
        }
        put("S.Url", "random", 0, address("h1:1", "r1", null, 1));
        RequestParam request = new RequestParam();
        request.setServiceName("S.Url");
        request.setRegion("r1");
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("id", "7");
        params.put("k", "x");
        request.setUrlParam(params);
        assertEquals("Http://h1:1/a/7/b/x", ServiceTree.getURL(request));
        assertEquals(Arrays.asList("Http://h1:1/a/7/b/x"), ServiceTree.getAllURL("S.Url", null, params));
        // An unknown service yields an empty list from getAllURL, not an exception.
        assertTrue(ServiceTree.getAllURL("S.Nowhere", null, null).isEmpty());
    }
}
