/*
 * Shows that a delayed message from Rune reaches a listener set after the send, because the
 * handler reads the shared listener only when the message is handled. The main looper's clock is
 * advanced in two steps around the 1000 ms delay.
 */
package com.rentato.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RuneTest {

    @Test
    public void delayedMessageReachesTheListenerSetAfterSending() {
        List<Integer> received = new ArrayList<>();
        Rune.sendHandlerMessage(7, 1000);
        Rune.setOnHandlerListener((Message msg) -> received.add(msg.what));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(received.isEmpty());
        // In total 500 + 600 = 1100 ms has now passed, beyond the 1000 ms delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(List.of(7), received);
    }
}
