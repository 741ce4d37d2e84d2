// Stand-in for Minecraft 1.21.1's net.minecraft.network.chat.contents.TranslatableContents: only the members this mod calls.
package net.minecraft.network.chat.contents;

import java.util.Arrays;
import java.util.Objects;
import net.minecraft.network.chat.ComponentContents;
import org.jetbrains.annotations.Nullable;

public class TranslatableContents implements ComponentContents {
    private final String key;
    @Nullable
    private final String fallback;
    private final Object[] args;

    public TranslatableContents(String key, @Nullable String fallback, Object[] args) {
        this.key = key;
        this.fallback = fallback;
        this.args = args;
    }

    public String getKey() {
        return key;
    }

    public Object[] getArgs() {
        return args;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TranslatableContents other && other.key.equals(key)
                && Objects.equals(other.fallback, fallback) && Arrays.equals(other.args, args);
    }

    @Override
    public int hashCode() {
        return Objects.hash(key, fallback, Arrays.hashCode(args));
    }

    /**
     * Leaves out the fallback, which Minecraft's toString prints whenever it is set.
     */
    @Override
    public String toString() {
        return "translation{key='" + key + "', args=" + Arrays.toString(args) + "}";
    }
}
