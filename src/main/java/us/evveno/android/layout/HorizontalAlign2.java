/*
 * Three horizontal alignment choices: Left, Center and Right.
 */
package us.evveno.android.layout;

public enum HorizontalAlign2 {
    Left, Center, Right
}
