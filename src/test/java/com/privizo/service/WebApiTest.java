/*
 * Exercises WebApi's device, family-member, point-check and listener calls end to end against the
 * server that StandIns starts, with call turning each asynchronous callback into a plain result.
 * Results are compared as raw JSON text or as "failed <code>" strings, so an error reply shows up
 * as a value rather than an exception. The steps of the single test depend on one another: each
 * unbind is checked against the state that the previous bind left.
 */
package com.privizo.service;

import static com.privizo.StandIns.await;
import static com.privizo.StandIns.call;
import static com.privizo.StandIns.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.privizo.StandIns;
import com.privizo.model.UserInfo;
import com.umeng.ResultCallback;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The backend calls in WebApi against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WebApiTest {

    /**
     * Starts the server once for the whole class; stop() shuts it down after the last test.
     */
    @BeforeClass
    public static void start() {
        StandIns.start();
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Test
    public void devicesFamilyListenersAndPointChecks() throws Exception {
        final UserInfo mum = StandIns.signUpAndLogIn("13600000002");
        // A second account signs up and logs in after mum's; from here on mum is only addressed,
        // by phone and id, as the other party of the family and listener calls.
        StandIns.signUpAndLogIn("13600000001");
        final WebApi api = new WebApi();

        final Map<String, String> device = new HashMap<>();
        device.put("model", "FitPatch-H1");
        device.put("mac", "AA:BB:CC:DD:EE:FF");
        call(cb -> api.bindDevice("FP0001", device, cb));
        assertTrue(call(cb -> WebApi.getDeviceInfo("FP0001", cb)).contains("\"model\":\"FitPatch-H1\""));
        assertEquals(Collections.singletonList("FP0001"), boundDevices(api));
        call(cb -> api.unbindDevice("FP0001", cb));
        assertEquals(Collections.emptyList(), boundDevices(api));
        // Unbinding a device that is no longer bound fails with 404 rather than succeeding twice.
        assertEquals("failed 404", call(cb -> api.unbindDevice("FP0001", cb)));

        call(cb -> api.sendBindVerification(mum.phone, cb));
        // The verification code is read back from the SMS the server recorded for mum's phone, so
        // the bind can only succeed after sendBindVerification.
        call(cb -> api.bindFamilyMember(mum.phone, "Mum", server.lastSmsCode(mum.phone), cb));
        assertTrue(call(api::getFamilyMembers).contains("\"callName\":\"Mum\""));
        // A point check for mum's "U:" id passes while she is a family member and is refused with
        // 403 once she is unbound.
        assertTrue(call(cb -> api.verifyPoint("100002", "U:" + mum.id, "key", cb)).contains("\"verified\":true"));
        call(cb -> api.unbindFamilyMember(mum.phone, cb));
        assertEquals("[]", call(api::getFamilyMembers));
        assertEquals("failed 403", call(cb -> api.verifyPoint("100002", "U:" + mum.id, "key", cb)));

        // addListener answers with the full listener list, here just mum's "U:" id, and
        // removeListener with the list after removal.
        assertEquals("[\"U:" + mum.id + "\"]", call(cb -> api.addListener(mum.id, cb)));
        assertEquals("[]", call(cb -> api.removeListener(mum.id, cb)));
    }

    /**
     * Adapts getBoundDevices' callback to a return value: success keeps the list, failure becomes
     * the one-element list "failed <code>", and await waits until either has filled the slot.
     */
    private static List<String> boundDevices(WebApi api) throws Exception {
        final Object[] answer = new Object[1];
        api.getBoundDevices(new ResultCallback<List<String>>() {
            @Override
            public void onSuccess(List<String> data) {
                answer[0] = data;
            }

            @Override
            public void onFailure(int code, String message, Throwable throwable) {
                answer[0] = Arrays.asList("failed " + code);
            }
        });
        return (List<String>) await(() -> answer[0]);
    }
}
