// Stands in for the game server: the store of a world's block components.
package com.hypixel.hytale.server.core.universe.world.storage;

import com.hypixel.hytale.component.Store;

public class ChunkStore extends Store<ChunkStore> {

    public Store<ChunkStore> getStore() {
        return this;
    }
}
