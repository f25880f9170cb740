/*
 * Toolbox screen that takes all of its drawing from SlotGui unchanged.
 */
package com.synotor.trafficsim.client.gui;

public class ToolboxGui extends SlotGui {
}
