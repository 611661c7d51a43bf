/*
 * Tests Garvoro's setup against `HostTest`'s server. The first test covers `init`'s effects on the
 * crash core and on the signed config request. The second covers the settings that `init` requires
 * and the cases where it does nothing. The third checks that the profile service stores what it
 * fetched.
 */
package com.pax.vas.garvoro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pax.vas.garvoro.common.exception.InitFailedException;
import com.pax.vas.garvoro.exception.bean.ExceptionProfile;
import com.pax.vas.garvoro.profile.service.ProfileService;
import com.pax.vas.garvoro.reporter.Garvoro;

import app.config.Logger;
import app.net.multipart.HmacSigner;
import app.net.multipart.PrefsHelper;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GarvoroTest extends HostTest {


    @Test
    public void initConfiguresTheCrashCoreAndSignsAnalyticsRequests() throws Exception {
        TestHost.answer("GET custom/event", 200, "{\"version\":3,\"eventList\":[]}");
        TestHost.init(url);

        assertTrue(Garvoro.INSTANCE.isInitialised());
        assertSame(Logger.getCrashReporter(), Thread.getDefaultUncaughtExceptionHandler());
        TestHost.runQueued();

        RecordedRequest config = TestHost.sent("GET custom/event").get(0);
        assertEquals("access-1", config.getHeader("access-key"));
        assertEquals("71", config.getHeader("X-SDK-VERSION"));
        // The signature is recomputed from the timestamp header the request actually sent, so the
        // check does not depend on the clock.
        long timestamp = Long.parseLong(config.getHeader("timestamp"));
        assertEquals(HmacSigner.signWithNonce("access-1", "secret-1", timestamp), config.getHeader("signature"));
        assertEquals(3L, PrefsHelper.getLong(TestHost.app(), "event_version", -1L));
    }

    @Test
    public void initFailsWithoutItsSettingsAndIsSkippedWhenBypassedOrRepeated() throws Exception {
        // Puts a null value under the key, so the check after `install` fails for want of an
        // access key.
        TestHost.setAccessKey(null);
        try {
            Garvoro.INSTANCE.init();
            fail("no application");
        } catch (InitFailedException expected) {
        }
        Garvoro garvoro = Garvoro.INSTANCE.install(TestHost.app()).setSecret("secret-1").setAlias("alias-1")
                .setFormUri(url).watchANR(false).watchNative(false);
        try {
            garvoro.init();
            fail("no access key");
        } catch (InitFailedException expected) {
        }
        TestHost.setAccessKey("access-1");
        garvoro.setSecret(null);
        try {
            garvoro.init();
            fail("no terminal id");
        } catch (InitFailedException expected) {
        }
        garvoro.setSecret("secret-1").setAlias("");
        try {
            garvoro.init();
            fail("no alias");
        } catch (InitFailedException expected) {
        }
        garvoro.setAlias("alias-1").bypassInit(true).init();
        assertFalse(Logger.isInitialized());

        garvoro.bypassInit(false).watchANR(false).watchNative(false).init();
        Object reporter = Logger.getCrashReporter();
        garvoro.init();
        assertSame(reporter, Logger.getCrashReporter());
    }

    @Test
    public void profileServiceStoresTheFetchedProfile() throws Exception {
        TestHost.init(url);
        TestHost.answer("GET profile/exception", 200, "{\"javaEnable\":true,\"anrWifiOnly\":true,\"version\":4}");
        TestHost.run(ProfileService.newIntent(TestHost.app()));

        ExceptionProfile profile = PrefsHelper.getObject(TestHost.app(), "exception_profile", ExceptionProfile.class, null);
        assertNotNull(profile);
        assertEquals(Long.valueOf(4), profile.getVersion());
        assertTrue(profile.getAnrWifiOnly());
        assertNull(profile.getNativeEnable());
    }
}
