// Stand-in for Minecraft 1.21.1's net.minecraft.network.chat.Component: only the members this mod calls.
package net.minecraft.network.chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import java.util.List;
import java.util.Map;
import net.minecraft.ChatFormatting;
import net.minecraft.core.HolderLookup;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;
import org.jetbrains.annotations.Nullable;

public interface Component {
    Style getStyle();

    ComponentContents getContents();

    List<Component> getSiblings();

    // No language is loaded: a translatable part reads as its key, a literal as its text.
    default String getString() {
        // Arguments of a translatable part are dropped here, while the game formats them into the
        // translated text.
        StringBuilder sb = new StringBuilder();
        ComponentContents contents = getContents();
        if (contents instanceof PlainTextContents plain) sb.append(plain.text());
        else if (contents instanceof TranslatableContents tr) sb.append(tr.getKey());
        for (Component sibling : getSiblings()) sb.append(sibling.getString());
        return sb.toString();
    }

    default MutableComponent copy() {
        MutableComponent copy = MutableComponent.create(getContents()).setStyle(getStyle());
        // This stub copies each sibling in depth, while the game's copy puts the same sibling
        // objects into a new list.
        for (Component sibling : getSiblings()) copy.append(sibling.copy());
        return copy;
    }

    static MutableComponent empty() {
        return MutableComponent.create(PlainTextContents.EMPTY);
    }

    static MutableComponent literal(String text) {
        return MutableComponent.create(PlainTextContents.create(text));
    }

    static MutableComponent translatable(String key) {
        return MutableComponent.create(new TranslatableContents(key, null, new Object[0]));
    }

    static MutableComponent translatable(String key, Object... args) {
        Object[] kept = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            kept[i] = arg instanceof Component || arg instanceof Number || arg instanceof Boolean || arg instanceof String
                    ? arg : String.valueOf(arg);
        }
        return MutableComponent.create(new TranslatableContents(key, null, kept));
    }

    // JSON text format: {"text"|"translate"+"with", "color", "bold", ..., "extra"}.
    class Serializer {
        private static final Map<String, ChatFormatting> FORMAT_FIELDS = Map.of(
                "bold", ChatFormatting.BOLD, "italic", ChatFormatting.ITALIC,
                "underlined", ChatFormatting.UNDERLINE, "strikethrough", ChatFormatting.STRIKETHROUGH,
                "obfuscated", ChatFormatting.OBFUSCATED);

        private Serializer() {}

        public static String toJson(Component component, HolderLookup.Provider registries) {
            return toElement(component).toString();
        }

        @Nullable
        public static MutableComponent fromJson(String json, HolderLookup.Provider registries) {
            JsonElement element = JsonParser.parseString(json);
            return element == null || element.isJsonNull() ? null : fromElement(element);
        }

        private static JsonElement toElement(Component component) {
            // This stub writes every component as a JSON object, while the game's serializer
            // writes an unstyled literal with no siblings as a bare JSON string.
            JsonObject json = new JsonObject();
            ComponentContents contents = component.getContents();
            if (contents instanceof TranslatableContents tr) {
                json.addProperty("translate", tr.getKey());
                if (tr.getArgs().length > 0) {
                    JsonArray with = new JsonArray();
                    for (Object arg : tr.getArgs()) {
                        if (arg instanceof Component c) with.add(toElement(c));
                        else if (arg instanceof Number n) with.add(n);
                        else if (arg instanceof Boolean b) with.add(b);
                        else with.add(String.valueOf(arg));
                    }
                    json.add("with", with);
                }
            } else {
                json.addProperty("text", contents instanceof PlainTextContents plain ? plain.text() : "");
            }
            Style style = component.getStyle();
            if (style.getColor() != null) json.addProperty("color", style.getColor().serialize());
            if (style.isBold()) json.addProperty("bold", true);
            if (style.isItalic()) json.addProperty("italic", true);
            if (style.isUnderlined()) json.addProperty("underlined", true);
            if (style.isStrikethrough()) json.addProperty("strikethrough", true);
            if (style.isObfuscated()) json.addProperty("obfuscated", true);
            if (!component.getSiblings().isEmpty()) {
                JsonArray extra = new JsonArray();
                for (Component sibling : component.getSiblings()) extra.add(toElement(sibling));
                json.add("extra", extra);
            }
            return json;
        }

        private static Number number(JsonPrimitive p) {
            double d = p.getAsDouble();
            if (d == Math.rint(d) && !p.getAsString().contains(".")) {
                long l = p.getAsLong();
                return l == (int) l ? (Number) (int) l : (Number) l;
            }
            return d;
        }

        private static MutableComponent fromElement(JsonElement element) {
            if (element.isJsonPrimitive()) return literal(element.getAsString());
            if (element.isJsonArray()) {
                MutableComponent out = null;
                for (JsonElement part : element.getAsJsonArray()) {
                    MutableComponent c = fromElement(part);
                    if (out == null) out = c;
                    else out.append(c);
                }
                return out == null ? empty() : out;
            }
            JsonObject json = element.getAsJsonObject();
            MutableComponent out;
            if (json.has("translate")) {
                JsonArray with = json.has("with") ? json.getAsJsonArray("with") : new JsonArray();
                Object[] args = new Object[with.size()];
                for (int i = 0; i < args.length; i++) {
                    JsonElement arg = with.get(i);
                    if (arg.isJsonPrimitive()) {
                        JsonPrimitive p = arg.getAsJsonPrimitive();
                        args[i] = p.isNumber() ? number(p) : p.isBoolean() ? p.getAsBoolean() : p.getAsString();
                    } else {
                        args[i] = fromElement(arg);
                    }
                }
                out = MutableComponent.create(new TranslatableContents(json.get("translate").getAsString(), null, args));
            } else {
                out = literal(json.has("text") ? json.get("text").getAsString() : "");
            }
            Style style = Style.EMPTY;
            if (json.has("color")) {
                String color = json.get("color").getAsString();
                if (color.startsWith("#")) {
                    style = style.withColor(TextColor.fromRgb(Integer.parseInt(color.substring(1), 16)));
                } else {
                    ChatFormatting named = ChatFormatting.getByName(color);
                    if (named != null) style = style.withColor(named);
                }
            }
            for (Map.Entry<String, ChatFormatting> field : FORMAT_FIELDS.entrySet()) {
                if (json.has(field.getKey()) && json.get(field.getKey()).getAsBoolean()) style = style.applyFormat(field.getValue());
            }
            out.setStyle(style);
            if (json.has("extra")) {
                for (JsonElement sibling : json.getAsJsonArray("extra")) out.append(fromElement(sibling));
            }
            return out;
        }
    }
}
