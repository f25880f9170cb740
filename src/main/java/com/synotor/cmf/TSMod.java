/*
 * Empty second mod entry under the trafficsim id; keeps the loader-built instance statically.
 */
package com.synotor.cmf;

import net.minecraftforge.fml.common.Mod;

@Mod(TSMod.MODID)
public class TSMod {
    public static final String MODID = "trafficsim";
    public static TSMod instance;
    public TSMod() {
        instance = this;
    }
}
