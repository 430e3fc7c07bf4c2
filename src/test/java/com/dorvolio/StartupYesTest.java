package com.dorvolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** 是 at start-up, with the stand-in community server running on the manifest's port. */
public class StartupYesTest {
    @Test
    public void answeringYesAtStartConnectsThenOpensTheMainMenu() throws Exception {
        assertEquals(92, Phone.start().state);
        Phone.press(Phone.SOFT_LEFT);
        Phone.await(3);
        assertTrue(unnamed.NetService.isConnected());
    }
}
