package pl.elteren.light;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import pl.elteren.light.config.LightConfig;
import pl.elteren.light.engine.BlockLightRules;
import pl.elteren.light.engine.LightSource;
import pl.elteren.light.example.ExampleGame;
import pl.elteren.light.runtime.ChunkLightIndex;

/**
 * Loads a scene of light sources into the example game and checks what the tracker lists after one
 * tick. Moving lights (held, carried, burning, dropped) come first, ordered nearest first, and are
 * followed by lights from placed blocks that match a rule. Config switches and the cap change this
 * list. The chunk index is followed as blocks are placed or removed and chunks unload.
 */
class LightTrackingTest {
    /**
     * The scene has a player holding a torch, a mob holding glowstone, a burning entity, a dropped
     * lava bucket and a torch placed at (3, 64, 0).
     */
    private static final List<String> SCENE = List.of("renderDistance 1", "player 0.5 64 0.5 minecraft:torch",
            "mob 4.5 64 4.5 minecraft:glowstone", "burning -4.5 64 -3.5", "item -3.5 64 3.5 minecraft:lava_bucket",
            "block minecraft:torch 3 64 0");

    @AfterEach
    void restoreConfig() {
        ElterenPackLightClient.CONFIG = new LightConfig();
    }

    /**
     * The static config is reset before the change is applied, so each call starts from the
     * defaults plus one change.
     */
    private static List<LightSource> trackedWith(Consumer<LightConfig> change) {
        ElterenPackLightClient.CONFIG = new LightConfig();
        change.accept(ElterenPackLightClient.CONFIG);
        ExampleGame.load(SCENE);
        ExampleGame.tick();
        return ElterenPackLightClient.LIGHTS.sources();
    }

    @Test
    void tickTracksMovingLightsFirstThenRuleBlocks() {
        List<LightSource> sources = trackedWith(config -> {});
        // Four moving lights come first. The placed torch is last, at its block centre (3.5, 64.5,
        // 0.5) with radius 3.
        assertEquals(5, sources.size());
        assertEquals(4, ElterenPackLightClient.LIGHTS.movingCount());
        LightSource held = sources.get(0), placed = sources.get(4);
        assertEquals(List.of(0.5, 65.1, 0.5), List.of(held.x(), held.y(), held.z()));
        assertEquals(BlockLightRules.rule("minecraft:torch").color(), held.color());
        assertEquals(List.of(3.5, 64.5, 0.5, 3f), List.of(placed.x(), placed.y(), placed.z(), placed.radius()));
        assertEquals(List.of(-3.5, 64.15, 3.5), List.of(sources.get(1).x(), sources.get(1).y(), sources.get(1).z()),
                "the dropped lava bucket is the nearest light after the held torch");
    }

    @Test
    void capKeepsTheNearestMovingLights() {
        // With a cap of 2, both kept sources are moving lights, and the held torch at y 65.1 is
        // first.
        List<LightSource> sources = trackedWith(config -> config.maximumDynamicLights = 2);
        assertEquals(2, sources.size());
        assertEquals(2, ElterenPackLightClient.LIGHTS.movingCount());
        assertEquals(65.1, sources.get(0).y());
    }

    @Test
    void eachSwitchChangesWhatIsTracked() {
        // Of the five sources, turning off block lighting removes the placed torch, held items
        // removes two, and entity and item lighting removes three.
        assertEquals(0, trackedWith(config -> config.dynamicLighting = false).size());
        assertEquals(4, trackedWith(config -> config.stationaryBlockLighting = false).size());
        assertEquals(3, trackedWith(config -> config.heldItems = false).size());
        assertEquals(4, trackedWith(config -> config.droppedItems = false).size());
        assertEquals(4, trackedWith(config -> config.burningEntities = false).size());
        assertEquals(2, trackedWith(config -> config.entityAndItemLighting = false).size());
        List<LightSource> uncoloured = trackedWith(config -> config.coloredLighting = false);
        // Without colour, the rule block is dropped and the moving lights take the neutral colour.
        assertEquals(4, uncoloured.size(), "rule blocks are coloured lights only");
        assertEquals(BlockLightRules.neutral(), uncoloured.get(0).color());
    }

    @Test
    void chunkIndexFollowsBlocksAndChunks() {
        ExampleGame.load(List.of("renderDistance 1", "player 0.5 64 0.5", "block minecraft:torch 3 64 0",
                "block minecraft:torch 20 64 0"));
        ChunkLightIndex index = ElterenPackLightClient.LIGHTS.chunkIndex();
        for (int i = 0; i < 3; i++) ExampleGame.tick();
        // Render distance 1 indexes 3x3 = 9 chunks, and the torch at x=20 lies in chunk (1, 0).
        assertEquals(9, index.indexedChunks());
        assertEquals(2, index.indexedLights());

        Minecraft.getInstance().level.setBlock(new BlockPos(3, 64, 0), Blocks.AIR.defaultBlockState());
        ExampleGame.tick();
        assertEquals(1, index.indexedLights(), "a removed block's light is dropped");

        // Unloading chunk (1, 0) leaves 8 chunks and drops the last torch, the one at x=20.
        Minecraft.getInstance().level.setChunkLoaded(1, 0, false);
        ExampleGame.tick();
        assertEquals(8, index.indexedChunks());
        assertEquals(0, index.indexedLights(), "an unloaded chunk's lights are dropped");

        Minecraft.getInstance().level.setBlock(new BlockPos(-2, 64, -2),
                ExampleGame.block("minecraft:soul_torch").defaultBlockState());
        ExampleGame.tick();
        // The soul torch at (-2, 64, -2) is indexed on the very next tick.
        assertEquals(1, index.indexedLights(), "a block placed near the player is found before the next scan");
    }
}
