package com.pax.vas.garvoro;

import org.junit.After;
import org.junit.Before;

/** A test against TestHost's server on 127.0.0.1, with the SDK's state reset around it. */
public abstract class HostTest {

    protected String url;

    /**
     * Each test gets a new server on a free port, and start also resets the SDK state.
     */
    @Before
    public void startHost() throws Exception {
        url = TestHost.start();
    }

    @After
    public void stopHost() throws Exception {
        TestHost.stop();
    }
}
