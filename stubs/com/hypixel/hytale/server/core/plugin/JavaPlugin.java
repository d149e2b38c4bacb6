// Stands in for the game server: the base of a plugin, with the lifecycle that the server calls.
package com.hypixel.hytale.server.core.plugin;

import java.nio.file.Path;

public abstract class JavaPlugin {

    private final JavaPluginInit init;

    public JavaPlugin(JavaPluginInit init) {
        this.init = init;
    }

    protected void setup() {}

    protected void start() {}

    protected void shutdown() {}

    public Path getDataDirectory() {
        return init.dataDirectory();
    }
}
