// Stand-in for a widget tooltip (host stand-in, not the real code).
package net.minecraft.client.gui.components;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class Tooltip {
    private final Component message;

    private Tooltip(Component message) {
        this.message = message;
    }

    public static Tooltip m_257550_(Component message) { // create
        return new Tooltip(message);
    }

    public List<FormattedCharSequence> lines(Font font) {
        return font.m_92923_(message, 170);
    }
}
