package com.lanmevia.chargestation;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;

import standin.backend.StandInBackend;

/**
 * What each test starts and ends with: a fresh stand-in backend that the app points at and, after
 * the test, the app's process ended and the backend stopped. A subclass's own @Before runs after
 * the backend has started, its own @After before the backend stops.
 */
public abstract class OnStandInBackend {

    protected StandInBackend backend;
    protected AppContext app;

    @Before
    public void startBackend() throws Exception {
        backend = AppRunner.startBackend();
        app = (AppContext) RuntimeEnvironment.getApplication();
    }

    @After
    public void endProcessAndStopBackend() {
        AppRunner.newProcess();
        backend.stop();
    }

    /** Points the app at a loopback port nothing listens on until the returned closer runs. */
    protected Runnable backendUnreachable() throws Exception {
        int closed;
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        System.setProperty("chargestation.server", "127.0.0.1:" + closed);
        return () -> System.setProperty("chargestation.server", "127.0.0.1:" + backend.port());
    }
}
