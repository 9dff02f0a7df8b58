// Stand-in for Minecraft's changeable chat component (host stand-in, not the real code).
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Literal text (text != null) or a translation key with arguments, then its siblings. */
public class MutableComponent implements Component {
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%])");

    private final String text, key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public MutableComponent m_7220_(Component sibling) { siblings.add(sibling); return this; }
    public MutableComponent m_130940_(ChatFormatting f) { style = style.applyFormat(f); return this; }

    @Override public MutableComponent m_6881_() {
        MutableComponent c = new MutableComponent(text, key, args);
        c.style = style;
        c.siblings.addAll(siblings);
        return c;
    }

    /**
     * Unlike Minecraft's visit, which stops as soon as the consumer returns a value, this stub
     * always walks every run and returns nothing.
     */
    @Override public void visit(BiConsumer<Style, String> sink, Style parent) {
        Style s = style.applyTo(parent);
        if (text != null) {
            if (!text.isEmpty()) sink.accept(s, text);
        } else if (!visitTranslation(sink, s)) {
            sink.accept(s, key);
        }
        for (Component c : siblings) c.visit(sink, s);
    }

    // False (nothing sent) when the template names a missing argument.
    private boolean visitTranslation(BiConsumer<Style, String> sink, Style s) {
        String template = Language.m_128107_().getOrDefault(key);
        List<Runnable> out = new ArrayList<>();
        Matcher m = ARG.matcher(template);
        int at = 0, next = 0;
        while (m.find()) {
            String plain = template.substring(at, m.start());
            at = m.end();
            if (m.group(2).equals("%")) {
                out.add(() -> sink.accept(s, plain + "%"));
                continue;
            }
            if (!m.group(2).equals("s")) return false;
            int i = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            if (i < 0 || i >= args.length) return false;
            Object a = args[i];
            out.add(() -> {
                if (!plain.isEmpty()) sink.accept(s, plain);
                if (a instanceof Component c) c.visit(sink, s);
                else sink.accept(s, String.valueOf(a));
            });
        }
        String rest = template.substring(at);
        out.add(() -> { if (!rest.isEmpty()) sink.accept(s, rest); });
        out.forEach(Runnable::run);
        return true;
    }

    @Override public String toString() { return getString(); }
}
