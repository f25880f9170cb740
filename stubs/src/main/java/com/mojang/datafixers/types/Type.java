// Stand-in for DataFixerUpper (Mojang, not on Maven Central): not the real thing. A small slice of what the project calls.
package com.mojang.datafixers.types;

/** Stand-in for DataFixerUpper's Type: only named as a parameter type (BlockEntityType.Builder.build). */
public abstract class Type<A> {
}
