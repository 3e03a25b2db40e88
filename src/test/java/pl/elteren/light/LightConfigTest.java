/*
 * Tests the JSON config: the file the client entry point writes at launch, the clamping of
 * numbers, the fallback for unknown names, and the normalised result written back to the same
 * file.
 */
package pl.elteren.light;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import pl.elteren.light.config.LightConfig;

class LightConfigTest {
    @Test
    void clientEntryPointLoadsAndWritesTheConfig() throws Exception {
        Path file = LaunchSession.GAME_DIR.resolve("config/elteren-pack-light.json");
        // At launch, the file on disk must equal the JSON of a default config, whose intensity is
        // 85.
        assertEquals(new LightConfig().toJson(), Files.readString(file));
        assertEquals(85, ElterenPackLightClient.CONFIG.intensityPercent);
    }

    @Test
    void valuesClampUnknownNamesFallBackAndTheResultIsWrittenBack() throws Exception {
        Path file = Path.of("target", "test-config.json");
        // 999 is clamped to 150, 0 to 1 and 100.5 to 32. Unknown quality and debug names fall back
        // to their defaults, affectMobSpawning is still read as false, and the string "no" leaves
        // dynamicLighting at its default of true.
        Files.writeString(file, """
                {"intensityPercent": 999, "maximumDynamicLights": 0, "dynamicLightRadius": 100.5, "heldItems": false,
                 "quality": "ultra", "rgbDebugMode": "rainbow", "affectMobSpawning": true, "dynamicLighting": "no"}""");
        LightConfig config = LightConfig.load(file);
        assertEquals(150, config.intensityPercent);
        assertEquals(1, config.maximumDynamicLights);
        assertEquals(32.0, config.dynamicLightRadius);
        assertEquals("quality", config.quality);
        assertEquals("off", config.rgbDebugMode);
        assertFalse(config.affectMobSpawning);
        assertFalse(config.heldItems);
        assertTrue(config.dynamicLighting);
        // load writes the corrected config back, so the file now holds the normalised JSON.
        assertEquals(config.toJson(), Files.readString(file));

        Files.writeString(file, "{\"quality\": \"fast\", \"rgbDebugMode\": \"mask\", \"intensityPercent\": 10}");
        config = LightConfig.load(file);
        assertEquals("fast", config.quality);
        assertEquals("mask", config.rgbDebugMode);
        // Keys that are left out keep their defaults, and 10 is raised to the lower bound of 25.
        assertEquals(25, config.intensityPercent);
    }
}
