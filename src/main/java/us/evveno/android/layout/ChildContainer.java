package us.evveno.android.layout;

import java.util.List;

/**
 * ChildContainer is implemented by containers of children in the layout process.
 */
public interface ChildContainer {
	/**
	 * Wildcard element type: callers can read children but cannot add them.
	 */
	public List<? extends Renderable> getChildren();
}
