/*
 * Turns short keys into localized text by adding a fixed prefix and passing the full key and
 * format arguments to CMFLang.localizedString. Most helpers go through the chain guiGeneral, then
 * gui, then translated, so done() resolves "gui.trafficsim.general.done". The cmd, msg and tooltip
 * helpers use their own prefixes. The class holds no state.
 */
package com.synotor.trafficsim.util;

import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.util.CMFLang;
import com.synotor.cmf.util.TextColor;

import java.util.ArrayList;
import java.util.List;

public final class Lang {
	private Lang() {}

	public static String done() {
		return guiGeneral("done");
	}

	public static String none() {
		return guiGeneral("none");
	}

	public static String saveAndExit() {
		return guiGeneral("saveandexit");
	}

	public static String create() {
		return guiGeneral("create");
	}

	public static String confirm() {
		return guiGeneral("confirm");
	}

	public static String cancel() {
		return guiGeneral("cancel");
	}

	public static String returN() {
		return guiGeneral("return");
	}

	public static String iunderstand() {
		return guiGeneral("understood");
	}

	public static String edit() {
		return guiGeneral("edit");
	}

	public static String add() {
		return guiGeneral("add");
	}

	public static String copy() {
		return guiGeneral("copy");
	}

	public static String remove() {
		return guiGeneral("remove");
	}

	public static String searchPending() {
		return guiGeneral("searchpending");
	}

	public static String onRemove() {
		return guiGeneral("onremove");
	}

	/**
	 * Uses the separate key "onremoveparam" and passes the item as its format argument, unlike the
	 * no-argument variant's "onremove" key.
	 */
	public static String onRemove(String item) {
		return guiGeneral("onremoveparam", item);
	}

	public static String bool(boolean bool) {
		return bool ? truE() : falsE();
	}

	/**
	 * Wraps the same true or false text that bool() returns in green or red color formatting.
	 */
	public static String boolColor(boolean bool) {
		return bool ? TextBuilder.of(TextColor.GREEN).text(truE()).toString(true) : TextBuilder.of(TextColor.RED).text(falsE()).toString(true);
	}

	public static String truE() {
		return guiGeneral("true");
	}

	public static String falsE() {
		return guiGeneral("false");
	}

	public static String on() {
		return guiGeneral("on");
	}

	public static String off() {
		return guiGeneral("off");
	}

	/**
	 * The prefix is joined as given, with ": " and the localized true or false word after it.
	 */
	public static String withColon(String prefix, boolean bool) {
		return prefix + ": " + (bool ? truE() : falsE());
	}

	/**
	 * Splits the translated tooltip on newlines, so one language entry yields several lines, one
	 * per list entry; String.split drops trailing empty lines.
	 */
	public static List<String> tooltip(String itemName, Object... components) {
		String fullText = translated("item.trafficsim." + itemName + ".tooltip", components);
		List<String> result = new ArrayList<>();
		for (String s : fullText.split("\n")) {
			result.add(s);
		}
		return result;
	}

	/**
	 * Each layer adds its own prefix, so guiGeneral("x") becomes gui("general.x") and then the key
	 * "gui.trafficsim.general.x".
	 */
	public static String guiGeneral(String code, Object... components) {
		return gui("general." + code, components);
	}

	public static String gui(String code, Object... components) {
		return translated("gui.trafficsim." + code, components);
	}

	public static String cmd(String code, Object... components) {
		return translated("commands.trafficsim." + code, components);
	}

	public static String msg(String code, Object... components) {
		return translated("message.trafficsim." + code, components);
	}

	public static String translated(String code, Object... components) {
		return CMFLang.localizedString(code, components);
	}
}
