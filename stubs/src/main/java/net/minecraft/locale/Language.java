// Stand-in for Minecraft's language table (host stand-in, not the real code).
package net.minecraft.locale;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

/** English strings of every namespace: assets/NAMESPACE/lang/en_us.json found on the classpath. */
public class Language {
    private static Language instance;

    private final Map<String, String> strings;

    private Language(Map<String, String> strings) { this.strings = strings; }

    public static synchronized Language m_128107_() {
        if (instance == null) instance = new Language(loadClasspath());
        return instance;
    }

    public String getOrDefault(String key) { return strings.getOrDefault(key, key); }

    /** Text in display order (left to right here). */
    public FormattedCharSequence m_5536_(FormattedText text) { return sink -> text.visit(sink, Style.EMPTY); }

    private static Map<String, String> loadClasspath() {
        Map<String, String> out = new HashMap<>();
        try {
            // Reads the en_us.json of every namespace found under assets on the classpath, while
            // Minecraft's built-in default language reads only the minecraft namespace's file.
            Enumeration<URL> roots = Language.class.getClassLoader().getResources("assets");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if (root.getProtocol().equals("file")) {
                    try (Stream<Path> dirs = Files.list(Path.of(root.toURI()))) {
                        for (Path d : (Iterable<Path>) dirs::iterator) {
                            Path f = d.resolve("lang/en_us.json");
                            if (Files.isRegularFile(f)) try (InputStream in = Files.newInputStream(f)) { read(in, out); }
                        }
                    }
                } else if (root.openConnection() instanceof JarURLConnection c) {
                    JarFile jar = c.getJarFile();
                    for (JarEntry e : (Iterable<JarEntry>) jar.stream()::iterator)
                        if (e.getName().matches("assets/[^/]+/lang/en_us\\.json"))
                            try (InputStream in = jar.getInputStream(e)) { read(in, out); }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    private static void read(InputStream in, Map<String, String> out) {
        JsonObject o = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        // Values are stored as written, unlike Minecraft, which rewrites %d and %f style format
        // codes to %s when loading.
        o.entrySet().forEach(e -> out.put(e.getKey(), e.getValue().getAsString()));
    }
}
