// Stand-in for Mojang brigadier (com.mojang.brigadier.exceptions.CommandExceptionType): not the real thing. A plain re-creation of what the project and the stand-in call.
package com.mojang.brigadier.exceptions;

/** The kind of a command syntax error. */
public interface CommandExceptionType {
}
