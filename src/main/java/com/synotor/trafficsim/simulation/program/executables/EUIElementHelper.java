/*
 * Builds a text field for entering a vehicle instance: it shows a placeholder while empty, rejects
 * any text containing a semicolon, and passes the full text of each accepted edit to the given
 * consumer.
 */
package com.synotor.trafficsim.simulation.program.executables;

import java.util.function.Consumer;

public final class EUIElementHelper {

    public static ExeUIProvider.TextField vehicleInstanceTextField(final Consumer<String> responder) {
        return new ExeUIProvider.TextField()
                .setResponder(text -> responder.accept(text))
                .setPlaceHolder("vehicle instance")
                .setFilter(ExeUIProvider.TextField.LENIENT_STRING_FILTER);
    }

}
