// Stands in for the game server: a bench that processes recipes, with the fuel it may burn.
package com.hypixel.hytale.server.core.asset.type.blocktype.config.bench;

public class ProcessingBench extends Bench {

    private String[] fuel;

    public String[] getFuel() {
        return fuel;
    }
}
