// Stand-in for net.minecraft.class_2960 (Identifier): a "namespace:path" id.
package net.minecraft;

import java.util.Objects;

public class class_2960 {
    /** The namespace used when a parsed id has none. */
    public static final String DEFAULT_NAMESPACE = "minecraft";

    private final String namespace;
    private final String path;

    /** Throws IllegalArgumentException when the namespace or path holds a character ids may not have. */
    public class_2960(String namespace, String path) {
        if (!isValidNamespace(namespace) || !isValidPath(path)) {
            // The stub throws IllegalArgumentException, where the game throws its own
            // InvalidIdentifierException.
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in id " + namespace + ":" + path);
        }
        this.namespace = namespace;
        this.path = path;
    }

    /** Parses "ns:path" or "path" (namespace minecraft); null when it is not a valid id. */
    public static class_2960 method_12829(String id) {
        if (id == null) return null;
        int colon = id.indexOf(':');
        String namespace = colon >= 0 ? id.substring(0, colon) : DEFAULT_NAMESPACE;
        String path = colon >= 0 ? id.substring(colon + 1) : id;
        if (namespace.isEmpty()) namespace = DEFAULT_NAMESPACE;
        if (!isValidNamespace(namespace) || !isValidPath(path)) return null;
        return new class_2960(namespace, path);
    }

    public String getNamespace() { return namespace; }

    public String getPath() { return path; }

    private static boolean isValidNamespace(String s) {
        if (s == null || s.isEmpty()) return false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (!(c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '_' || c == '.' || c == '-')) return false;
        }
        return true;
    }

    private static boolean isValidPath(String s) {
        // An empty path fails here, whereas the game's path check accepts an empty string.
        if (s == null || s.isEmpty()) return false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (!(c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '_' || c == '.' || c == '-' || c == '/')) return false;
        }
        return true;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2960 other && namespace.equals(other.namespace) && path.equals(other.path);
    }

    @Override
    public int hashCode() { return Objects.hash(namespace, path); }

    @Override
    public String toString() { return namespace + ":" + path; }
}
