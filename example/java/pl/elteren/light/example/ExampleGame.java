/*
 * Runs a scripted scene through the light mod and prints what it produced. load parses a text
 * scene into a new ClientLevel and sets the client's player and level. tick fires the end-of-tick
 * event, puts the camera at the player's eyes, renders a frame and draws terrain into a new render
 * pass. main repeats tick the scene's number of times, then reports block light, tracked sources,
 * the eye probe, the voxel field and the uniforms bound to the last pass. Everything goes through
 * the Minecraft singleton, so load must run before tick.
 */
package pl.elteren.light.example;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.commands.RenderPass;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.caffeinemc.mods.sodium.client.render.chunk.DefaultChunkRenderer;
import net.caffeinemc.mods.sodium.client.render.viewport.CameraTransform;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;

import pl.elteren.light.ElterenPackLightClient;
import pl.elteren.light.engine.LightSource;
import pl.elteren.light.engine.RgbLight;
import pl.elteren.light.runtime.DynamicVoxelField;

/**
 * The example: the game's part, started by the loader stand-in. Builds a world from a scene file,
 * runs its ticks (tick event, frame, terrain draw), stops the client and prints what the mod made of it.
 */
public final class ExampleGame {
    /**
     * Scene-file ids to the registered blocks, filled only by the static block below, so a block
     * line can only name one of those ids.
     */
    private static final Map<String, Block> BLOCKS = new HashMap<>();
    /**
     * Scene-file ids to items for held or dropped stacks: every registered block's item plus the
     * lava bucket.
     */
    private static final Map<String, Item> ITEMS = new HashMap<>();
    /** Each block's vanilla light level, as registered: getLightEmission() gives the mod's override. */
    private static final Map<Block, Integer> VANILLA_LIGHT = new HashMap<>();
    /**
     * One renderer shared by every tick of the run.
     */
    private static final DefaultChunkRenderer TERRAIN = new DefaultChunkRenderer();

    static {
        block("minecraft:stone", 0, true);
        block("minecraft:glowstone", 15, true);
        block("minecraft:torch", 14, false);
        block("minecraft:wall_torch", 14, false);
        block("minecraft:soul_torch", 10, false);
        block("minecraft:soul_wall_torch", 10, false);
        block("minecraft:redstone_torch", 7, false);
        block("minecraft:redstone_wall_torch", 7, false);
        // The lava bucket is a plain Item, not a BlockItem; it is one of the ids in
        // LightPalette.LUMINOUS.
        ITEMS.put("minecraft:lava_bucket", BuiltInRegistries.ITEM.register("minecraft:lava_bucket", new Item()));
    }

    /** What a scene file holds beside the world: its tick count and the first block of each block line. */
    public record Scene(int ticks, List<BlockPos> placed) {}

    private ExampleGame() {}

    /** Registers a vanilla block with its vanilla light level, and its block item. */
    private static void block(String id, int light, boolean solid) {
        Block block = BuiltInRegistries.BLOCK.register(id, new Block(light, solid));
        BLOCKS.put(id, block);
        VANILLA_LIGHT.put(block, light);
        ITEMS.put(id, BuiltInRegistries.ITEM.register(id, new BlockItem(block)));
    }

    public static Block block(String id) {
        return BLOCKS.get(id);
    }

    /**
     * The stack named by words[index], or EMPTY when the line has no such word; callers pass 4,
     * the optional word after the three coordinates.
     */
    private static ItemStack stack(String[] words, int index) {
        return words.length > index ? new ItemStack(ITEMS.get(words[index])) : ItemStack.EMPTY;
    }

