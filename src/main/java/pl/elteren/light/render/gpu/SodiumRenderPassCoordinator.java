/*
 * Builds the per-frame lighting data for Sodium chunk rendering and binds it to render passes.
 * prepareFrame creates the two GPU buffers on the render device the first time they are needed. It
 * uploads the moving lights, capped at MAX_GPU_LIGHTS, together with a debug mode. It then builds
 * a chunk light atlas centred on the player's chunk, and falls back to a one-cell empty atlas when
 * there is no player or level or when the build throws. beforeDraw binds whatever buffers exist,
 * and close releases both and nulls them so the next prepareFrame recreates them.
 */
package pl.elteren.light.render.gpu;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.commands.RenderPass;

import java.util.List;

import net.caffeinemc.mods.sodium.client.render.viewport.CameraTransform;
import net.minecraft.client.Minecraft;

import pl.elteren.light.ElterenPackLightClient;
import pl.elteren.light.engine.LightSource;
import pl.elteren.light.render.GpuLightBuffer;
import pl.elteren.light.runtime.ChunkLightAtlas;
import pl.elteren.light.runtime.ChunkLightIndex;

public final class SodiumRenderPassCoordinator {
	private static RenderPearlNativeLightBuffer nativeBuffer;
	private static RenderPearlChunkAtlasBuffer chunkAtlasBuffer;

	private static ChunkLightAtlas.Snapshot lastAtlas;

	private static long lastRevision = Long.MIN_VALUE;
	private static int lastOriginX = Integer.MIN_VALUE;
	private static int lastOriginZ = Integer.MIN_VALUE;
	private static int lastWidth;

	/**
	 * Reused every frame and refilled in place rather than reallocated.
	 */
	private static final GpuLightBuffer frame = new GpuLightBuffer();
	private static final RenderPearlLightUniformPayload payload = new RenderPearlLightUniformPayload();

	private static long submissions;
	/**
	 * Written during prepareFrame and read through the accessors; volatile makes the latest write
	 * visible to readers on other threads.
	 */
	private static volatile int diagnosticAtlasReferences;
	private static volatile int diagnosticAtlasCells;
	private static volatile long diagnosticAtlasFailures;

	public static int diagnosticAtlasReferences() {
		return diagnosticAtlasReferences;
	}

	public static int diagnosticAtlasCells() {
		return diagnosticAtlasCells;
	}

	public static long diagnosticAtlasFailures() {
		return diagnosticAtlasFailures;
	}

	public static long diagnosticDrawSubmissions() {
		return submissions;
	}

	private SodiumRenderPassCoordinator() {
	}

	public static void prepareFrame(
		double x,
		double y,
		double z
	) {
		// Skips the whole frame, including GPU buffer creation, until the config exists.
		if (
			ElterenPackLightClient.CONFIG
		== null) {
			return;
		}

		if (
			nativeBuffer
		== null) {
			nativeBuffer =
				new RenderPearlNativeLightBuffer(
					RenderSystem.getDevice()
				);
		}

		if (
			chunkAtlasBuffer
		== null) {
			chunkAtlasBuffer =
				new RenderPearlChunkAtlasBuffer(
					RenderSystem.getDevice()
				);
		}

		int moving =
			ElterenPackLightClient.LIGHTS
				.movingCount();

		List<LightSource> current =
			ElterenPackLightClient.LIGHTS
				.sources();

		// Only the first movingCount sources are sent; the min keeps subList in range, e.g. moving
		// 5 with 3 sources gives subList(0, 3).
		frame.update(
			current.subList(
				0,
				Math.min(
					moving,
					current.size()
				)
			),
			x,
			y,
			z,
			GpuLightBuffer.MAX_GPU_LIGHTS
		);

		// Any unrecognised mode string falls through to 0.
		int debugMode =
			switch (
				ElterenPackLightClient.CONFIG
					.rgbDebugMode
			) {
				case "raw" -> 1;
				case "strength" -> 2;
				case "mask" -> 3;
				default -> 0;
			};

		payload.update(
			frame,
			frame.count(),
			debugMode
		);

		nativeBuffer.upload(payload);

		Minecraft client =
			Minecraft.getInstance();

		// Without a player or level an empty atlas is still uploaded, so the atlas buffer always
		// holds a well-formed one-cell layout.
		if (
			client.player
		== null
			|| client.level
		== null
		) {
			chunkAtlasBuffer.upload(
				ChunkLightAtlas.empty(
					x,
					y,
					z
				)
			);
			diagnosticAtlasReferences = 0;
			diagnosticAtlasCells = 1;
			return;
		}

		ChunkLightIndex index =
			ElterenPackLightClient.LIGHTS
				.chunkIndex();

		// Clamped to at least 1, so the grid is never smaller than 3 by 3 chunks.
		int distance =
			Math.max(
				1,
				client.options.renderDistance().get()
			);

		// An odd width puts the player's chunk in the centre, e.g. distance 12 gives 25 chunks
		// across.
		int width =
			(distance << 1) + 1;

		// Shifting by 4 turns a block coordinate into a chunk coordinate, flooring negatives;
		// block x 100 is chunk 6, so with distance 12 originX is -6.
		int originX =
			(
				client.player
					.blockPosition()
					.getX()
				>> 4
			) - distance;

		int originZ =
			(
				client.player
					.blockPosition()
					.getZ()
				>> 4
			) - distance;

		try {
			ChunkLightAtlas.Snapshot atlas =
				ChunkLightAtlas.build(
				index,
				originX,
				originZ,
				width,
				x,
				y,
				z,
				ElterenPackLightClient.VOXELS.field()
			);

			chunkAtlasBuffer.upload(
				atlas
			);

			diagnosticAtlasReferences =
				atlas.lightReferences();

			diagnosticAtlasCells =
				atlas.chunkCount();
		} catch (
			IllegalStateException
			| IllegalArgumentException atlasLimit
		) {
			diagnosticAtlasFailures++;
			diagnosticAtlasReferences = 0;
			diagnosticAtlasCells = 1;

			chunkAtlasBuffer.upload(
				ChunkLightAtlas.empty(
					x,
					y,
					z
				)
			);
		}
	}

	public static void beforeDraw(
		RenderPass pass,
		CameraTransform camera
	) {
		// Nothing is bound until prepareFrame has created the light buffer and it reports ready.
		if (
			pass == null
			|| camera
			== null
			|| nativeBuffer
			== null
			|| !nativeBuffer.isReady()
		) {
			return;
		}

		nativeBuffer.bind(pass);

		if (
			chunkAtlasBuffer
		!= null
		) {
			chunkAtlasBuffer.bind(pass);
		}

		// Counts only passes that actually had buffers bound.
		submissions++;
	}

	public static void close() {
		if (
			nativeBuffer
		!= null
		) {
			nativeBuffer.close();
		}

		nativeBuffer = null;

		if (
			chunkAtlasBuffer
		!= null
		) {
			chunkAtlasBuffer.close();
		}

		chunkAtlasBuffer = null;
	}

	public static long submissions() {
		return submissions;
	}
}
