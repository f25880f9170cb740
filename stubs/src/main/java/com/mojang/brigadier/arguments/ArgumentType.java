// Stand-in for Mojang brigadier (com.mojang.brigadier.arguments.ArgumentType): not the real thing. A plain re-creation of what the project and the stand-in call.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Reads one argument value at the reader's cursor. */
public interface ArgumentType<T> {
    T parse(StringReader reader) throws CommandSyntaxException;
}
