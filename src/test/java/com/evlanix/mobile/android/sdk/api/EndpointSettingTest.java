package com.evlanix.mobile.android.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Test;

/**
 * The setting that points the SDK at a stand-in takes this machine only: any other host keeps
 * the real endpoint, with TLS and pinning.
 */
public class EndpointSettingTest {

    private final String earlier = System.getProperty("evlanix.endpoint.url");

    @After
    public void restore() {
        if (earlier == null) System.clearProperty("evlanix.endpoint.url");
        else System.setProperty("evlanix.endpoint.url", earlier);
    }

    private static String local(String setting) {
        System.setProperty("evlanix.endpoint.url", setting);
        return EndpointUrlMatcher.localEndpoint();
    }

    @Test
    public void onlyALoopbackHostIsTaken() {
        assertEquals("http://127.0.0.1:8080/api", local("http://127.0.0.1:8080/api"));
        assertEquals("http://localhost:8080", local("http://localhost:8080"));
        assertNull(local("http://127.attacker.example:8080"));
        assertNull(local("http://127.0.0.1.attacker.example"));
        assertNull(local("http://10.0.0.2:8080"));
    }
}
