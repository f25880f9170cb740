/*
 * Callback a widget runs when it is pressed; it can be written as a lambda.
 */
package com.synotor.cmf.client.screen.widget;

@FunctionalInterface
public interface IPressable {
    void onPress();
}
