/*
 * Checks the rules that say which blocks give coloured light: the defaults written at launch, how
 * lines are parsed and rejected, and how a changed file is picked up by polling. The rules are
 * global static state, so each test reloads the defaults afterwards. The order annotation makes
 * the first test run before any test has loaded a rules file of its own. The revision counter is
 * the test's only view of whether a file was actually read again.
 */
package pl.elteren.light;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import pl.elteren.light.engine.BlockLightRules;
import pl.elteren.light.engine.RgbLight;
import pl.elteren.light.example.ExampleGame;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class BlockLightRulesTest {
    /**
     * The launch writes the default rules to this path under the test game directory.
     */
    private static final Path DEFAULTS = LaunchSession.GAME_DIR.resolve("config/elteren-pack-light-blocks.properties");

    @AfterEach
    void restoreDefaults() {
        // Without this reload, the rules a test loads from its own file would stay in force for
        // the tests after it.
        BlockLightRules.initialize(DEFAULTS);
    }

    /**
     * The modification time is set by hand so that change detection depends only on the timestamps
     * passed in (1,000,000 ms and then 2,000,000 ms), not on how fast the test runs.
     */
    private static Path write(String content, long mtimeMillis) throws Exception {
        Path file = Path.of("target", "test-rules.properties");
        Files.writeString(file, content);
        Files.setLastModifiedTime(file, FileTime.fromMillis(mtimeMillis));
        return file;
    }

    @Test
    @Order(1) // before the other tests load and restore the rules
    void mainEntryPointWritesAndLoadsTheDefaultRules() throws Exception {
        // A default line has the form id = hex colour, percent, emission, radius: 50 becomes .5f,
        // and #FFA500 becomes (1, 165/255, 0).
        assertTrue(Files.readString(DEFAULTS).contains("minecraft:torch = #FFA500, 50, 14, 3"));
        BlockLightRules.Rule torch = BlockLightRules.rule("minecraft:torch");
        assertEquals(new BlockLightRules.Rule(new RgbLight(1f, 165 / 255f, 0f), .5f, 14, 3f), torch);
        // The wall torch is expected to share the very same Rule instance, not merely an equal
        // copy.
        assertSame(torch, BlockLightRules.rule("minecraft:wall_torch"));
        assertNull(BlockLightRules.rule("minecraft:stone"));
    }

    @Test
    void ruleEmissionOverridesVanillaEmission() {
        assertEquals(10, ExampleGame.block("minecraft:redstone_torch").defaultBlockState().getLightEmission());
        assertEquals(10, ExampleGame.block("minecraft:redstone_wall_torch").defaultBlockState().getLightEmission());
        assertEquals(15, ExampleGame.block("minecraft:glowstone").defaultBlockState().getLightEmission());
    }

    @Test
    void badLinesAreSkippedAndTheRestLoad() throws Exception {
        // Each torch line is expected to be rejected on its own: a five-digit colour, percent 201,
        // emission 16, radius 65, no percent, no '=', an upper-case id. The glowstone line, with
        // its emission field left empty, should still load.
        BlockLightRules.initialize(write("""
                minecraft:torch = #FFA50, 50
                minecraft:torch = #FFA500, 201
                minecraft:torch = #FFA500, 50, 16
                minecraft:torch = #FFA500, 50, 14, 65
                minecraft:torch = #FFA500
                minecraft:torch #FFA500, 50
                Minecraft:Torch = #FFA500, 50
                minecraft:glowstone = #FFEE88, 80, , 6.5
                """, 1_000_000L));
        // Only glowstone survives, and its empty emission field shows up as a null emission in the
        // Rule.
        assertEquals(1, BlockLightRules.ruleCount());
        assertNull(BlockLightRules.rule("minecraft:torch"));
        assertEquals(new BlockLightRules.Rule(new RgbLight(1f, 238 / 255f, 136 / 255f), .8f, null, 6.5f),
                BlockLightRules.rule("minecraft:glowstone"));
    }

    @Test
    void pollReReadsAChangedFileAtMostEveryTwoSeconds() throws Exception {
        Path file = write("minecraft:torch = #FF0000, 50\n", 1_000_000L);
        BlockLightRules.initialize(file);
        long revision = BlockLightRules.revision();
        // Calling initialize again on an unchanged file must not raise the revision.
        BlockLightRules.initialize(file);
        assertEquals(revision, BlockLightRules.revision(), "re-reading unchanged rules");

        // A newer modification time makes poll read the file again, so the revision rises by
        // exactly one and the colour becomes green.
        write("minecraft:torch = #00FF00, 50\n", 2_000_000L);
        BlockLightRules.poll();
        assertEquals(revision + 1, BlockLightRules.revision());
        assertEquals(new RgbLight(0f, 1f, 0f), BlockLightRules.rule("minecraft:torch").color());

        // This poll comes straight after the last one, so the read is skipped even though the
        // timestamp moved on again.
        write("minecraft:torch = #0000FF, 50\n", 3_000_000L);
        BlockLightRules.poll();
        assertEquals(revision + 1, BlockLightRules.revision(), "polled again within two seconds");
    }
}
