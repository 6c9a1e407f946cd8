/*
 * Starts the local server and checks that RemoteConfig answers a flag fetched from it, and returns
 * the caller's default for an unknown key. The reads come after awaitFlag so that they see the
 * fetched values.
 */
package com.melnovio.netmaster.app.config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import local.LocalServer;

import static com.melnovio.netmaster.TestHelper.awaitFlag;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {

    @Test
    public void answersTheFetchedFlagsElseTheDefault() throws Exception {
        LocalServer.start(18765);
        RemoteConfig config = RemoteConfig.getInstance();
        config.init(RuntimeEnvironment.getApplication());
        awaitFlag("switch-wifi");
        assertTrue(config.getBoolean("wemob-signal", false));
        // For an unknown key the result follows the default passed in, whether that default is
        // true or false.
        assertTrue(config.getBoolean("no-such-flag", true));
        assertFalse(config.getBoolean("no-such-flag", false));
    }
}
