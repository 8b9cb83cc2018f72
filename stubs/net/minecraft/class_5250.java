// Stand-in for net.minecraft.class_5250 (MutableText): a literal string or a translation key with
// arguments, a style and appended siblings.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.*;

public class class_5250 implements class_2561 {
    private final String literal;
    private final String key;
    private final Object[] args;
    private final List<class_2561> siblings = new ArrayList<>();
    private class_2583 style = class_2583.EMPTY;

    private class_5250(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    static class_5250 literal(String string) { return new class_5250(String.valueOf(string), null, null); }

    static class_5250 translatable(String key, Object[] args) {
        return new class_5250(null, String.valueOf(key), args == null ? new Object[0] : args.clone());
    }

    /** append */
    public class_5250 method_10852(class_2561 text) {
        siblings.add(text);
        return this;
    }

    /** formatted */
    public class_5250 method_27692(class_124 formatting) {
        style = style.withFormatting(formatting);
        return this;
    }

    /** formatted (several) */
    public class_5250 method_27695(class_124... formattings) {
        for (class_124 formatting : formattings) style = style.withFormatting(formatting);
        return this;
    }

    /** styled */
    public class_5250 method_27694(UnaryOperator<class_2583> styleUpdater) {
        style = styleUpdater.apply(style);
        return this;
    }

    @Override
    public class_2583 getStyle() { return style; }

    /** The translation key, or null for a literal text. */
    public String getTranslationKey() { return key; }

    /** The translation arguments (empty for a literal text). */
    public Object[] getArgs() { return args == null ? new Object[0] : args.clone(); }

    /** The appended texts, in order. */
    public List<class_2561> getSiblings() { return Collections.unmodifiableList(siblings); }

    /** This text's own string (literal, or the resolved key), then each sibling's string. */
    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(key == null ? literal : format(translate(key), args));
        for (class_2561 sibling : siblings) out.append(sibling.getString());
        return out.toString();
    }

    @Override
    public String toString() { return getString(); }

    /** The en_us string for key, or the key itself when no language file has it. */
    public static String translate(String key) {
        // Always reads the en_us table, unlike the game, which resolves keys through the language
        // the player has selected.
        return Lang.TABLE.getOrDefault(key, key);
    }

    /** Fills %s and %N$s with the arguments' strings; %% is a percent sign. */
    static String format(String pattern, Object[] args) {
        StringBuilder out = new StringBuilder();
        int next = 0;
        int n = pattern.length();
        for (int i = 0; i < n; i++) {
            char c = pattern.charAt(i);
            if (c != '%' || i + 1 >= n) {
                out.append(c);
                continue;
            }
            if (pattern.charAt(i + 1) == '%') {
                out.append('%');
                i++;
                continue;
            }
            int k = i + 1;
            while (k < n && Character.isDigit(pattern.charAt(k))) k++;
            int index = -1;
            if (k > i + 1 && k < n && pattern.charAt(k) == '$') {
                index = Integer.parseInt(pattern.substring(i + 1, k)) - 1;
                k++;
            } else if (k > i + 1) {
                out.append(c);
                continue;
            }
            if (k < n && pattern.charAt(k) == 's') {
                int argIndex = index >= 0 ? index : next++;
                if (argIndex >= 0 && argIndex < args.length) {
                    Object arg = args[argIndex];
                    out.append(arg instanceof class_2561 text ? text.getString() : String.valueOf(arg));
                } else {
                    out.append(pattern, i, k + 1);
                }
                i = k;
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    /** en_us strings: a few vanilla keys, then every mod's assets/<modid>/lang/en_us.json found on the classpath. */
    private static final class Lang {
        static final Map<String, String> TABLE = load();

        private static Map<String, String> load() {
            Map<String, String> table = new HashMap<>();
            // Only these two vanilla keys are preloaded, unlike the game, whose language table
            // holds every vanilla key; any other vanilla key prints as the key itself here.
            table.put("gui.cancel", "Cancel");
            table.put("gui.done", "Done");
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader == null) loader = class_5250.class.getClassLoader();
            try {
                Set<String> modIds = new LinkedHashSet<>();
                for (URL url : list(loader.getResources("fabric.mod.json"))) {
                    JsonElement json = read(url);
                    if (json != null && json.isJsonObject() && json.getAsJsonObject().has("id")) {
                        modIds.add(json.getAsJsonObject().get("id").getAsString());
                    }
                }
                // Language files are read only for the mod ids listed in a fabric.mod.json on the
                // classpath, and never from resource packs, which the game also takes language
                // files from.
                for (String modId : modIds) {
                    for (URL url : list(loader.getResources("assets/" + modId + "/lang/en_us.json"))) {
                        JsonElement json = read(url);
                        if (json == null || !json.isJsonObject()) continue;
                        JsonObject object = json.getAsJsonObject();
                        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                            if (entry.getValue().isJsonPrimitive()) table.put(entry.getKey(), entry.getValue().getAsString());
                        }
                    }
                }
            } catch (Exception e) {
                System.err.println("[stand-in] could not load language files: " + e);
            }
            return table;
        }

        private static List<URL> list(Enumeration<URL> urls) { return Collections.list(urls); }

        private static JsonElement read(URL url) {
            try (InputStream in = url.openStream(); Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(reader);
            } catch (Exception e) {
                System.err.println("[stand-in] could not read " + url + ": " + e);
                return null;
            }
        }
    }
}
