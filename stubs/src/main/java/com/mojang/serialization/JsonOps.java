// Stand-in for DataFixerUpper (Mojang, not on Maven Central): not the real thing. A small slice of what the project calls.
package com.mojang.serialization;

import java.util.Map;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.datafixers.util.Pair;

/** Stand-in slice of DataFixerUpper's JsonOps: the dynamic form is Gson's JsonElement. */
public class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();

    protected JsonOps() {
    }

    @Override
    public JsonElement empty() {
        return JsonNull.INSTANCE;
    }

    @Override
    public JsonElement createNumeric(Number n) {
        return new JsonPrimitive(n);
    }

    @Override
    public JsonElement createString(String s) {
        return new JsonPrimitive(s);
    }

    @Override
    public JsonElement createList(Stream<JsonElement> elements) {
        JsonArray a = new JsonArray();
        elements.forEach(a::add);
        return a;
    }

    @Override
    public JsonElement createMap(Map<JsonElement, JsonElement> map) {
        JsonObject o = new JsonObject();
        map.forEach((k, v) -> o.add(k.getAsString(), v));
        return o;
    }

    @Override
    public DataResult<Number> getNumberValue(JsonElement input) {
        if (input instanceof JsonPrimitive) {
            JsonPrimitive p = (JsonPrimitive) input;
            if (p.isNumber()) return DataResult.success(p.getAsNumber());
            if (p.isBoolean()) return DataResult.success(p.getAsBoolean() ? 1 : 0);
        }
        return DataResult.error(() -> input + " is no number");
    }

    @Override
    public DataResult<String> getStringValue(JsonElement input) {
        // Only JSON strings pass in this stub, so a JSON number gives an error; DataFixerUpper's
        // JsonOps also accepts a number here and returns its text.
        if (input instanceof JsonPrimitive && ((JsonPrimitive) input).isString()) return DataResult.success(input.getAsString());
        return DataResult.error(() -> input + " is no string");
    }

    @Override
    public DataResult<Stream<JsonElement>> getStream(JsonElement input) {
        if (input instanceof JsonArray) return DataResult.success(StreamSupport.stream(((JsonArray) input).spliterator(), false));
        return DataResult.error(() -> input + " is no list");
    }

    @Override
    public DataResult<Stream<Pair<JsonElement, JsonElement>>> getMapValues(JsonElement input) {
        if (!(input instanceof JsonObject)) return DataResult.error(() -> input + " is no map");
        return DataResult.success(((JsonObject) input).entrySet().stream()
                .map(e -> Pair.of((JsonElement) new JsonPrimitive(e.getKey()), e.getValue() instanceof JsonNull ? null : e.getValue())));
    }

    @Override
    public String toString() {
        return "JSON";
    }
}
