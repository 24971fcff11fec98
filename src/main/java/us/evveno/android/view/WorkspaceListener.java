/*
 * Told the 1-based number of the workspace now selected.
 */
package us.evveno.android.view;

public interface WorkspaceListener {

  public void onWorkspaceSelected(int selected);

}
