// Stand-in for a text entry field (host stand-in, not the real code).
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

/** One line of text with a caret and a selection; the filter vets every new value, the responder hears every change. */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursor, selection, shown;
    private boolean bordered = true;
    private Predicate<String> filter = s -> true;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void m_94182_(boolean bordered) { // draw the border and background
        this.bordered = bordered;
    }

    public void m_94199_(int maxLength) { // maximum length
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            value = value.substring(0, maxLength);
            moveCursor(cursor, false);
            changed();
        }
    }

    public void m_94153_(Predicate<String> filter) { // filter
        this.filter = filter;
    }

    public void m_94151_(Consumer<String> responder) { // responder
        this.responder = responder;
    }

    public String m_94155_() { // value
        return value;
    }

    public void m_94144_(String text) { // set value; refused by the filter, nothing changes
        if (!filter.test(text)) return;
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        moveCursor(value.length(), false);
        changed();
    }

    /** Replaces the selection with text (cut to the free length), if the filter takes the result. */
    private void insertText(String text) {
        int a = Math.min(cursor, selection), b = Math.max(cursor, selection);
        String add = text.substring(0, Math.min(text.length(), maxLength - value.length() + (b - a)));
        String next = value.substring(0, a) + add + value.substring(b);
        if (!filter.test(next)) return;
        value = next;
        moveCursor(a + add.length(), false);
        changed();
    }

    private void delete(int to) {
        if (cursor == selection) selection = Math.max(0, Math.min(value.length(), to));
        insertText("");
    }

    private void moveCursor(int pos, boolean select) {
        cursor = Math.max(0, Math.min(value.length(), pos));
        if (!select) selection = cursor;
        shown = Math.min(shown, cursor);
        while (font.m_92895_(value.substring(shown, cursor)) > innerWidth()) shown++;
    }

    private void changed() {
        if (responder != null) responder.accept(value);
    }

    private boolean editing() {
        return f_93624_ && f_93623_ && m_93696_();
    }

    private int innerWidth() {
        return bordered ? width - 8 : width;
    }

    @Override
    public boolean charTyped(char c, int modifiers) {
        if (!editing() || c < ' ' || c == 127 || c == '\u00a7') return false;
        insertText(String.valueOf(c));
        return true;
    }

    /** Editing keys; while focused the box takes every key but Escape and Tab, so typing never reaches the screen. */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!editing() || keyCode == 256 || keyCode == 258) return false;
        boolean shift = Screen.m_96638_();
        // Only Ctrl+A is special here; Minecraft's box also copies, cuts and pastes with Ctrl+C, X
        // and V and moves or deletes by word with Ctrl held.
        if (Screen.m_96637_() && keyCode == 65) { // Ctrl+A
            selection = 0;
            moveCursor(value.length(), true);
        } else switch (keyCode) {
            case 259 -> delete(cursor - 1);          // backspace
            case 261 -> delete(cursor + 1);          // delete
            case 263 -> moveCursor(cursor - 1, shift); // left
            case 262 -> moveCursor(cursor + 1, shift); // right
            case 268 -> moveCursor(0, shift);        // home
            case 269 -> moveCursor(value.length(), shift); // end
            default -> { }
        }
        return true;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (!super.m_6375_(mouseX, mouseY, button)) return false;
        int x = (int) mouseX - m_252754_() - (bordered ? 4 : 0);
        moveCursor(shown + font.plainSubstrByWidth(value.substring(shown), x).length(), Screen.m_96638_());
        return true;
    }

    @Override
    protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int x = m_252754_(), y = m_252907_();
        if (bordered) {
            g.m_280509_(x - 1, y - 1, x + width + 1, y + height + 1, m_93696_() ? 0xFFFFFFFF : 0xFFA0A0A0);
            g.m_280509_(x, y, x + width, y + height, 0xFF000000);
        }
        int tx = bordered ? x + 4 : x, ty = bordered ? y + (height - 8) / 2 : y;
        String text = font.plainSubstrByWidth(value.substring(shown), innerWidth());
        int a = Math.max(0, Math.min(cursor, selection) - shown), b = Math.min(text.length(), Math.max(cursor, selection) - shown);
        if (a < b) {
            g.m_280509_(tx + font.m_92895_(text.substring(0, a)), ty - 1, tx + font.m_92895_(text.substring(0, b)), ty + 9, 0xFF0000FF);
        }
        g.m_280649_(font, FormattedCharSequence.of(text, Style.EMPTY), tx, ty,
                f_93623_ ? 0xE0E0E0 : 0x707070, true);
        // The caret is drawn steadily while focused, unlike Minecraft, whose caret blinks.
        if (m_93696_()) {
            int cx = tx + font.m_92895_(text.substring(0, Math.min(text.length(), cursor - shown)));
            g.m_280509_(cx, ty - 1, cx + 1, ty + 9, 0xFFD0D0D0);
        }
    }
}
