/*
 * Pairs a list of Point2D branches with an enabled flag.
 */
package us.evveno.graph2;

import java.util.List;

public class BranchGroup {
	public List<Point2D> branches;
	public boolean enabled;
}
