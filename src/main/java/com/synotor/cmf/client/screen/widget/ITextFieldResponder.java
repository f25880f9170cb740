/*
 * Callback that receives the text field's text as a String; it can be written as a lambda.
 */
package com.synotor.cmf.client.screen.widget;

@FunctionalInterface
public interface ITextFieldResponder {
    public void onUpdate(String text);
}
