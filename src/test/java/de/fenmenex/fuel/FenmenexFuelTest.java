/*
 * Runs the fuel plugin through the stub server and checks what it does to processing benches. Each
 * test loads benches from JSON into named worlds of the shared Universe singleton, optionally
 * writes config.json into a temp folder, then starts the plugin from the manifest. awaitScan polls
 * a bench until its inputProgress leaves 0.0, stops the plugin, and checks that the progress is a
 * whole number of per-scan steps. The other benches' fields are then compared as "fuelTime
 * inputProgress active" strings.
 */
package de.fenmenex.fuel;

import com.google.gson.Gson;
import com.hypixel.hytale.builtin.crafting.component.ProcessingBenchBlock;
import com.hypixel.hytale.server.core.plugin.PluginManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class FenmenexFuelTest {

    /**
     * Single quotes keep the JSON readable and are swapped for double quotes before parsing.
     */
    private static final String FURNACE = "{'bench':{'id':'Furnace','fuel':['Coal']},'recipe':'Bar','fuelTime':20}";

    @TempDir
    Path dir;
    private FenmenexFuel plugin;

    // Puts the benches into world "w", writes the config if given and starts the plugin as the server does.
    private List<ProcessingBenchBlock> run(String config, String benches) throws Exception {
        // With a null config no file is written, so the plugin starts from its defaults.
        if (config != null) Files.writeString(dir.resolve("config.json"), config.replace('\'', '"'));
        // The worlds go into the Universe before the plugin starts.
        List<ProcessingBenchBlock> w = world("w", benches);
        plugin = (FenmenexFuel) PluginManager.load(dir);
        return w;
    }

    private static List<ProcessingBenchBlock> world(String name, String benches) {
        // Universe keeps worlds in a map by name, so loading "w" replaces the world of that name
        // that an earlier test put there.
        return PluginManager.loadWorlds(("{'" + name + "':[" + benches + "]}").replace('\'', '"')).get(name);
    }

    // fuelTime, inputProgress and active
    private static String state(ProcessingBenchBlock b) {
        // Gson reads the stub's private fields by reflection, since it has no getters for them,
        // giving for example "20.0 0.0 false".
        var j = new Gson().toJsonTree(b).getAsJsonObject();
        return j.get("fuelTime") + " " + j.get("inputProgress") + " " + j.get("active");
    }

    // Waits until a scan speeds up the bench, the last in its world, stops the plugin and checks the step.
    private void awaitScan(ProcessingBenchBlock b, float step) throws InterruptedException {
        // The spaces around 0.0 make it match only the middle field, inputProgress, because the
        // first field has no leading space.
        for (long end = System.currentTimeMillis() + 5000; state(b).contains(" 0.0 "); Thread.sleep(2)) {
            assertTrue(System.currentTimeMillis() < end, "no scan in time");
        }
        // Stopping before reading keeps a later scan from changing the value between the two reads
        // below.
        plugin.shutdown();
        // Progress 9.0 with step 4.5 gives 2.0 steps, and 0.01 allows for float rounding.
        float steps = Float.parseFloat(state(b).split(" ")[1]) / step;
        assertEquals(Math.round(steps), steps, 0.01, state(b));
    }

    @Test
    void serverLoadsThePluginWhichWritesTheDefaults() throws Exception {
        ProcessingBenchBlock furnace = world("w", FURNACE).get(0);
        plugin = (FenmenexFuel) PluginManager.load(dir);
        awaitScan(furnace, 4.5f);
        assertTrue(state(furnace).matches("999.0 .* true"));
        // Whitespace is stripped from the written file, so only keys, their order and values are
        // compared.
        String free = "{'fuelFree':true,'speedMultiplier':10}", paid = "{'fuelFree':false,'speedMultiplier':10}";
        assertEquals(("{'scanIntervalMs':500,'benches':{'Salvagebench':" + paid + ",'Campfire':" + free + ",'Tannery':" + paid
            + ",'Furnace':" + free + "}}").replace('\'', '"'), Files.readString(dir.resolve("config.json")).replaceAll("\\s", ""));
    }

    @Test
    void fileBenchesReplaceTheDefaultsAndValuesAreClamped() throws Exception {
        var w = run("{'scanIntervalMs':10,'benches':{'Campfire':{'speedMultiplier':50}}}",
            FURNACE + ",{'bench':{'id':'Campfire'},'recipe':'Fish','active':true}");
        // 100 ms and x10: 9 x 0.1 a scan.
        awaitScan(w.get(1), 0.9f);
        // The Furnace is not in the file's bench list, so it keeps its loaded values.
        assertEquals("20.0 0.0 false", state(w.get(0)));
    }

    @Test
    void freeFuelRefillsOnlyFuelFreeBenchesThatBurnFuel() throws Exception {
        // The expected values show that the test wants only the last two Coal-burning Furnaces
        // refilled, and only the one at 20 raised to 999, while the one at 100 stays as is.
        var w = run(null, "{'bench':{'id':'Tannery','fuel':['Coal']},'recipe':'Hide','fuelTime':20}"
            + ",{'bench':{'id':'Furnace'},'recipe':'Bar','fuelTime':20}"
            + ",{'bench':{'id':'Furnace','fuel':['Coal']},'fuelTime':100}"
            + ",{'bench':{'id':'Furnace','fuel':['Coal']},'fuelTime':20}," + FURNACE);
        awaitScan(w.get(4), 4.5f);
        assertEquals("[20.0 0.0 false, 20.0 0.0 false, 100.0 0.0 false, 999.0 0.0 false]",
            w.subList(0, 4).stream().map(FenmenexFuelTest::state).toList().toString());
    }

    @Test
    void activeBenchesWithARecipeCraftFaster() throws Exception {
        // Both benches are active, but only the Tannery has a recipe, so only its progress should
        // move.
        var w = run(null, "{'bench':{'id':'Furnace','fuel':['Coal']},'fuelTime':200,'active':true}"
            + ",{'bench':{'id':'Tannery'},'recipe':'Hide','active':true}");
        awaitScan(w.get(1), 4.5f);
        assertEquals("200.0 0.0 true", state(w.get(0)));
    }

    @Test
    void scansEveryWorldAndLeavesUnlistedBenchesAlone() throws Exception {
        var w = run(null, "{'bench':{'id':'Workbench','fuel':['Coal']},'recipe':'Bar','fuelTime':20}");
        // World "v" is loaded after the plugin starts, so its scan shows that worlds are looked up
        // on each scan.
        awaitScan(world("v", FURNACE).get(0), 4.5f);
        assertEquals("20.0 0.0 false", state(w.get(0)));
    }

    @Test
    void nothingChangesAfterShutdown() throws Exception {
        ProcessingBenchBlock furnace = run(null, FURNACE).get(0);
        awaitScan(furnace, 4.5f);
        String after = state(furnace);
        // 1200 ms spans more than two of the default 500 ms intervals.
        Thread.sleep(1200);
        assertEquals(after, state(furnace));
    }
}
