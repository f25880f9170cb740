// Stand-in for Minecraft 1.20.1 (net.minecraft.client.renderer.GameRenderer); not the real game class.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;

public class GameRenderer {
    private final Camera mainCamera = new Camera();

    /** getMainCamera */
    public Camera m_109153_() {
        return this.mainCamera;
    }
}
