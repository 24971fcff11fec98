/*
 * Subclass of SettingsStore that adds nothing; all its behaviour comes from the inherited static
 * helpers.
 */
package us.evveno.android.util;

public class LegacySettingsStore extends SettingsStore {
}
