/*
 * Builds, each tick, the list of light sources handed to the GPU buffer. Moving sources come
 * first: held items, burning entities, dropped items and other entities' held items within 48
 * blocks of the player. Stationary sources from the chunk index follow them. Each group is sorted
 * by distance, with a bonus for sources chosen on the previous tick, and the combined list is cut
 * to the smaller of the configured limit and the GPU capacity. Results are published through
 * volatile fields, and previousSelected carries the chosen keys from one tick to the next.
 */
package pl.elteren.light.runtime;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;

import pl.elteren.light.config.LightConfig;
import pl.elteren.light.engine.BlockLightRules;
import pl.elteren.light.engine.LightSource;
import pl.elteren.light.engine.RgbLight;
import pl.elteren.light.render.GpuLightBuffer;

public final class LightTracker {
    /**
     * Replaced wholesale with an immutable copy and never mutated, so a caller holding an earlier
     * reference keeps a consistent list.
     */
    private volatile List<LightSource> sources = List.of();
    /**
     * Number of leading entries in sources that are moving lights; stationary lights occupy the
     * rest.
     */
    private volatile int movingCount = 0;
    public int movingCount() { return movingCount; }

    private final ChunkLightIndex chunkIndex = new ChunkLightIndex();

    public ChunkLightIndex chunkIndex() { return chunkIndex; }

    /**
     * Quantized keys of the sources chosen last tick; read by the priority comparator and rebuilt
     * at the end of tick.
     */
    private final Set<String> previousSelected = new HashSet<>();

    public List<LightSource> sources() {
        return sources;
    }

    /**
     * Clears hysteresis state as well as the outputs, so a disabled or absent world starts
     * selection fresh.
     */
    public void reset() {
        sources = List.of();
        movingCount = 0;
        chunkIndex.clear();
        previousSelected.clear();
    }

    public void tick(Minecraft client, LightConfig cfg) {
        if (!cfg.dynamicLighting || client.player == null || client.level == null) {
            reset();
            return;
        }

        // Refresh the block light rules before collecting sources.
        BlockLightRules.poll();
        LocalPlayer player = client.player;
        ArrayList<LightSource> found = new ArrayList<>();
        double px = player.getX(), py = player.getY(), pz = player.getZ();
        // 48 blocks squared is 2304, compared against distanceToSqr so no square root is needed.
        double maxDistanceSquared = 48.0 * 48.0;

        if (cfg.heldItems) {
            // Hand lights sit 1.10 above the player's feet; the same height is used for both
            // hands.
            addStack(found, player.getMainHandItem(), px, py + 1.10, pz, cfg);
            addStack(found, player.getOffhandItem(), px, py + 1.10, pz, cfg);
        }

        if (cfg.entityAndItemLighting) {
            for (Entity entity : client.level.entitiesForRendering()) {
                double x = entity.getX(), y = entity.getY(), z = entity.getZ();
                if (entity.distanceToSqr(px, py, pz) > maxDistanceSquared) continue;
                if (cfg.burningEntities && entity.isOnFire()) found.add(new LightSource(x, y + entity.getBbHeight() * 0.50, z, (float) cfg.dynamicLightRadius, 0.90f, new RgbLight(1.00f, 0.42f, 0.12f)));
                if (cfg.droppedItems && entity instanceof ItemEntity drop) addStack(found, drop.getItem(), x, y + 0.15, z, cfg);
                // Skipping the local player avoids adding its hand items a second time after the
                // earlier player-specific pass.
                if (cfg.heldItems && entity instanceof LivingEntity living && entity != player) {
                    addStack(found, living.getMainHandItem(), x, y + living.getBbHeight() * 0.60, z, cfg);
                    addStack(found, living.getOffhandItem(), x, y + living.getBbHeight() * 0.60, z, cfg);
                }
            }
        }

        // Moving lights come first.  Stationary terrain is appended after them
        // and consumes only the remaining uniform budget, so a dense cluster of
        // blocks cannot crowd out a held torch, a drop or a fire.
        int movingEnd = found.size();
        if (cfg.stationaryBlockLighting) {
            chunkIndex.tick(client, cfg);
            found.addAll(chunkIndex.allLights());
        } else {
            // Clearing keeps the index's counts, also read by diagnostics, from reporting stale
            // chunks while stationary lighting is off.
            chunkIndex.clear();
        }

        // Light assignment uses a small hysteresis bonus: a source already in
        // the uniform wins near-tie ordering.  The bonus is 9 squared-distance
        // units, so clearly nearer newcomers still replace previous sources.
        Comparator<LightSource> priority = Comparator
                .comparingDouble((LightSource light) -> {
                    double distance = squared(light.x() - px, light.y() - py, light.z() - pz);
                    // Example: a previously selected source at squared distance 20 scores 11 and
                    // beats a newcomer at 12, but a newcomer at 10 still wins.
                    return distance - (previousSelected.contains(sourceKey(light)) ? 9.0 : 0.0);
                })
                .thenComparingDouble(LightSource::x)
                .thenComparingDouble(LightSource::y)
                .thenComparingDouble(LightSource::z);
        // Sorting each subList view separately sorts the backing list in place while keeping every
        // moving light ahead of every stationary one.
        found.subList(0, movingEnd).sort(priority);
        found.subList(movingEnd, found.size()).sort(priority);

        // Example: with 10 moving and 20 stationary sources and a limit of 16, count is 16,
        // movingCount is 10 and 6 stationary lights fit; with a limit of 8, no stationary light is
        // kept.
        int count = Math.min(found.size(), Math.min(cfg.maximumDynamicLights, GpuLightBuffer.MAX_GPU_LIGHTS));
        movingCount = Math.min(movingEnd, count);
        List<LightSource> selected = List.copyOf(found.subList(0, count));
        previousSelected.clear();
        for (LightSource light : selected) previousSelected.add(sourceKey(light));
        sources = selected;
    }

