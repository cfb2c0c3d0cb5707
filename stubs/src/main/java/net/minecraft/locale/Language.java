// Stand-in for the host (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.locale;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

/** The English lines of every assets/<ns>/lang/en_us.json on the classpath. */
public class Language {
    private static Language instance;
    private final Map<String, String> lines;

    protected Language(Map<String, String> lines) {
        this.lines = lines;
    }

    public static synchronized Language getInstance() {
        if (instance == null) {
            instance = new Language(loadClasspath());
        }
        return instance;
    }

    public String getOrDefault(String key) {
        return getOrDefault(key, key);
    }

    public String getOrDefault(String key, String fallback) {
        return lines.getOrDefault(key, fallback);
    }

    public boolean has(String key) {
        return lines.containsKey(key);
    }

    private static Map<String, String> loadClasspath() {
        Map<String, String> lines = new HashMap<>();
        try {
            ClassLoader loader = Language.class.getClassLoader();
            for (URL root : Collections.list(loader.getResources("assets"))) {
                for (String ns : namespaces(root)) {
                    for (URL file : Collections.list(loader.getResources("assets/" + ns + "/lang/en_us.json"))) {
                        try (InputStream in = file.openStream()) {
                            // The game rewrites numbered %d and %f style specifiers in each line
                            // to %s when loading; this stub stores every line as written.
                            lines.putAll(JsonLang.read(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("reading the lang files", e);
        }
        return lines;
    }

    private static Iterable<String> namespaces(URL root) throws Exception {
        if ("jar".equals(root.getProtocol())) {
            try (FileSystem fs = FileSystems.newFileSystem(root.toURI(), Map.of())) {
                return names(fs.getPath("/assets"));
            }
        }
        return names(Path.of(root.toURI()));
    }

    private static Iterable<String> names(Path dir) throws IOException {
        try (Stream<Path> list = Files.list(dir)) {
            return list.filter(Files::isDirectory).map(p -> p.getFileName().toString().replace("/", "")).toList();
        }
    }

    /** A tiny reader for the flat string-to-string JSON of a lang file. */
    static final class JsonLang {
        private final String s;
        private int i;

        private JsonLang(String s) {
            this.s = s;
        }

        static Map<String, String> read(String json) {
            JsonLang r = new JsonLang(json);
            Map<String, String> out = new HashMap<>();
            r.expect('{');
            if (r.peek() == '}') {
                return out;
            }
            do {
                String key = r.string();
                r.expect(':');
                out.put(key, r.string());
            } while (r.peek() == ',' && r.skip());
            r.expect('}');
            return out;
        }

        private char peek() {
            while (Character.isWhitespace(s.charAt(i))) {
                i++;
            }
            return s.charAt(i);
        }

        private boolean skip() {
            i++;
            return true;
        }

        private void expect(char c) {
            if (peek() != c) {
                throw new IllegalArgumentException("expected '" + c + "' at " + i);
            }
            i++;
        }

        private String string() {
            expect('"');
            StringBuilder out = new StringBuilder();
            for (char c; (c = s.charAt(i++)) != '"'; ) {
                if (c == '\\') {
                    char e = s.charAt(i++);
                    switch (e) {
                        case 'n' -> out.append('\n');
                        case 't' -> out.append('\t');
                        case 'r' -> out.append('\r');
                        case 'b' -> out.append('\b');
                        case 'f' -> out.append('\f');
                        case 'u' -> {
                            out.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                            i += 4;
                        }
                        default -> out.append(e);
                    }
                } else {
                    out.append(c);
                }
            }
            return out.toString();
        }
    }
}
