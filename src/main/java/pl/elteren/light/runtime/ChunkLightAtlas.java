/*
 * Packs the lights affecting each chunk of a square grid into one native-order int buffer for
 * upload. The layout is an 8-word header, a table of two words per cell giving a start offset and
 * a count, 8 float words per light reference, and then the dynamic voxel field when one is given.
 * The header holds a leading 1, originX, originZ, width, the camera position as float bits and the
 * dynamic field's word offset, or 0 when absent. The total size is checked against 64 MiB before
 * the direct buffer is allocated, and empty builds a one-cell stand-alone layout.
 */
package pl.elteren.light.runtime;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import pl.elteren.light.engine.LightSource;

public final class ChunkLightAtlas {
	public static final int HEADER_WORDS = 8;
	public static final int LIGHT_WORDS = 8;

	private static final int MAX_BUFFER_BYTES =
		64 * 1024 * 1024;

	private ChunkLightAtlas() {
	}

	public record Snapshot(
		ByteBuffer bytes,
		int chunkCount,
		int lightReferences
	) {
	}

	public static Snapshot build(
		ChunkLightIndex index,
		int originX,
		int originZ,
		int width,
		double cameraX,
		double cameraY,
		double cameraZ
	) {
		return build(
			index,
			originX,
			originZ,
			width,
			cameraX,
			cameraY,
			cameraZ,
			null
		);
	}

	public static Snapshot build(
		ChunkLightIndex index,
		int originX,
		int originZ,
		int width,
		double cameraX,
		double cameraY,
		double cameraZ,
		DynamicVoxelField.Snapshot dynamicRgb
	) {
		// 129 is the width 2 × 64 + 1, so render distances up to 64 pass.
		if (
			width < 1
			|| width > 129
		) {
			throw new IllegalArgumentException(
				"width must be 1..129"
			);
		}

		long cellCount =
			(long) width * width;

		// Header plus cell table; width 25 gives 625 cells and 8 + 1250 words before any light
		// records.
		long words =
			HEADER_WORDS
			+ cellCount * 2L;

		if (
			words * Integer.BYTES
			> MAX_BUFFER_BYTES
		) {
			throw new IllegalArgumentException(
				"chunk grid too large"
			);
		}

		List<List<LightSource>> cells =
			new ArrayList<>(
				(int) cellCount
			);

		// z outer and x inner, so cell i corresponds to chunk (originX + i % width, originZ + i /
		// width).
		for (
			int z = 0;
			z < width;
			z++
		) {
			for (
				int x = 0;
				x < width;
				x++
			) {
				List<LightSource> lights =
					index.lightsAffectingChunk(
						originX + x,
						originZ + z
					);

				cells.add(
					lights
				);

				// A light that affects several chunks is counted, and later written, once per
				// cell.
				words +=
					(long) lights.size()
					* LIGHT_WORDS;

				if (
					words * Integer.BYTES
					> MAX_BUFFER_BYTES
				) {
					throw new IllegalStateException(
						"Elteren RGB atlas exceeds 64 MiB; reduce "
						+ "render distance"
					);
				}
			}
		}

		// The light records end here, so this is where the dynamic field begins.
		int dynamicOffsetWords =
			(int) words;

		if (
			dynamicRgb != null
		) {
			// space reserved for the dynamic voxel field
			words +=
				4L + DynamicVoxelField.CELLS;
		}

		if (
			words * Integer.BYTES
			> MAX_BUFFER_BYTES
		) {
			throw new IllegalStateException(
				"RGB atlas too large"
			);
		}

		ByteBuffer buffer =
			ByteBuffer
				.allocateDirect(
					(int) words * Integer.BYTES
				)
				.order(
					ByteOrder.nativeOrder()
				);

		buffer
			.putInt(1)
			.putInt(originX)
			.putInt(originZ)
			.putInt(width);

		// X and Z are stored relative to the grid's block origin (chunk × 16) to keep float values
		// small, while Y stays absolute. For example, cameraX 100.5 with originX -6 stores 196.5.
		buffer
			.putInt(
				Float.floatToRawIntBits(
					(float) (
						cameraX
						- originX * 16.0
					)
				)
			)
			.putInt(
				Float.floatToRawIntBits(
					(float) cameraY
				)
			)
			.putInt(
				Float.floatToRawIntBits(
					(float) (
						cameraZ
						- originZ * 16.0
					)
				)
			)
			.putInt(
				dynamicRgb == null
					? 0
					: dynamicOffsetWords
			);

		// Light records start right after the header and table. Each cell's offset advances by
		// count × 8, e.g. a single cell with 3 lights has offset 10, and the next offset would be
		// 34.
		int offset =
			HEADER_WORDS
			+ cells.size() * 2;

		int refs = 0;

		for (
			List<LightSource> lights
			: cells
		) {
			buffer
				.putInt(offset)
				.putInt(lights.size());

			offset +=
				lights.size()
				* LIGHT_WORDS;

			refs += lights.size();
		}

		double x0 =
			originX * 16.0;

		double z0 =
			originZ * 16.0;

		// Written in the same cell order as the table, so each block lands at the offset recorded
		// for its cell.
		for (
			List<LightSource> lights
			: cells
		) {
			for (
				LightSource light
				: lights
			) {
				// Same origin-relative X and Z as the camera in the header.
				putFloat(
					buffer,
					light.x() - x0
				);

				putFloat(
					buffer,
					light.y()
				);

				putFloat(
					buffer,
					light.z() - z0
				);

				putFloat(
					buffer,
					light.radius()
				);

				putFloat(
					buffer,
					light.color()
						.red()
				);

				putFloat(
					buffer,
					light.color()
						.green()
				);

				putFloat(
					buffer,
					light.color()
						.blue()
				);

				putFloat(
					buffer,
					light.power()
				);
			}
		}

		if (
			dynamicRgb != null
		) {
			DynamicVoxelField.put(
				buffer,
				dynamicRgb
			);
		}

		// Sets the limit to the bytes written and the position to 0 for upload.
		buffer.flip();

		return new Snapshot(
			buffer,
			cells.size(),
			refs
		);
	}

	public static Snapshot empty(
		double cameraX,
		double cameraY,
		double cameraZ
	) {
		// 40 bytes is 10 words: the 8-word header plus one table entry.
		ByteBuffer buffer =
			ByteBuffer
				.allocateDirect(
					40
				)
				.order(
					ByteOrder.nativeOrder()
				);

		buffer
			.putInt(1)
			.putInt(0)
			.putInt(0)
			.putInt(1);

		// Origin is 0, 0 here, so the camera is written absolute; the trailing entry is one empty
		// cell whose offset 10 points just past the table.
		buffer
			.putInt(
				Float.floatToRawIntBits(
					(float) cameraX
				)
			)
			.putInt(
				Float.floatToRawIntBits(
					(float) cameraY
				)
			)
			.putInt(
				Float.floatToRawIntBits(
					(float) cameraZ
				)
			)
			.putInt(
				0
			)
			.putInt(10)
			.putInt(0);

		buffer.flip();

		return new Snapshot(
			buffer,
			1,
			0
		);
	}

	/**
	 * Narrows to float and stores the raw bits as an int word.
	 */
	private static void putFloat(
		ByteBuffer buffer,
		double value
	) {
		buffer.putInt(
			Float.floatToRawIntBits(
				(float) value
			)
		);
	}
}
