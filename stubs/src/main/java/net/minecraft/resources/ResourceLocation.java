// Stand-in for Minecraft 1.21.1's net.minecraft.resources.ResourceLocation: only the members this mod calls.
package net.minecraft.resources;

import net.minecraft.ResourceLocationException;
import org.jetbrains.annotations.Nullable;

public final class ResourceLocation implements Comparable<ResourceLocation> {
    public static final String DEFAULT_NAMESPACE = "minecraft";

    private final String namespace;
    private final String path;

    private ResourceLocation(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        // One message covers both parts here, while Minecraft throws separate messages for a bad
        // namespace and a bad path.
        if (!isValidNamespace(namespace) || !isValidPath(path)) {
            throw new ResourceLocationException("Non [a-z0-9_.-] character in resource location: " + namespace + ":" + path);
        }
        return new ResourceLocation(namespace, path);
    }

    public ResourceLocation withPath(String path) {
        return fromNamespaceAndPath(getNamespace(), path);
    }

    public static ResourceLocation withDefaultNamespace(String path) {
        return fromNamespaceAndPath(DEFAULT_NAMESPACE, path);
    }

    public static ResourceLocation parse(String text) {
        int colon = text.indexOf(':');
        if (colon < 0) return withDefaultNamespace(text);
        String namespace = colon == 0 ? DEFAULT_NAMESPACE : text.substring(0, colon);
        return fromNamespaceAndPath(namespace, text.substring(colon + 1));
    }

    @Nullable
    public static ResourceLocation tryParse(String text) {
        try {
            return parse(text);
        } catch (ResourceLocationException e) {
            return null;
        }
    }

    private static boolean isValidNamespace(String namespace) {
        for (int i = 0; i < namespace.length(); i++) {
            char c = namespace.charAt(i);
            if (!(c == '_' || c == '-' || c == '.' || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9'))) return false;
        }
        return true;
    }

    private static boolean isValidPath(String path) {
        for (int i = 0; i < path.length(); i++) {
            char c = path.charAt(i);
            if (!(c == '_' || c == '-' || c == '.' || c == '/' || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9'))) {
                return false;
            }
        }
        return true;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResourceLocation other && namespace.equals(other.namespace) && path.equals(other.path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public int compareTo(ResourceLocation other) {
        int c = path.compareTo(other.path);
        return c != 0 ? c : namespace.compareTo(other.namespace);
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