    /** Builds a new world from the scene's lines and puts it and its player into the game. */
    public static Scene load(List<String> lines) {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = new ClientLevel();
        List<BlockPos> placed = new ArrayList<>();
        // Used when the scene has no ticks line.
        int ticks = 200;
        for (String line : lines) {
            String[] w = line.trim().split("\\s+");
            // A blank line splits to a single empty word, so it is skipped like a # comment.
            if (w[0].isEmpty() || w[0].startsWith("#")) continue;
            switch (w[0]) {
                case "renderDistance" -> mc.options.renderDistance().set(Integer.parseInt(w[1]));
                case "ticks" -> ticks = Integer.parseInt(w[1]);
                case "block" -> {
                    int[] c = new int[6];
                    // With five words (block id x y z) the index wraps by i % 3, so both corners
                    // are the same point and one block is set; longer lines take two corners from
                    // words 2 to 7. Example: "block minecraft:stone 0 0 0 2 0 2" fills x and z
                    // from 0 to 2 at y 0, nine blocks.
                    for (int i = 0; i < 6; i++) c[i] = Integer.parseInt(w[2 + (w.length > 5 ? i : i % 3)]);
                    // Ranges are inclusive and count up from the first corner, so the first corner
                    // must hold the smaller value on each axis.
                    for (int x = c[0]; x <= c[3]; x++) for (int y = c[1]; y <= c[4]; y++) for (int z = c[2]; z <= c[5]; z++)
                        level.setBlock(new BlockPos(x, y, z), BLOCKS.get(w[1]).defaultBlockState());
                    // Only the first corner is kept for the report, one entry per block line.
                    placed.add(new BlockPos(c[0], c[1], c[2]));
                }
                case "player" -> {
                    // A later player line replaces an earlier one; the player gets the optional
                    // fifth-word item and an empty second stack.
                    mc.player = new LocalPlayer(Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3]));
                    mc.player.setItems(stack(w, 4), ItemStack.EMPTY);
                }
                case "mob", "burning" -> {
                    // Mob and burning lines differ only in the fire flag; each such entity gets
                    // the same height of 1.95.
                    LivingEntity mob = new LivingEntity(Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3]), 1.95f);
                    mob.setItems(stack(w, 4), ItemStack.EMPTY);
                    mob.setOnFire(w[0].equals("burning"));
                    level.addEntity(mob);
                }
                case "item" -> level.addEntity(new ItemEntity(Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3]), stack(w, 4)));
                default -> throw new IllegalArgumentException("Unknown scene line: " + line);
            }
        }
        // The player is added after every scene entity, so it comes last in the entity list; the
        // scene needs a player line, because the next line reads its position.
        level.addEntity(mc.player);
        // >> 4 turns a block coordinate into its chunk coordinate and floors for negatives: x = -1
        // gives chunk -1, and x = 17 gives 1.
        int distance = mc.options.renderDistance().get(), cx = mc.player.blockPosition().getX() >> 4, cz = mc.player.blockPosition().getZ() >> 4;
        // Marks a square of (2 * distance + 1)^2 chunks loaded around the player, for example 25
        // for distance 2; blocks outside it stay stored but sit in unloaded chunks.
        for (int x = cx - distance; x <= cx + distance; x++) for (int z = cz - distance; z <= cz + distance; z++) level.setChunkLoaded(x, z, true);
        mc.level = level;
        return new Scene(ticks, placed);
    }

    /** One game tick: the tick event, the frame with the camera at the player's eyes, the terrain draw. */
    public static RenderPass tick() {
        Minecraft mc = Minecraft.getInstance();
        // End-of-tick handlers run before this tick's frame and terrain draw.
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(mc);
        Vec3 eye = new Vec3(mc.player.getX(), mc.player.getEyeY(), mc.player.getZ());
        // The camera is set before renderFrame, at eye height rather than feet, so the frame and
        // the terrain transform use the same point.
        mc.gameRenderer.mainCamera().setPosition(eye);
        mc.renderFrame(true);
        // A new pass each tick; main keeps only the last one so it can inspect what was bound to
        // it.
        RenderPass pass = RenderSystem.getDevice().createCommandEncoder().createRenderPass();
        TERRAIN.render(null, null, null, new CameraTransform(eye.x, eye.y, eye.z), null, true, pass, null, null, null, null);
        return pass;
    }

    public static void main(String[] args) throws Exception {
        Scene scene = load(Files.readAllLines(Path.of(args[0])));
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        LocalPlayer player = mc.player;
        RenderPass pass = null;
        for (int tick = 0; tick < scene.ticks(); tick++) pass = tick();

        System.out.println("Blocks (vanilla -> effective light emission):");
        for (BlockPos pos : scene.placed()) {
            Block block = level.getBlockState(pos).getBlock();
            // The left number is the level the block was registered with, and the right is what
            // its state reports now, so a torch prints 14 on the left whatever the mod changes.
            System.out.printf(Locale.ROOT, "  %s at %d %d %d: %d -> %d%n", BuiltInRegistries.BLOCK.getKey(block), pos.getX(), pos.getY(), pos.getZ(),
                    VANILLA_LIGHT.get(block), block.defaultBlockState().getLightEmission());
        }
        List<LightSource> sources = ElterenPackLightClient.LIGHTS.sources();
        System.out.println("Tracked light sources: " + sources.size() + ", moving: " + ElterenPackLightClient.LIGHTS.movingCount());
        for (LightSource s : sources)
            System.out.printf(Locale.ROOT, "  %.2f %.2f %.2f radius=%.2f power=%.2f rgb=%s%n", s.x(), s.y(), s.z(), s.radius(), s.power(), rgb(s.color()));
        System.out.println("Probe at the player's eyes: " + rgb(ElterenPackLightClient.PROBE.eyeLight()));
        DynamicVoxelField.Snapshot field = ElterenPackLightClient.VOXELS.field();
        // Sampled in the block above the player's feet block; with no field yet the value is 0.
        int voxel = field == null ? 0 : field.sample(player.blockPosition().getX(), player.blockPosition().getY() + 1, player.blockPosition().getZ());
        // The top byte is the level and the next three are red, green and blue: 0x0FFF8000 prints
        // level 15 rgb=(255, 128, 0). The unsigned shift keeps the level in 0 to 255.
        System.out.printf("Voxel field at the player: level %d rgb=(%d, %d, %d)%n", voxel >>> 24, voxel >> 16 & 255, voxel >> 8 & 255, voxel & 255);
        System.out.println("Bound to the last render pass: " + pass.uniforms().keySet());
        // Reads three ints at byte offsets 0, 4 and 8 in the platform's byte order.
        ByteBuffer header = pass.uniforms().get("ElterenLights").buffer().contents().order(ByteOrder.nativeOrder());
        System.out.println("ElterenLights header read back: count=" + header.getInt(0) + " moving=" + header.getInt(4) + " debugMode=" + header.getInt(8));
        // The stopping event fires before the check below, which shows whether its handlers closed
        // every buffer bound to the last pass; allMatch is true when nothing is bound.
        ClientLifecycleEvents.CLIENT_STOPPING.invoker().onClientStopping(mc);
        System.out.println("GPU buffers closed at stop: " + pass.uniforms().values().stream().allMatch(slice -> slice.buffer().isClosed()));
        Path config = FabricLoader.getInstance().getConfigDir();
        System.out.println("Config: " + config.resolve("elteren-pack-light.json"));
        System.out.println("Rules: " + config.resolve("elteren-pack-light-blocks.properties"));
        System.out.println("Diagnostics: " + config.resolve("elteren-pack-light-diagnostics.txt"));
    }

    /**
     * Locale.ROOT keeps the decimal point a dot whatever the system locale.
     */
    private static String rgb(RgbLight light) {
        return String.format(Locale.ROOT, "(%.3f, %.3f, %.3f)", light.red(), light.green(), light.blue());
    }
}
