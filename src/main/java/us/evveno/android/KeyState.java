package us.evveno.android;

/**
 * The saved state of one keyboard, "keyCode:primary:secondary": its keyboard id, the number of
 * function panels scrolled off (primary) and the index of the checked modifier key (secondary).
 */
public class KeyState {
    public int keyCode;
    public int primary;
    public int secondary;

    public KeyState(int keyCode) {
        this.keyCode = keyCode;
    }

    public KeyState(String state) {
        String[] parts = state.split(":");
        keyCode = Integer.parseInt(parts[0]);
        primary = Integer.parseInt(parts[1]);
        secondary = Integer.parseInt(parts[2]);
    }

    @Override
    public String toString() {
        return keyCode + ":" + primary + ":" + secondary;
    }
}
