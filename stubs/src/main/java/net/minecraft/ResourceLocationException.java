// Stand-in for Minecraft 1.21.1's net.minecraft.ResourceLocationException: only the members this mod calls.
package net.minecraft;

public class ResourceLocationException extends RuntimeException {
    public ResourceLocationException(String message) {
        super(message);
    }
}
