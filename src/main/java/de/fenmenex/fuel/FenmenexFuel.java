/*
 * Loads per-bench settings from config.json in the plugin data directory, then on a fixed-rate
 * timer visits the processing bench blocks of every world and rewrites their private state through
 * reflection. setup must run first: it loads and clamps the config, resolves four private fields
 * and the component type. start schedules the scan only if both lookups succeeded. Each scan runs
 * on the owning world's executor and changes only benches whose id has a config entry. shutdown
 * cancels the timer.
 */
package de.fenmenex.fuel;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.hypixel.hytale.builtin.crafting.component.ProcessingBenchBlock;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.HytaleServer;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.bench.Bench;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.bench.ProcessingBench;
import com.hypixel.hytale.server.core.plugin.JavaPlugin;
import com.hypixel.hytale.server.core.plugin.JavaPluginInit;
import com.hypixel.hytale.server.core.universe.Universe;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

public class FenmenexFuel extends JavaPlugin {

    /**
     * fuelFree keeps fuel topped up only for benches that define fuel; speedMultiplier is clamped
     * to 1..10 by loadConfig, and 1 adds no extra progress.
     */
    private static class BenchSettings {
        boolean fuelFree = true;
        int speedMultiplier = 10;
    }

    /**
     * These defaults are written to config.json on first run; map keys must equal Bench.getId()
     * exactly. Furnace and Campfire get both effects, while Salvagebench and Tannery get only the
     * speedup.
     */
    private static class FuelConfig {
        int scanIntervalMs = 500;
        Map<String, BenchSettings> benches = new HashMap<>();

        FuelConfig() {
            benches.put("Furnace",    new BenchSettings());
            benches.put("Campfire",   new BenchSettings());
            BenchSettings salvage = new BenchSettings();
            salvage.fuelFree = false;
            benches.put("Salvagebench", salvage);
            BenchSettings tannery = new BenchSettings();
            tannery.fuelFree = false;
            benches.put("Tannery", tannery);
        }
    }

    private FuelConfig config = new FuelConfig();
    private ScheduledFuture<?> scanTask;

    /**
     * Private fields of ProcessingBenchBlock, looked up by name once; start refuses to schedule
     * scans unless all four resolved.
     */
    private Field fuelTimeField, inputProgressField, activeField, recipeField;
    private boolean reflectionReady = false;
    private ComponentType<ChunkStore, ProcessingBenchBlock> pbsComponentType;

    public FenmenexFuel(@Nonnull JavaPluginInit init) {
        super(init);
    }

    @Override
    protected void setup() {
        loadConfig();
        initReflection();
        initComponentType();
    }

    @Override
    protected void start() {
        // Without the fields or the component type every bench access would fail, so no task is
        // scheduled at all.
        if (!reflectionReady || pbsComponentType == null) return;

        // loadConfig already clamps to 100..5000; for example, 500 ms gives two scans per second.
        int interval = Math.max(config.scanIntervalMs, 100);
        scanTask = HytaleServer.SCHEDULED_EXECUTOR.scheduleAtFixedRate(() -> {
            try {
                // The scheduler thread only dispatches; each world's scan is handed to
                // world.execute. Exceptions are swallowed because a throwing run would stop
                // scheduleAtFixedRate from running again.
                Universe.get().getWorlds().forEach((name, world) ->
                    world.execute(() -> {
                        try { scanBenches(world); } catch (Exception ignored) {}
                    })
                );
            } catch (Exception ignored) {}
        }, interval, interval, TimeUnit.MILLISECONDS);
    }

    @Override
    protected void shutdown() {
        // Passing false lets a scan already in progress finish.
        if (scanTask != null) scanTask.cancel(false);
    }

    private void initComponentType() {
        try {
            // On failure the type stays null, which start treats as a reason to skip scanning.
            pbsComponentType = ProcessingBenchBlock.getComponentType();
        } catch (Exception e) {
        }
    }

