// Stands in for the game server: a bench's settings, named by its id.
package com.hypixel.hytale.server.core.asset.type.blocktype.config.bench;

public class Bench {

    private String id;

    public String getId() {
        return id;
    }
}
