// Stand-in for Mojang brigadier (com.mojang.brigadier.ImmutableStringReader): not the real thing. A plain re-creation of what the project and the stand-in call.
package com.mojang.brigadier;

/** Read-only view of a StringReader: the input and the cursor. */
public interface ImmutableStringReader {
    String getString();

    int getTotalLength();

    int getCursor();

    boolean canRead(int length);

    boolean canRead();

    char peek();
}
