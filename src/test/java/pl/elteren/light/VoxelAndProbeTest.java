package pl.elteren.light;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import pl.elteren.light.engine.LightOcclusion;
import pl.elteren.light.engine.RgbLight;
import pl.elteren.light.example.ExampleGame;
import pl.elteren.light.runtime.DynamicVoxelField;

/**
 * Tests the dynamic voxel light field, which spreads an emitter's level out block by block and
 * stops at occluding blocks, and the eye light probe, which sees a torch only when no wall stands
 * between them.
 */
class VoxelAndProbeTest {
    @Test
    void voxelFieldHoldsTheHeldTorchAtThePlayer() {
        ExampleGame.load(List.of("renderDistance 1", "player 0.5 64 0.5 minecraft:torch"));
        ExampleGame.tick();
        DynamicVoxelField.Snapshot field = ElterenPackLightClient.VOXELS.field();
        // A packed sample keeps the light level in the top byte and two colour bytes below it,
        // with the lowest byte 0. Here that is level 14 at the held torch's block.
        assertEquals(14 << 24 | 128 << 16 | 83 << 8, field.sample(0, 65, 0));
        // One block away, the level drops to 13.
        assertEquals(13, field.sample(1, 65, 0) >>> 24);
    }

    @Test
    void voxelFieldStopsAtOccludingBlocks() {
        List<DynamicVoxelField.Emitter> emitter = List.of(new DynamicVoxelField.Emitter(0, 0, 0, 15, 255, 0, 0, 4));
        // Level 15 with no walls gives 12 three blocks away.
        assertEquals(12, DynamicVoxelField.propagate(0, 0, 0, emitter, LightOcclusion.NONE).sample(3, 0, 0) >>> 24);
        // A wall at x=2 blocks the +x side completely, while three blocks out on the -x side the
        // level is still 12.
        DynamicVoxelField.Snapshot walled = DynamicVoxelField.propagate(0, 0, 0, emitter, (x, y, z) -> x == 2);
        assertEquals(0, walled.sample(3, 0, 0));
        assertEquals(12, walled.sample(-3, 0, 0) >>> 24);
    }

    @Test
    void probeSeesATorchUnlessAWallStandsBetween() {
        // A soul torch two blocks in front of the player, at head height, gives some blue and no
        // red.
        ExampleGame.load(List.of("renderDistance 1", "player 0.5 64 0.5", "block minecraft:soul_torch 0 65 2"));
        ExampleGame.tick();
        RgbLight open = ElterenPackLightClient.PROBE.eyeLight();
        assertTrue(open.blue() > 0.04f && open.red() == 0f, open.toString());

        ExampleGame.load(List.of("renderDistance 1", "player 0.5 64 0.5", "block minecraft:soul_torch 0 65 2",
                "block minecraft:stone -1 64 1 1 66 1"));
        ExampleGame.tick();
        assertEquals(RgbLight.BLACK, ElterenPackLightClient.PROBE.eyeLight());
    }
}