    private void scanBenches(World world) {
        // The configured interval stands in for elapsed time per scan; 500 ms gives dt = 0.5.
        float dt = config.scanIntervalMs / 1000f;

        world.getChunkStore().getStore().forEachChunk(pbsComponentType, (chunk, buf) -> {
            for (int i = 0; i < chunk.size(); i++) {
                ProcessingBenchBlock pbs = chunk.getComponent(i, pbsComponentType);
                if (pbs == null) continue;
                // Catching per bench keeps one failing bench from stopping the rest of the chunk.
                try {
                    processBench(pbs, dt);
                } catch (Exception ignored) {}
            }
        });
    }

    // Keeps fuel-using benches topped up and adds extra input progress per scan tick.
    private void processBench(ProcessingBenchBlock pbs, float dt) throws Exception {
        Bench bench = pbs.getBench();
        if (bench == null) return;
        String benchId = bench.getId();
        if (benchId == null) return;

        BenchSettings settings = config.benches.get(benchId);
        if (settings == null) return;

        boolean hasFuel = false;
        // Only ProcessingBench definitions expose a fuel list; any other bench type counts as
        // fuel-less, so fuelFree does nothing for it.
        if (bench instanceof ProcessingBench pb) {
            hasFuel = pb.getFuel() != null && pb.getFuel().length > 0;
        }

        float fuelTime = fuelTimeField.getFloat(pbs);
        boolean active  = activeField.getBoolean(pbs);
        Object  recipe  = recipeField.get(pbs);

        if (settings.fuelFree && hasFuel) {
            // Refilling once it drops below 100 keeps the bench from running dry between scans; 80
            // becomes 999, while 150 is left alone.
            if (fuelTime < 100f) fuelTimeField.setFloat(pbs, 999f);
            // Only a bench holding a recipe is switched on; an idle bench stays inactive.
            if (!active && recipe != null) {
                activeField.setBoolean(pbs, true);
                active = true;
            }
        }

        // With multiplier 10 and dt 0.5, each scan adds 4.5 to inputProgress; the > 1 guard skips
        // multiplier 1, which would add nothing.
        if (settings.speedMultiplier > 1 && active && recipe != null) {
            float progress = inputProgressField.getFloat(pbs);
            progress += (settings.speedMultiplier - 1) * dt;
            inputProgressField.setFloat(pbs, progress);
        }
    }

    private void initReflection() {
        try {
            fuelTimeField      = ProcessingBenchBlock.class.getDeclaredField("fuelTime");
            fuelTimeField.setAccessible(true);
            inputProgressField = ProcessingBenchBlock.class.getDeclaredField("inputProgress");
            inputProgressField.setAccessible(true);
            activeField        = ProcessingBenchBlock.class.getDeclaredField("active");
            activeField.setAccessible(true);
            recipeField        = ProcessingBenchBlock.class.getDeclaredField("recipe");
            recipeField.setAccessible(true);
            // This flag is set only after all four lookups succeed.
            reflectionReady = true;
        } catch (NoSuchFieldException ignored) {}
    }

    private void loadConfig() {
        Path dir  = getDataDirectory();
        Path file = dir.resolve("config.json");
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        try {
            // An existing file replaces the defaults entirely; defaults are written out only when
            // no file exists.
            if (Files.exists(file)) {
                FuelConfig loaded = gson.fromJson(new String(Files.readAllBytes(file)), FuelConfig.class);
                // Gson returns null for empty input, in which case the defaults stay.
                if (loaded != null) config = loaded;
            } else {
                Files.createDirectories(dir);
                Files.write(file, gson.toJson(config).getBytes());
            }
        } catch (IOException ignored) {}

        // The clamps apply to loaded and default values alike: 50 becomes 100, and 8000 becomes
        // 5000.
        if (config.scanIntervalMs < 100)  config.scanIntervalMs = 100;
        if (config.scanIntervalMs > 5000) config.scanIntervalMs = 5000;
        for (BenchSettings s : config.benches.values()) {
            if (s.speedMultiplier < 1)  s.speedMultiplier = 1;
            if (s.speedMultiplier > 10) s.speedMultiplier = 10;
        }
    }
}
