/*
 * Client entry point that creates three shared runtime singletons and loads the JSON settings into
 * the static CONFIG. At the end of every client tick it runs the tracker, voxel controller, probe
 * and diagnostics in a fixed order. It closes the Sodium render pass coordinator when the client
 * stops. CONFIG is loaded only once, so edits to the file take effect on the next launch.
 */
package pl.elteren.light;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.loader.api.FabricLoader;

import pl.elteren.light.config.LightConfig;
import pl.elteren.light.render.gpu.SodiumRenderPassCoordinator;
import pl.elteren.light.runtime.DynamicVoxelController;
import pl.elteren.light.runtime.LightDiagnostics;
import pl.elteren.light.runtime.LightTracker;
import pl.elteren.light.runtime.LiveLightProbe;

public final class ElterenPackLightClient implements ClientModInitializer {
    public static final LightTracker LIGHTS = new LightTracker();
    public static final DynamicVoxelController VOXELS = new DynamicVoxelController();
    public static final LiveLightProbe PROBE = new LiveLightProbe();
    public static LightConfig CONFIG;
    private static LightDiagnostics diagnostics;
    @Override public void onInitializeClient() {
        diagnostics = new LightDiagnostics(FabricLoader.getInstance().getConfigDir()
                .resolve("elteren-pack-light-diagnostics.txt"));
        // CONFIG is assigned before the tick listener is registered, so no tick callback can
        // observe it as null.
        CONFIG = LightConfig.load(FabricLoader.getInstance().getConfigDir().resolve("elteren-pack-light.json"));
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // The order matters because PROBE and diagnostics receive LIGHTS after its tick for
            // this frame has already run.
            LIGHTS.tick(client, CONFIG);
            VOXELS.tick(client, CONFIG);
            PROBE.tick(client, LIGHTS, CONFIG);
            diagnostics.tick(client, LIGHTS, CONFIG);
        });
        ClientLifecycleEvents.CLIENT_STOPPING.register(c -> SodiumRenderPassCoordinator.close());
        System.out.println("[Elteren Pack Light] Dynamic lights and live-world RGB probing active; Sodium GPU upload hook installed (surface shader consumption still pending).");
    }
}
