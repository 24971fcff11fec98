/*
 * Receives the drawer's scroll offset and height, and the state it settled in.
 */
package us.evveno.android.view;

public interface DrawerListener {

  public void onDrawerScrolled(int keyboardHeight, int drawerHeight);
  public void onDrawerSettled(boolean closed);
}
