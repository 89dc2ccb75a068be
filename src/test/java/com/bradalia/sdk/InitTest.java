/*
 * Checks init: the game hears that it finished, a refused init is tried again after a delay, and
 * the device activation reaches the server only once, even across a new process.
 */
package com.bradalia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.util.PrefsHelper;
import example.GameActivity;
import gameserver.GameServer;

public class InitTest extends SdkTestBase {

    @Test
    public void initFinishesAndActivatesDevice() {
        startGame();
        assertEquals("onInitFinished true", game.events.get(0));
        waitFor(() -> GameServer.activations().size() == 1);
    }

    @Test
    public void refusedInitIsAskedAgainASecondLater() {
        // One refusal is queued: the server turns down the first init and counts down to 0, its
        // refusal text is toasted, and the retry comes at least 1000 ms of uptime later.
        GameServer.refuseInits = 1;
        long start = SystemClock.uptimeMillis();
        startGame();
        assertEquals(0, GameServer.refuseInits);
        assertEquals("init refused", lastToast());
        assertTrue(SystemClock.uptimeMillis() - start >= 1000);
    }

    @Test
    public void activationIsRecordedOnce() throws Exception {
        startGame();
        // The activation flag in preferences marks activation as sent, so a new process with a
        // fresh GameActivity must not send it again.
        waitFor(() -> "true".equals(PrefsHelper.getString(game, "ald_activate")));
        newProcess();
        GameActivity again = Robolectric.buildActivity(GameActivity.class).setup().get();
        waitFor(() -> again.events.contains("onInitFinished true"));
        // Half a second of wall time is let pass, so that any late second activation would reach
        // the server before the count.
        long settle = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > settle);
        assertEquals(1, GameServer.activations().size());
    }
}
