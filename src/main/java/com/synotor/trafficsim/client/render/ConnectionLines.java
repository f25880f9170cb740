/*
 * Has no members, and its private constructor keeps it from being created.
 */
package com.synotor.trafficsim.client.render;

public final class ConnectionLines {
    private ConnectionLines() {
    }
}
