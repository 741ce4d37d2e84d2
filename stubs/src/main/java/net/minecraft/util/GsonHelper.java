// Stand-in for Minecraft 1.21.1's net.minecraft.util.GsonHelper: only the members this mod calls.
package net.minecraft.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;

public class GsonHelper {
    private GsonHelper() {}

    public static boolean getAsBoolean(JsonObject json, String member, boolean fallback) {
        if (!json.has(member)) return fallback;
        JsonElement element = json.get(member);
        // Minecraft also accepts non-boolean primitives, such as "true" strings.
        if (element instanceof JsonPrimitive p && p.isBoolean()) return p.getAsBoolean();
        throw new JsonSyntaxException("Expected " + member + " to be a Boolean, was " + element);
    }
}
