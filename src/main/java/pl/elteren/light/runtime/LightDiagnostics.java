/*
 * Writes a periodic plain-text snapshot of lighting state to the report file. On every 200th call
 * to tick, if a player and level exist, it gathers config flags, rule counts, chunk index sizes,
 * atlas and draw counters from the render coordinator and the tracker's moving-source count. It
 * then lists at most 12 indexed sources and overwrites the file. Write failures are printed to
 * standard error rather than thrown to the caller.
 */
package pl.elteren.light.runtime;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import net.minecraft.client.Minecraft;

import pl.elteren.light.config.LightConfig;
import pl.elteren.light.engine.BlockLightRules;
import pl.elteren.light.engine.LightSource;
import pl.elteren.light.render.gpu.SodiumRenderPassCoordinator;

public final class LightDiagnostics {
    private final Path report;
    private int ticks;

    public LightDiagnostics(Path report) { this.report = report; }

    public void tick(Minecraft client, LightTracker tracker, LightConfig cfg) {
        // The counter advances before the player and level checks, so calls without a world still
        // count toward the cadence: calls 1 to 199 return early and call 200 writes, if a world
        // exists then.
        if (++ticks % 200 != 0 || client.player == null || client.level == null) return;
        ChunkLightIndex index = tracker.chunkIndex();
        StringBuilder b = new StringBuilder();
        b.append("Elteren Pack Light RGB diagnostics (0.9.42)\n")
                .append("Updated every 200 client ticks (approximately 10 seconds).\n")
                .append("This is CPU-side state + atlas submission counters; NOT a GPU pixel readback.\n\n")
                .append("coloredLighting=").append(cfg.coloredLighting).append('\n')
                .append("dynamicLighting=").append(cfg.dynamicLighting).append('\n')
                .append("stationaryBlockLighting=").append(cfg.stationaryBlockLighting).append('\n')
                .append("activeBlockRules=").append(BlockLightRules.ruleCount()).append('\n')
                .append("ruleRevision=").append(BlockLightRules.revision()).append('\n')
                .append("indexedChunks=").append(index.indexedChunks()).append('\n')
                .append("indexedColoredSources=").append(index.indexedLights()).append('\n')
                .append("atlasChunkCells=").append(SodiumRenderPassCoordinator.diagnosticAtlasCells()).append('\n')
                .append("atlasLightReferences=").append(SodiumRenderPassCoordinator.diagnosticAtlasReferences()).append('\n')
                .append("atlasOverflowFrames=").append(SodiumRenderPassCoordinator.diagnosticAtlasFailures()).append('\n')
                .append("renderDrawBindings=").append(SodiumRenderPassCoordinator.diagnosticDrawSubmissions()).append('\n')
                .append("movingSourcesInUniform=").append(tracker.movingCount()).append('\n')
                .append("renderDistanceChunks=").append(client.options.renderDistance().get()).append('\n');
        int samples = 0;
        b.append("\nFirst indexed sources (location, RGB, intensity, radius):\n");
        for (LightSource source : index.allLights()) {
            // Post-increment tests the count before raising it, so sources 0 through 11 are
            // written and the thirteenth ends the loop.
            if (samples++ >= 12) break;
            b.append(String.format(Locale.ROOT, "  %.1f %.1f %.1f  rgb=(%.3f, %.3f, %.3f) power=%.2f radius=%.1f\n",
                    source.x(), source.y(), source.z(), source.color().red(), source.color().green(),
                    source.color().blue(), source.power(), source.radius()));
        }
        try {
            // The parent directory is created first because writeString does not create missing
            // directories.
            Files.createDirectories(report.getParent());
            // With default options the file is created or truncated, so each report replaces the
            // previous one instead of appending.
            Files.writeString(report, b, StandardCharsets.UTF_8);
        } catch (IOException ex) {
            // A failed write is only logged, so diagnostics never interrupt the client tick.
            System.err.println("[Elteren Light] Diagnostic report write failed: " + ex.getMessage());
        }
    }
}
