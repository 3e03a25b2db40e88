/*
 * Groups light sources by chunk column so a lookup scans only nearby chunks. Each chunk's list is
 * replaced or removed whole, and each change rescans every bucket for the largest radius.
 * affecting uses that radius to limit which chunks it visits.
 */
package pl.elteren.light.runtime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.elteren.light.engine.LightSource;

public final class ChunkLightBuckets {
	private final Map<Long, List<LightSource>>
		buckets = new HashMap<>();

	private float maxRadius;

	public void clear() {
		buckets.clear();
		maxRadius = 0.0F;
	}

	public void replace(
		int cx,
		int cz,
		List<LightSource> sources
	) {
		long key = key(cx, cz);

		if (
			sources.isEmpty()
		) {
			buckets.remove(
				key
			);
		} else {
			// An unmodifiable copy is stored, so later edits to the caller's list leave the bucket
			// unchanged.
			buckets.put(
				key,
				List.copyOf(
					sources
				)
			);
		}

		recomputeMaxRadius();
	}

	public void remove(
		int cx,
		int cz
	) {
		buckets.remove(
			key(cx, cz)
		);

		recomputeMaxRadius();
	}

	public int chunkCount() {
		return buckets.size();
	}

	public int sourceCount() {
		return buckets.values()
			.stream()
			.mapToInt(
				List::size
			)
			.sum();
	}

	public List<LightSource> allLights() {
		ArrayList<LightSource>
			result = new ArrayList<>();

		buckets.values()
			.forEach(
				result::addAll
			);

		return result;
	}

	public List<LightSource> affecting(
		int cx,
		int cz
	) {
		ArrayList<LightSource>
			found = new ArrayList<>();

		// A light that can reach this chunk sits at most reach chunks away; a max radius of 20
		// gives reach 2, so a 5 by 5 block is scanned.
		int reach =
			(int) Math.ceil(
				maxRadius / 16.0
			);

		double minX =
			cx * 16.0;

		double maxX =
			minX + 16.0;

		double minZ =
			cz * 16.0;

		double maxZ =
			minZ + 16.0;

		for (
			int x = cx - reach;
			x <= cx + reach;
			x++
		) {
			for (
				int z = cz - reach;
				z <= cz + reach;
				z++
			) {
				List<LightSource>
					entries =
						buckets.get(
							key(x, z)
						);

				if (
					entries
				== null
				) {
					continue;
				}

				for (
					LightSource
					light : entries
				) {
					// Clamping the light position into the chunk square gives the square's nearest
					// point, so the test below asks whether the radius circle touches the chunk.
					double nearX =
						Math.max(
							minX,
							Math.min(
								maxX,
								light.x()
							)
						);

					double nearZ =
						Math.max(
							minZ,
							Math.min(
								maxZ,
								light.z()
							)
						);

					double dx =
						nearX
						- light.x();

					double dz =
						nearZ
						- light.z();

					if (
						dx * dx
						+ dz * dz
						<= light.radius()
							* light.radius()
					) {
						found.add(
							light
						);
					}
				}
			}
		}

		return found;
	}

	private void recomputeMaxRadius() {
		maxRadius = 0.0F;

		for (
			List<LightSource>
			sources
			: buckets.values()
		) {
			for (
				LightSource light
				: sources
			) {
				maxRadius =
					Math.max(
						maxRadius,
						light.radius()
					);
			}
		}
	}

	private static long key(
		int x,
		int z
	) {
		// x fills the high 32 bits and z the low 32; the mask stops a negative z from
		// sign-extending over x, so (1, -1) packs to 0x00000001FFFFFFFF.
		return
			(long) x << 32
			|
			z & 0xFFFFFFFFL;
	}
}
