// Stand-in for Minecraft 1.21.1's net.minecraft.util.FormattedCharSequence: only the members this mod calls.
package net.minecraft.util;

// One laid-out line of styled text; a font hands its characters to the sink in order.
@FunctionalInterface
public interface FormattedCharSequence {
    boolean accept(FormattedCharSink sink);
}
