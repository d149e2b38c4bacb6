// Stands in for the game server: what it hands a plugin it creates, the plugin's data folder.
package com.hypixel.hytale.server.core.plugin;

import java.nio.file.Path;

public record JavaPluginInit(Path dataDirectory) {
}
