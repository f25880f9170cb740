/*
 * Strips everything up to the first colon, turns whitespace runs into underscores, then keeps only
 * word characters, '=' and '-'; for example "mod:My Car!" becomes "My_Car".
 */
package com.synotor.trafficsim.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class IDConverter {
	
	public static String salvageId(String oldId) {
		String newId = oldId.replaceFirst("^[^:]*:", "")
	              .trim()
	              .replaceAll("\\s+", "_");

		Pattern pattern = Pattern.compile("[\\w=-]+");
		Matcher matcher = pattern.matcher(newId);

		StringBuilder cleaned = new StringBuilder();
		while (matcher.find()) {
			cleaned.append(matcher.group());
		}
		
		return cleaned.toString();
	}
}
