/*
 * Narrows a list by a search string in which words starting with "@" open a named filter.
 * filterList splits the text with breakApartRawText into a map of prefix to value. It keeps each
 * element for which doPrefixesApply accepts every map entry, then sorts the result if a comparator
 * is given. Only PackContent elements are tested: the pack prefix matches the owning pack's id or
 * title, and the text prefix matches the content name, both as case-insensitive substrings.
 */
package com.synotor.trafficsim.client.screen.lists;

import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.trafficsim.pack.Pack;
import com.synotor.trafficsim.pack.PackLoader;
import com.synotor.trafficsim.pack.configreaders.PackContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

public abstract class FilterableList<T> extends TSScreenList {

    public FilterableList(WrapperScreen parent) {
        super(parent);
    }

    protected Map<String, String> breakApartRawText(String rawText) {
        Map<String, String> prefixToValue = new HashMap<>();
        if (rawText.contains("@")) {
            String[] split = rawText.split(" ");
            for (int  i = 0; i < split.length; i++) {
                String v = split[i];
                String prefix = v.startsWith("@") ? v.substring(1, v.length())
                        : SearchPrefix.TEXT;
                // Leading words without a prefix belong to the text value themselves
                String prefixValue = v.startsWith("@") ? "" : v;
                for (int j = i + 1; j < split.length; j++) {
                    if (split[j].startsWith("@")) break;
                    if (!prefixValue.isEmpty()) prefixValue += " ";
                    prefixValue += split[j];
                    i++;
                }
                prefixToValue.put(prefix, prefixValue);
            }
        } else {
            prefixToValue.put(SearchPrefix.TEXT, rawText);
        }
        return prefixToValue;
    }

    protected List<T> filterList(String rawSearchText, List<T> rawList, @Nullable Comparator<T> listSorter) {
        List<T> list = new ArrayList<>();
        Map<String, String> prefixMap = breakApartRawText(rawSearchText);
        for (T value : rawList) {
            if (doPrefixesApply(prefixMap, value)) list.add(value);
        }
        if (listSorter != null) Collections.sort(list, listSorter);
        return list;
    }

    /**
     * Values that aren't PackContent always pass. A pack id that PackLoader can't find rejects the
     * element, and other prefix names are ignored here. An empty value matches anything, since
     * every string contains "".
     */
    public boolean doPrefixesApply(Map<String, String> prefixMap, Object value) {
        if (value instanceof PackContent) {
            PackContent packContent = (PackContent) value;
            for (String prefix : prefixMap.keySet()) {
                String s = prefixMap.get(prefix);
                if (prefix.equalsIgnoreCase(SearchPrefix.PACK)) {
                    Pack pack = PackLoader.getPack(packContent.getPack());
                    if (pack == null || (!pack.getId().toLowerCase().contains(s.toLowerCase()) &&
                            !pack.getTitle().toLowerCase().contains(s.toLowerCase()))) return false;
                } else if (prefix.equalsIgnoreCase(SearchPrefix.TEXT) &&
                        !packContent.getName().toLowerCase().contains(s.toLowerCase())) return false;
            }
        }
        return true;
    }

    public static final class SearchPrefix {

        public static final String PACK = "pack";
        public static final String TEXT = "text";
        public static final String DESIGN = "design";
        public static final String CUSTOM = "custom";

    }

}
