// Stand-in for Forge 47 (net.minecraftforge.eventbus.api.Cancelable): not the real thing. A plain re-creation of what the project calls.
package net.minecraftforge.eventbus.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** An event class carrying this (or whose superclass carries it) can be cancelled: see {@link Event#isCancelable()}. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Cancelable {
}
