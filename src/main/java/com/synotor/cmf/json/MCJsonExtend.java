/*
 * Writes and reads an ItemStack as one JSON value inside the CMF JSON streams, converting it
 * through ItemStack.f_41582_ with JsonOps and moving the resulting JsonElement with Gson.
 */
package com.synotor.cmf.json;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import com.synotor.cmf.item.WrapperItemStack;

import javax.annotation.Nullable;

import net.minecraft.world.item.ItemStack;

public final class MCJsonExtend {

    private MCJsonExtend() {}

    private static final Gson gson = new Gson();
    private static final JsonParser parser = new JsonParser();

    public static void writeItemStack(CMFJsonWriter writer, @Nullable String name, WrapperItemStack itemStack) throws Exception {
        if (name != null) writer.writeName(name);
        // orThrow raises when encoding gives no result, so a stack that cannot be encoded aborts
        // the write.
        JsonElement itemStackObj = ItemStack.f_41582_.encodeStart(JsonOps.INSTANCE, itemStack.self()).get().orThrow();
        gson.toJson(itemStackObj, writer.writer);
    }

    public static WrapperItemStack nextItemStack(CMFJsonReader reader) throws Exception {
        JsonElement nextElement = parser.parse(reader.reader);
        // Errors are printed rather than thrown: a partial result is still used, and with none the
        // stack falls back to ItemStack.f_41583_.
        ItemStack itemStack = ItemStack.f_41582_.parse(JsonOps.INSTANCE, nextElement).resultOrPartial(errorMessage -> {
            System.err.println("Failed to parse ItemStack: " + errorMessage);
        }).orElse(ItemStack.f_41583_);
        return new WrapperItemStack(itemStack);
    }


}
