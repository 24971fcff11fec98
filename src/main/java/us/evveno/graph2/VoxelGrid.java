package us.evveno.graph2;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Pages of a 3D graph on several levels, keyed by page position and level and
 * linked to their neighbours.
 */
public class VoxelGrid {
	private final int cellWidth;
	private final int cellHeight;
	private final int levels;

	private final ConcurrentMap<PageKey, Page3D> cells;

	public VoxelGrid(int cellWidth, int cellHeight, int levels) {
		this.cellWidth = cellWidth;
		this.cellHeight = cellHeight;
		this.levels = levels;
		this.cells = new ConcurrentHashMap<PageKey, Page3D>();
	}

	private PageKey cellOf(long dd, long dd_sq, int level) {
		// Round down, so negative coordinates fall into negative cells
		long x = (dd >= 0) ? (dd / cellWidth) : (((dd + 1) / cellWidth) - 1);
		long y = (dd_sq >= 0) ? (dd_sq / cellHeight)
				: (((dd_sq + 1) / cellHeight) - 1);
		return new PageKey(x, y, level);
	}

	/**
	 * Synchronized, so concurrent calls cannot create separate pages for the same key.
	 */
	public synchronized Page3DSet cellsInRange(long dd0, long dd1,
			long dd_sq0, long dd_sq1) {
		// Find, create and link all cells of the range on every level, from
		// the last level down to level 0. The corner cells of each level are
		// linked to the corner cells of the level before.
		Page3D prevDD = null;
		Page3D prevDD_SQ = null;

		// levels must be at least 1. With 0 the loop never runs and the return dereferences null.
		// After the loop, prevDD_SQ and prevDD hold level 0's start and end corners.
		for (int i = levels - 1; i >= 0; i--) {
			// Get min, max cell indices from the known bounds.
			PageKey keyStart = cellOf(dd0, dd_sq0, i);
			// The upper bounds are exclusive, as in BucketMap.
			PageKey keyEnd = cellOf(dd1 - 1, dd_sq1 - 1, i);

			Page3D currDD = cells.get(keyStart);
			Page3D prevInRow = null;

			for (long x = keyStart.pageX; x <= keyEnd.pageX; x++) {
				// The bottom row is walked through rightNeighbor, and missing cells are fetched or
				// created and then linked.
				if (currDD == null) {
					PageKey key = new PageKey(x, keyStart.pageY, i);
					currDD = cells.get(key);
					if (currDD == null) {
						currDD = new Page3D(key, cellWidth, cellHeight);
						cells.put(key, currDD);
					}
					if (prevInRow != null) {
						prevInRow.rightNeighbor = currDD;
						currDD.downDiagonalNeighbor = prevInRow;
					}
				}
				// Each column is then climbed through upNeighbor.
				Page3D currDD_SQ = currDD.upNeighbor;
				Page3D prevD_SQ = currDD;

				for (long y = keyStart.pageY + 1; y <= keyEnd.pageY; y++) {
					if (currDD_SQ == null) {
						PageKey key = new PageKey(x, y, i);
						currDD_SQ = cells.get(key);
						if (currDD_SQ == null) {
							currDD_SQ = new Page3D(key, cellWidth,
									cellHeight);
							cells.put(key, currDD_SQ);
						}
						if (prevD_SQ != null) {
							prevD_SQ.upNeighbor = currDD_SQ;
							currDD_SQ.upDiagonalNeighbor = prevD_SQ;
						}
					}
					// Links this cell to the cell at the same y one column to the left. That cell
					// is reached by stepping up from the left neighbour of the cell below, and the
					// link is made only if it exists.
					if (prevD_SQ.downDiagonalNeighbor != null
							&& prevD_SQ.downDiagonalNeighbor.upNeighbor != null) {
						prevD_SQ.downDiagonalNeighbor.upNeighbor.rightNeighbor = currDD_SQ;
						currDD_SQ.downDiagonalNeighbor = prevD_SQ.downDiagonalNeighbor.upNeighbor;
					}
					Page3D nextD_SQ = currDD_SQ.upNeighbor;
					prevD_SQ = currDD_SQ;
					currDD_SQ = nextD_SQ;
				}
				Page3D nextDD = currDD.rightNeighbor;
				prevInRow = currDD;
				currDD = nextDD;
			}
			// Each corner's diagonalNeighbor points to the same corner on the level handled
			// before, which is null on the top level.
			Page3D startTail = cells.get(keyStart);
			startTail.diagonalNeighbor = prevDD_SQ;

			Page3D endTail = cells.get(keyEnd);
			endTail.diagonalNeighbor = prevDD;

			prevDD = endTail;
			prevDD_SQ = startTail;
		}
		// The size is the cell count of level 0. For example, corners (0,0) and (2,1) give 3 by 2.
		return new Page3DSet(prevDD_SQ, prevDD,
				(int) (prevDD.key.pageX - prevDD_SQ.key.pageX + 1),
				(int) (prevDD.key.pageY - prevDD_SQ.key.pageY + 1), levels,
				cellWidth, cellHeight);
	}
}
