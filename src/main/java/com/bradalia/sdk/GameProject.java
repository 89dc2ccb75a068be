package com.bradalia.sdk;

/**
 * Games with their own handling in the SDK, by numeric game id.
 */
public enum GameProject {
    ddgatxm(1024);

    private final int value;

    GameProject(int value) {
        this.value = value;
    }

    /**
     * The numeric game id for this constant, for example 1024 for ddgatxm.
     */
    public int getValue() {
        return value;
    }
}