    /** Quantized identity used for temporal assignment hysteresis. */
    private static String sourceKey(LightSource source) {
        // Doubling and rounding snaps coordinates to a half-block grid, so x 10.1 and 10.2 both
        // give 20 and small jitter keeps the bonus; sources in one cell share a key.
        return Math.round(source.x() * 2.0) + ":" + Math.round(source.y() * 2.0) + ":" + Math.round(source.z() * 2.0);
    }

    private static double squared(double x, double y, double z) { return x * x + y * y + z * z; }

    private static void addStack(List<LightSource> list, ItemStack stack, double x, double y, double z, LightConfig cfg) {
        if (stack.isEmpty()) return;
        String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
        // Any block item that emits light is tracked; rules can add other items
        // and override color, intensity and radius.
        if (!BlockLightRules.isTracked(id) && !(stack.getItem() instanceof BlockItem blockItem && blockItem.getBlock().defaultBlockState().getLightEmission() > 0)) return;
        BlockLightRules.Rule rule = BlockLightRules.rule(id);
        // Rule colors apply only while colored lighting is on; otherwise, or without a rule, the
        // neutral color is used.
        RgbLight rgb = cfg.coloredLighting && rule != null ? rule.color() : BlockLightRules.neutral();
        float power = rule == null ? 1.0f : rule.intensity();
        // Emission precedence: the rule's explicit value, then the block's default emission, then
        // 15 for non-block items that rules track.
        int emission = rule != null && rule.emission() != null ? rule.emission() : stack.getItem() instanceof BlockItem blockItem ? blockItem.getBlock().defaultBlockState().getLightEmission() : 15;
        float radius = BlockLightRules.tintRadius(rule, (float) cfg.dynamicLightRadius, emission);
        // Sources with no radius or power are dropped so they cannot take a slot in the limited
        // buffer.
        if (radius <= 0.0f || power <= 0.0f) return;
        list.add(new LightSource(x, y, z, radius, power, rgb));
    }
}
