/*
 * Callback interface for keyboard events: key codes, text with optional following text, popup
 * actions, modifier changes, long presses and swipes in four directions.
 */
package us.evveno.android.kbd;

public interface KeyboardActionListener {
	
	void onKey(int primaryCode);
	
	void onKeyWithText(int primaryCode, String popupCharacter);

	void onText(String text, String afterText);

	void onPopupAction(String previewText, String beforeText, String afterText, String extraText);
	
	void onSwipeRight();
	
	void onModifierChanged(int mod);
	
	void onSwipeUp();
	
	void onLongPress(int keyCode);
	
	void onSwipeDown();
	
	void onSwipeLeft();
		
}
