// Stands in for the game server: a world; it runs the tasks handed to it on the caller's thread.
package com.hypixel.hytale.server.core.universe.world;

import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;

public class World {

    private final ChunkStore chunkStore = new ChunkStore();

    public ChunkStore getChunkStore() {
        return chunkStore;
    }

    public void execute(Runnable task) {
        task.run();
    }
}
