// Stand-in for Forge's ForgeConfigSpec, backed by night-config TOML (host stand-in, not the real code).
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

public final class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;
    private CommentedFileConfig config;

    private ForgeConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    /** Loader: reads or creates the file, puts the default in for every missing or invalid value, writes it back with the comments. */
    public void load(Path file) {
        CommentedFileConfig c = CommentedFileConfig.builder(file, TomlFormat.instance())
                .onFileNotFound(FileNotFoundAction.CREATE_EMPTY).preserveInsertionOrder().sync().build();
        c.load();
        for (ConfigValue<?> v : values) {
            // A value out of its range is replaced with the default here, whereas Forge's spec
            // clamps it to the nearer bound.
            if (!v.valid(c.get(v.path))) c.set(v.path, v.defaultValue);
            if (v.comment != null) c.setComment(v.path, v.comment);
        }
        c.save();
        config = c;
    }

    public static class ConfigValue<T> implements Supplier<T> {
        final List<String> path;
        final T defaultValue;
        final String comment;
        ForgeConfigSpec spec;

        ConfigValue(List<String> path, T defaultValue, String comment) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
        }

        boolean valid(Object raw) { return raw != null && defaultValue.getClass().isInstance(raw); }

        @SuppressWarnings("unchecked")
        T convert(Object raw) { return (T) raw; }

        private CommentedFileConfig loaded() {
            if (spec == null || spec.config == null) {
                throw new IllegalStateException("Cannot get config value before config is loaded: " + String.join(".", path));
            }
            return spec.config;
        }

        @Override
        public T get() { return convert(loaded().get(path)); }

        public void set(T value) { loaded().set(path, value); }

        /** Writes the whole file. */
        public void save() { loaded().save(); }
    }

    public static final class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean def, String comment) { super(path, def, comment); }
    }

    public static final class IntValue extends ConfigValue<Integer> {
        private final int min, max;

        IntValue(List<String> path, int def, int min, int max, String comment) {
            super(path, def, comment);
            this.min = min;
            this.max = max;
        }

        @Override
        boolean valid(Object raw) {
            return (raw instanceof Integer || raw instanceof Long)
                    && ((Number) raw).longValue() >= min && ((Number) raw).longValue() <= max;
        }

        @Override
        Integer convert(Object raw) { return ((Number) raw).intValue(); }
    }

    public static final class Builder {
        private final List<String> section = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment;

        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        public Builder push(String path) {
            section.addAll(Arrays.asList(path.split("\\.")));
            return this;
        }

        public Builder pop() {
            if (section.isEmpty()) throw new IllegalArgumentException("pop() without push()");
            section.remove(section.size() - 1);
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(path(path), defaultValue, takeComment()));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            if (defaultValue < min || defaultValue > max) throw new IllegalArgumentException("Default out of range: " + path);
            String c = takeComment();
            String range = "Range: " + min + " ~ " + max;
            return add(new IntValue(path(path), defaultValue, min, max, c == null ? range : c + "\n" + range));
        }

        public ForgeConfigSpec build() {
            if (!section.isEmpty()) throw new IllegalStateException("push() without pop(): " + section);
            ForgeConfigSpec spec = new ForgeConfigSpec(List.copyOf(values));
            for (ConfigValue<?> v : values) v.spec = spec;
            return spec;
        }

        private List<String> path(String key) {
            List<String> p = new ArrayList<>(section);
            p.addAll(Arrays.asList(key.split("\\.")));
            return List.copyOf(p);
        }

        private String takeComment() {
            String c = comment;
            comment = null;
            return c;
        }

        private <V extends ConfigValue<?>> V add(V v) {
            values.add(v);
            return v;
        }
    }
}
