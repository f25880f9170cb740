// Stand-in for Mojang brigadier (com.mojang.brigadier.Message): not the real thing. A plain re-creation of what the project and the stand-in call.
package com.mojang.brigadier;

/** Text of a command message or error. */
public interface Message {
    String getString();
}
