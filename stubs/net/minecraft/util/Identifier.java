// Stand-in for Minecraft (not served here): a namespaced id such as demo:hello.
package net.minecraft.util;

public record Identifier(String namespace, String path) {
    /** Reads namespace:path; with no colon the namespace is minecraft. */
    public static Identifier of(String id) {
        int colon = id.indexOf(':');
        String namespace = colon < 0 ? "minecraft" : id.substring(0, colon);
        String path = id.substring(colon + 1);
        // Unlike the game, an empty path or namespace fails here.
        if (!namespace.matches("[a-z0-9_.-]+") || !path.matches("[a-z0-9_.\\-/]+"))
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in identifier: " + id);
        return new Identifier(namespace, path);
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
