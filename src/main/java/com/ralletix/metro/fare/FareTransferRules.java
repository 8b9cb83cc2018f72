/*
 * Decides whether a gate entry rides free as a transfer from the last paid entry, from the time
 * since that entry and the distance between the two gates.
 */
package com.ralletix.metro.fare;

public final class FareTransferRules {
	static final long FREE_WINDOW_MILLIS = 60_000L;
	static final double FREE_RADIUS_SQUARED = 100.0D * 100.0D;

	private FareTransferRules() {
	}

	public static boolean isExempt(long previousAt,
			long now,
			String previousDimension,
			String currentDimension,
			int previousX,
			int previousY,
			int previousZ,
			int currentX,
			int currentY,
			int currentZ) {
		// A previousAt of 0 means no paid entry yet, so the first entry is never exempt.
		if (previousAt <= 0L) {
			return false;
		}
		long elapsed = Math.max(0L, now - previousAt);
		if (elapsed < FREE_WINDOW_MILLIS) {
			return true;
		}
		// Past 60 s only a same-dimension gate within 100 blocks is exempt, with no time limit:
		// (0,64,0) to (60,64,80) gives 3600+6400 = 10000, exactly the limit.
		if (previousDimension == null || previousDimension.equals(currentDimension) == false) {
			return false;
		}
		double dx = currentX - previousX;
		double dy = currentY - previousY;
		double dz = currentZ - previousZ;
		return (dx * dx) + (dy * dy) + (dz * dz) <= FREE_RADIUS_SQUARED;
	}
}
