// Stands in for the game server: runs the plugin that manifest.json names on worlds read from a file.
package com.hypixel.hytale.server.core.plugin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.hypixel.hytale.builtin.crafting.component.ProcessingBenchBlock;
import com.hypixel.hytale.server.core.HytaleServer;
import com.hypixel.hytale.server.core.universe.Universe;
import com.hypixel.hytale.server.core.universe.world.World;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class PluginManager {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    // Args: world file, data folder, milliseconds to run. Prints the benches at the end.
    public static void main(String[] args) throws Exception {
        Map<String, List<ProcessingBenchBlock>> worlds = loadWorlds(Files.readString(Path.of(args[0])));
        JavaPlugin plugin = load(Path.of(args[1]));
        Thread.sleep(Long.parseLong(args[2]));
        plugin.shutdown();
        HytaleServer.SCHEDULED_EXECUTOR.shutdown();
        HytaleServer.SCHEDULED_EXECUTOR.awaitTermination(10, TimeUnit.SECONDS);
        System.out.println(GSON.toJson(worlds));
    }

    // World name to bench blocks, put into the universe.
    public static Map<String, List<ProcessingBenchBlock>> loadWorlds(String json) {
        Map<String, List<ProcessingBenchBlock>> worlds = GSON.fromJson(json, new TypeToken<Map<String, List<ProcessingBenchBlock>>>() {}.getType());
        worlds.forEach((name, benches) -> {
            World world = new World();
            world.getChunkStore().getStore().components.addAll(benches);
            Universe.get().getWorlds().put(name, world);
        });
        return worlds;
    }

    public static JavaPlugin load(Path dataFolder) throws Exception {
        String manifest = new String(PluginManager.class.getResourceAsStream("/manifest.json").readAllBytes());
        Class<?> main = Class.forName((String) GSON.fromJson(manifest, Map.class).get("Main"));
        JavaPlugin plugin = (JavaPlugin) main.getConstructor(JavaPluginInit.class).newInstance(new JavaPluginInit(dataFolder));
        plugin.setup();
        plugin.start();
        return plugin;
    }
}
