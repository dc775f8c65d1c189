/*
 * Checks that a PutRequest carries the PUT method, and that a RequestState built with 1000 as its
 * first argument counts as expired only for times after 1000, not at 999 or 1000.
 */
package net.rentarex;

import org.junit.Test;

import lib.client.sdk.android.net.http.HttpMethod;

import static org.junit.Assert.*;

public class RequestStateTest {

    @Test
    public void putRequestIsAPutAndStateLivesUntilItsExpiryHasPassed() {
        assertEquals(HttpMethod.PUT, new PutRequest(null, "tones.example", "/orderTones/", null).method);
        RequestState state = new RequestState(1000, null, null, null, null, null, null, 30, 3);
        assertFalse(state.isExpired(999));
        assertFalse(state.isExpired(1000));
        assertTrue(state.isExpired(1001));
    }
}
