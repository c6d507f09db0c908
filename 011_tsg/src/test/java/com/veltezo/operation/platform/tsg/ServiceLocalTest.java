/*
 * Runs TSPCommonClient with a registry address that no socket listens on. The port is taken from a
 * ServerSocket bound to port 0 and closed again, so every connect is refused. One test proves
 * start still learns the region and routes calls from a tree file placed in the client directory.
 * The other proves that stop ends the reconnect attempts. Region and directory are static on
 * TSPCommonClient, so state set here is shared by every client in the JVM.
 */
package com.veltezo.operation.platform.tsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.eclipse.jetty.server.Server;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.veltezo.operation.platform.tsg.base.core.utils.JsonUtil;
import com.veltezo.operation.platform.tsg.client.config.RegisterConfig;
import com.veltezo.operation.platform.tsg.client.proxy.tsg.TSPCommonClient;
import com.veltezo.operation.platform.tsg.client.service.ServiceAddress;
import com.veltezo.operation.platform.tsg.client.service.ServiceAddressInfo;
import com.veltezo.operation.platform.tsg.client.service.ServiceInfo;
import com.veltezo.operation.platform.tsg.client.service.ServiceTreeInfo;

/**
 * With the registry down, the client resolves services from the saved ServiceTreeInfo.txt. The
 * stop test runs last: disConnect stops the local loader that all connectors share.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ServiceLocalTest {

    @Test
    public void registryDownLoadsSavedTree() throws Exception {
        Server jetty = TestServer.start(null);
        ServerSocket closed = new ServerSocket(0);
        int downPort = closed.getLocalPort();
        closed.close();
        File dir = Files.createTempDirectory("tsg-local").toFile();
        ServiceInfo info = new ServiceInfo();
        info.setName("Test.Echo");
        info.setMapping("/echo/{id}");
        info.setMethod("POST");
        ServiceAddress address = new ServiceAddress();
        address.setProviderAddress("127.0.0.1:" + TestServer.port(jetty));
        address.setRegion("r9");
        ServiceAddressInfo sai = new ServiceAddressInfo();
        sai.setServiceInfo(info);
        sai.setServiceAddressList(Arrays.asList(address));
        ServiceTreeInfo saved = new ServiceTreeInfo();
        saved.setRegion("r9");
        // The file's region r9 and the address's region r9 are what the client must report and
        // route by once the file is loaded.
        saved.setServiceTree(Collections.singletonMap("Test.Echo", sai));
        FileOutputStream out = new FileOutputStream(new File(dir, "ServiceTreeInfo.txt"));
        out.write(JsonUtil.toString(saved).getBytes("UTF-8"));
        out.close();

        // The static directory is set before start, so start finds ServiceTreeInfo.txt here.
        TSPCommonClient.setDir(dir.getPath());
        TSPCommonClient client = new TSPCommonClient();
        RegisterConfig registerConfig = new RegisterConfig();
        registerConfig.setRegistryAddress("127.0.0.1:" + downPort);
        client.setRegisterConfig(registerConfig);
        try {
            client.start();
            // The region can appear after start returns, so the test polls up to 100 × 50 ms,
            // about 5 s, for it to become r9.
            for (int i = 0; i < 100 && !"r9".equals(TSPCommonClient.getRegion()); i++) {
                Thread.sleep(50);
            }
            assertEquals("r9", TSPCommonClient.getRegion());
            // The echo reply proves the call reached the Jetty address listed only in the file,
            // with {id} filled from the map.
            String reply = client.call("Test.Echo", "offline", "POST", Collections.singletonMap("id", "1"));
            assertTrue(reply, reply.startsWith("POST /echo/1 data=offline"));
        } finally {
            client.stop();
            jetty.stop();
        }
    }

    @Test
    public void stopWhileRegistryDownEndsReconnecting() throws Exception {
        ServerSocket closed = new ServerSocket(0);
        int downPort = closed.getLocalPort();
        closed.close();
        TSPCommonClient client = new TSPCommonClient();
        RegisterConfig registerConfig = new RegisterConfig();
        registerConfig.setRegistryAddress("127.0.0.1:" + downPort);
        client.setRegisterConfig(registerConfig);
        client.start();
        // 300 ms lets the client begin trying the dead registry address before stop is called.
        Thread.sleep(300);
        client.stop();
        // Reconnect threads may need a moment to see the stop, so the check polls for up to 40 ×
        // 50 ms, about 2 s.
        for (int i = 0; i < 40 && reconnecting(); i++) {
            Thread.sleep(50);
        }
        assertFalse(reconnecting());
    }

    /**
     * Detects reconnect work by scanning every live thread's stack for a frame of method reconnect
     * in a class whose name ends in MinaConnector. This needs no handle on the connector's
     * threads.
     */
    private static boolean reconnecting() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().endsWith("MinaConnector") && "reconnect".equals(frame.getMethodName())) {
                    return true;
                }
            }
        }
        return false;
    }
}
