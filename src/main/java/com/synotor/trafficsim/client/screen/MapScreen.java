/*
 * Base for screens that show a pannable, zoomable top-down map centered on a world position, with
 * helpers that subclasses call from their tick and input handlers. The state is a map center (x,
 * z) and a zoom factor in screen units per map unit. The visible region is the screen size divided
 * by zoom around the center, and the getRender and getMap methods convert between map and screen
 * coordinates from it. A 256 by 256 map texture around the initial position is generated on the
 * first tickGenerateMapImage call and is not retried after a failure.
 */
package com.synotor.trafficsim.client.screen;

import com.synotor.cmf.client.render.RenderMode;
import com.synotor.cmf.client.render.RenderProperties;
import com.synotor.cmf.client.render.RenderSystem;
import com.synotor.cmf.client.render.Vertex;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.util.Color4f;
import com.synotor.cmf.util.WrapperResourceLocation;
import com.synotor.trafficsim.util.math.MathUtil;

public abstract class MapScreen extends WrapperScreen {

    private WrapperResourceLocation mapTexture;
    private boolean triedGeneratingMapTextureAndFailed = false;
    /**
     * Fixed texture corner, 128 below the start x and z, so the texture spans 256 units centered
     * on the start position.
     */
    private final int mapTextureX, mapTextureZ;
    protected double centerX, centerZ;
    protected float zoom = 1;

    public MapScreen(String title, BlockPos initPos) {
        super(title);
        mapTextureX = initPos.getX() - 128;
        mapTextureZ = initPos.getZ() - 128;
        centerX = initPos.getX();
        centerZ = initPos.getZ();
    }

    protected final void tickGenerateMapImage(){
        if (!triedGeneratingMapTextureAndFailed && mapTexture == null) {
            try {
                mapTexture = generateMapImage(mapTextureX, mapTextureZ, mapTextureX + 256, mapTextureZ + 256,
                        1, 20, "trafficsimdistrict_map");
            } catch (Exception e) {
                triedGeneratingMapTextureAndFailed = true;
                e.printStackTrace();
            }

        }
    }

    protected final void doMapScroll(double mouseX, double mouseY, double delta){
        // The step scales with the square root of zoom, so it grows at higher zoom; delta 1 at
        // zoom 4 adds 0.4.
        double amount = delta * Math.sqrt(zoom) / 5;
        // keep the map point under the cursor fixed while zooming
        double centerBeforeX = getMapX(mouseX), centerBeforeZ = getMapZ(mouseY);
        // Zoom stays within 0.1..25.
        zoom = MathUtil.clamp((float) (zoom + amount), 0.1f, 25.0f);
        double centerAfterX = getMapX(mouseX), centerAfterZ = getMapZ(mouseY);
        // Shifting the center by the difference restores the map point under the cursor.
        centerX += (centerBeforeX - centerAfterX);
        centerZ += (centerBeforeZ - centerAfterZ);
    }

    /**
     * Moves the center against the drag in map units so the map follows the cursor; at zoom 2, a
     * 10 pixel drag to the right moves the center 5 to the left.
     */
    protected final void doMapDrag(double mouseX, double mouseY, double dragX, double dragY){
        double oldX = getMapX(mouseX);
        double oldZ = getMapZ(mouseY);
        double newX = getMapX(mouseX + dragX);
        double newZ = getMapZ(mouseY + dragY);
        centerX -= (newX - oldX);
        centerZ -= (newZ - oldZ);
    }

    protected final void doMapKeyPress(int keyCode){
        // The step is 20 map units whatever the zoom.
        double moveAmount = 20;
        // arrow keys: left, right, up, down
        if (keyCode == 263) centerX -= moveAmount;
        else if (keyCode == 262) centerX += moveAmount;
        else if (keyCode == 265) centerZ -= moveAmount;
        else if (keyCode == 264) centerZ += moveAmount;
    }

    protected void renderMapBackground(float brightness){
        // Draws nothing until the texture exists.
        if (mapTexture == null) return;
        float x0 = getRenderX(mapTextureX);
        float z0 = getRenderY(mapTextureZ);
        float x1 = getRenderX(mapTextureX + 256);
        float z1 = getRenderY(mapTextureZ + 256);
        // One textured quad with its corners mapped to screen space; the color channels scale with
        // brightness.
        RenderSystem.QUADS.begin(this, RenderMode.TEXTURE);
        RenderSystem.QUADS.draw(this, RenderMode.TEXTURE, RenderProperties.of(new Color4f(brightness, brightness, brightness, 1), mapTexture),
                new Vertex(x1, z1, 0).uv(1, 1),
                new Vertex(x1, z0, 0).uv(1, 0),
                new Vertex(x0, z0, 0).uv(0, 0),
                new Vertex(x0, z1, 0).uv(0, 1));
        RenderSystem.QUADS.end(this, RenderMode.TEXTURE);
    }

    /**
     * Map-space bounds of the visible area; a 400 wide screen at zoom 2 centered on x 100 shows x
     * 0 to 200.
     */
    public double getX0(){
        return centerX - this.getWidth() / 2.0 / zoom;
    }

    public double getZ0(){
        return centerZ - this.getHeight() / 2.0 / zoom;
    }

    public double getX1(){
        return centerX + this.getWidth() / 2.0 / zoom;
    }

    public double getZ1(){
        return centerZ + this.getHeight() / 2.0 / zoom;
    }

    /**
     * Converts a map coordinate to a screen x; it is the inverse of getMapX.
     */
    public float getRenderX(double x){
        double x0 = getX0();
        double x1 = getX1();
        return this.getWidth() * ((float) (x - x0) / (float) (x1 - x0));
    }

    public float getRenderY(double z){
        double z0 = getZ0();
        double z1 = getZ1();
        return this.getHeight() * ((float) (z - z0) / (float) (z1 - z0));
    }

    /**
     * Converts a screen x to a map x; with the example above, screen x 100 gives map x 50.
     */
    public double getMapX(double x){
        double x0 = getX0();
        double x1 = getX1();
        return x0 + (x1 - x0) * (x / this.getWidth());
    }

    public double getMapZ(double z){
        double z0 = getZ0();
        double z1 = getZ1();
        return z0 + (z1 - z0) * (z / this.getHeight());
    }

}
