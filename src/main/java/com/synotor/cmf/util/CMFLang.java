package com.synotor.cmf.util;

import net.minecraft.network.chat.Component;

/**
 * A class for translating keys to their localized names
 */
public class CMFLang {

    /**
     * Returns the localized name of the given key
     * 
     * @param key the key to localize
     * @param components the components to be inserted into the localized string
     * @return the localized name of the given key
     */
    public static String localizedString(String key, Object... components) {
        return Component.m_237110_(key, components).getString();
    }

}
