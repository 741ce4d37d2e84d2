// Stand-in for Minecraft 1.21.1's net.minecraft.data.DataProvider: only the members this mod calls.
package net.minecraft.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.stream.JsonWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public interface DataProvider {
    CompletableFuture<?> run(CachedOutput output);

    String getName();

    // Pretty-printed with two spaces; object keys sorted (a few well-known keys first) so output is stable.
    static CompletableFuture<?> saveStable(CachedOutput output, JsonElement json, Path path) {
        // Writes at once on the calling thread and returns an already finished future, unlike
        // Minecraft, which runs the write on its background executor; an IOException here fails
        // the future, where Minecraft logs it and completes normally.
        try {
            StringWriter text = new StringWriter();
            JsonWriter writer = new JsonWriter(text);
            writer.setIndent("  ");
            write(writer, json);
            writer.flush();
            output.writeIfNeeded(path, text.toString().getBytes(StandardCharsets.UTF_8));
            return CompletableFuture.completedFuture(null);
        } catch (IOException e) {
            return CompletableFuture.failedFuture(e);
        }
    }

    private static void write(JsonWriter writer, JsonElement json) throws IOException {
        if (json == null || json.isJsonNull()) {
            writer.nullValue();
        } else if (json instanceof JsonPrimitive primitive) {
            if (primitive.isBoolean()) writer.value(primitive.getAsBoolean());
            else if (primitive.isNumber()) writer.value(primitive.getAsNumber());
            else writer.value(primitive.getAsString());
        } else if (json instanceof JsonArray array) {
            writer.beginArray();
            for (JsonElement element : array) write(writer, element);
            writer.endArray();
        } else {
            JsonObject object = json.getAsJsonObject();
            List<Map.Entry<String, JsonElement>> entries = new ArrayList<>(object.entrySet());
            entries.sort(Map.Entry.comparingByKey(Comparator.comparingInt(DataProvider::keyRank)
                    .thenComparing(Comparator.naturalOrder())));
            writer.beginObject();
            for (Map.Entry<String, JsonElement> entry : entries) {
                writer.name(entry.getKey());
                write(writer, entry.getValue());
            }
            writer.endObject();
        }
    }

    // "neoforge:conditions", "type" and "parent" lead; other keys follow alphabetically.
    private static int keyRank(String key) {
        return switch (key) {
            case "neoforge:conditions" -> 0;
            case "type" -> 1;
            case "parent" -> 2;
            default -> 3;
        };
    }
}
