/*
 * Keeps a static list of skin texture paths, filled by init, and returns random picks from it;
 * init must run before any pick, and each extra init call appends the four paths again.
 */
package com.synotor.trafficsim.simulation.vehicles;

import com.synotor.trafficsim.util.math.MathUtil;

import java.util.ArrayList;

public class SkinManager {

    private static ArrayList<String> skinTextures = new ArrayList<>();

    public static void init() {
        skinTextures.add("textures/entity/skins/steve.png");
        skinTextures.add("textures/entity/skins/sample_player.png");
        skinTextures.add("textures/entity/skins/demo_driver.png");
        skinTextures.add("textures/entity/skins/ente.png");
    }

    public static String[] getRandomSkins(int amount) {
        String[] result = new String[amount];
        // Each slot is drawn on its own, so a skin can repeat within one result.
        for (int i = 0; i < amount; i++) {
            result[i] = getRandomSkin();
        }
        return result;
    }

    public static String getRandomSkin() {
        return skinTextures.get(MathUtil.randomInt(skinTextures.size()-1, 0));
    }
}
