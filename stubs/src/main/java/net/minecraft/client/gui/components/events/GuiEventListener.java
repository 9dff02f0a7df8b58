// Stand-in for a GUI input listener (host stand-in, not the real code).
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
    default boolean m_6375_(double mouseX, double mouseY, int button) { // mouse pressed
        return false;
    }

    default boolean m_6348_(double mouseX, double mouseY, int button) { // mouse released
        return false;
    }

    default boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) { // mouse dragged
        return false;
    }

    default boolean m_6050_(double mouseX, double mouseY, double delta) { // mouse wheel
        return false;
    }

    default boolean m_7933_(int keyCode, int scanCode, int modifiers) { // key pressed
        return false;
    }

    default boolean charTyped(char c, int modifiers) {
        return false;
    }

    default boolean isMouseOver(double mouseX, double mouseY) {
        return false;
    }

    void setFocused(boolean focused);

    boolean m_93696_(); // focused
}
