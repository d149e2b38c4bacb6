// Stands in for the game server: a processing bench placed in a world; it burns no fuel and crafts nothing by itself.
package com.hypixel.hytale.builtin.crafting.component;

import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.bench.ProcessingBench;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;

public class ProcessingBenchBlock {

    private static final ComponentType<ChunkStore, ProcessingBenchBlock> TYPE = new ComponentType<>(ProcessingBenchBlock.class);

    private ProcessingBench bench;
    private String recipe;
    private float fuelTime;
    private float inputProgress;
    private boolean active;

    public static ComponentType<ChunkStore, ProcessingBenchBlock> getComponentType() {
        return TYPE;
    }

    public ProcessingBench getBench() {
        return bench;
    }
}
