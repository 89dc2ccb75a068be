package com.bradalia.sdk;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import gameserver.GameServer;

public class InitTest extends SdkTestBase {

    @Test
    public void initFinishesAndActivatesDevice() {
        startGame();
        assertEquals("onInitFinished true", game.events.get(0));
        waitFor(() -> GameServer.activations().size() == 1);
    }
}
