// Stand-in for a key binding (host stand-in, not the real code).
package net.minecraft.client;

public class KeyMapping {
    private final int key;

    public KeyMapping(int key) {
        this.key = key;
    }

    public boolean m_90832_(int keyCode, int scanCode) { // the pressed key is this binding's key
        return keyCode == key;
    }
}
