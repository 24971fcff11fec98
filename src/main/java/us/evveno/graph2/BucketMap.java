package us.evveno.graph2;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/** Pages of a 2D graph, keyed by bucket index and linked to their neighbours. */
public class BucketMap {
	public final int bucketSize;

	private final ConcurrentMap<Long, Page2D> buckets;

	public BucketMap(int bucketSize) {
		this.bucketSize = bucketSize;
		this.buckets = new ConcurrentHashMap<Long, Page2D>();
	}

	private long bucketIndex(long x) {
		// Round down, so negative coordinates fall into negative buckets
		return x >= 0 ? (x / bucketSize) : (((x + 1) / bucketSize) - 1);
	}

	public Collection<Page2D> bucketValues() {
		return buckets.values();
	}

	/**
	 * Synchronized, so two callers cannot create separate pages for the same bucket.
	 */
	public synchronized Page2DSet bucketsInRange(long xStart, long xEnd) {
		// Find, create and link all buckets in the range
		long bucketXStart = bucketIndex(xStart);
		// xEnd is exclusive. With bucketSize 10, the range [0, 20) covers buckets 0 and 1 only.
		long bucketXEnd = bucketIndex(xEnd - 1); // bucket covering the
		// area *before* x
		Page2D prevX = null;

		Page2D currX = buckets.get(bucketXStart);
		for (long x = bucketXStart; x <= bucketXEnd; x++) {
			// Existing links are followed through nextPage. A gap is filled from the map or with a
			// new page, then linked to the previous page.
			if (currX == null) {
				currX = buckets.get(x);
				if (currX == null) {
					currX = new Page2D(x, bucketSize);
					buckets.put(x, currX);
				}
				if (prevX != null) {
					prevX.nextPage = currX;
					currX.previousPage = prevX;
				}
			}
			Page2D nextX = currX.nextPage;
			prevX = currX;
			currX = nextX;
		}
		return new Page2DSet(buckets.get(bucketXStart),
				buckets.get(bucketXEnd), (int) (bucketXEnd - bucketXStart + 1),
				bucketSize);
	}
}
