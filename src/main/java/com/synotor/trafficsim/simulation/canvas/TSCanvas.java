/*
 * Holds a sized canvas of elements with an optional background image, a background colour and
 * animation state. Every change to the element list (add, insert, remove, replace) recomputes
 * render layers, so a later element that overlaps earlier ones is drawn further front. Size
 * changes re-apply bounds to the background image, keeping it spanning from 0,0 to width,height.
 * Animation refreshes go through a flag that updateAnimations raises and retrieveAnimUpdateStatus
 * reads and clears.
 */
package com.synotor.trafficsim.simulation.canvas;

import com.synotor.cmf.util.Color4f;
import com.synotor.cmf.util.Vector3d;
import com.synotor.trafficsim.client.animation.AnimState;
import com.synotor.trafficsim.client.animation.AnimationPlayer;
import com.synotor.trafficsim.client.animation.AnimationProvider;
import com.synotor.trafficsim.simulation.canvas.context.ImageType;
import com.synotor.trafficsim.simulation.program.ContextProvider;
import com.synotor.trafficsim.util.math.MathUtil;
import com.synotor.trafficsim.util.math.Transform;
import com.synotor.trafficsim.util.text.TSColors;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

public class TSCanvas implements AnimationProvider {
    @Nullable
    private TSImageCanvasElement backgroundImage;
    private Color4f backgroundColor;
    private float width;
    private float height;
    /**
     * Fixed at construction from the initial width and height. resize keeps to this ratio, but
     * setSize can change width and height without updating it. A height of 0 gives an infinite or
     * NaN float ratio rather than an exception.
     */
    private final float aspectRatio;
    private List<TSCanvasElement> elements = new ArrayList<>();
    private AnimationPlayer animationPlayer;
    private boolean shouldUpdateAnimations = false;

    public TSCanvas(float width, float height) {
        this.aspectRatio = width / height;
        this.width = width;
        this.height = height;
        animationPlayer = new AnimationPlayer();
        backgroundColor = TSColors.BABY_BLUE;
    }

    public TSCanvas(TSImageCanvasElement backgroundImage, float width, float height) {
        this(width, height);
        setBackgroundImage(backgroundImage);
    }

    /**
     * The copy gets its own background image, colour and element copies, plus a fresh
     * AnimationPlayer with the flag cleared. Its aspect ratio is recomputed from the current width
     * and height, so it can differ from this one's after a setSize.
     */
    public TSCanvas copy() {
        TSCanvas copy = new TSCanvas(width, height);

        if(backgroundImage != null)
            copy.setBackgroundImage(backgroundImage.copy());

        // Builds a separate Color4f from the components instead of sharing the instance.
        copy.setBackgroundColor(new Color4f(backgroundColor.getRed(), backgroundColor.getGreen(), backgroundColor.getBlue(), backgroundColor.getAlpha()));

        for(TSCanvasElement element : elements)
            copy.elements.add(element.copy());

        return copy;
    }

    /**
     * Updates string code formatting on elements
     * @return If changes has been made
     */
    public boolean updateStringCodes(ContextProvider contextProvider) {
        boolean changesMade = false;
        for(TSCanvasElement element : elements)
            if(element instanceof TextCanvasElement && ((TextCanvasElement) element).updateRenderText(contextProvider))
                changesMade = true;
        return changesMade;
    }

    /**
     * Resets every layer to 0, then for each pair i < j raises element j by one if it intersects
     * element i. An element's layer is thus the number of earlier elements it overlaps. Example:
     * for A, B, C where B overlaps A and C overlaps A and B, the layers become 0, 1, 2. The cost
     * grows with the square of the element count.
     */
    public void updateRenderLayers() {
        for(TSCanvasElement element : elements)
            element.setRenderLayer(0);

        for(int i = 0; i < elements.size(); i++) {
            TSCanvasElement element = elements.get(i);
            for(int j = i+1; j < elements.size(); j++) {
                TSCanvasElement nextElement = elements.get(j);
                if(nextElement.intersects(element))
                    nextElement.setRenderLayer(nextElement.getRenderLayer() + 1);
            }
        }
    }

    public void addElement(TSCanvasElement element) {
        elements.add(element);
        updateRenderLayers();
    }

    /**
     * Inserting in the middle changes which elements count as earlier, so the layers must be
     * recomputed.
     */
    public void addElement(int index, TSCanvasElement element) {
        elements.add(index, element);
        updateRenderLayers();
    }

    public void removeElement(TSCanvasElement element) {
        elements.remove(element);
        updateRenderLayers();
    }

    /**
     * Returns a new list, so adding or removing on it does not change the canvas; the elements
     * inside it are the same objects.
     */
    public List<TSCanvasElement> getElements() {
        return new ArrayList<>(elements);
    }

    /**
     * Keeps the passed list itself. Later edits made directly to that list skip the layer
     * recomputation.
     */
    public void setElements(List<TSCanvasElement> elements) {
        this.elements = elements;
        updateRenderLayers();
    }

    /**
     * Scales the longer side by the fraction amount, limits it to between the ratio-based minimum
     * and 1000, and derives the other side. Example: ratio 2, width 10, amount 0.1 gives width 11
     * and height 5.5. The minimum of aspectRatio (or 1/aspectRatio) keeps the shorter side at
     * least 1.
     */
    public void resize(float amount) {
        if(aspectRatio >= 1f) {
            width = MathUtil.clamp(width + width * amount, 1f * aspectRatio, 1_000f);
            height = width / aspectRatio;
        } else {
            height = MathUtil.clamp(height + height * amount, 1f / aspectRatio, 1_000f);
            width = height * aspectRatio;
        }

        onSizeUpdated();
    }

    /**
     * Applies no limits and does not enforce the aspect ratio.
     */
    public void setSize(float width, float height) {
        this.width = width;
        this.height = height;

        onSizeUpdated();
    }

    // null if there is no background image or its image or context isn't available
    @Nullable
    public ImageType getBackgroundImageTypeIfPresent(boolean clientSide) {
        if(backgroundImage == null)
            return null;

        TSImage image = backgroundImage.findTSImage(clientSide);
        if(image == null)
            return null;
        else if(image.getContext() == null)
            return null;
        return image.getContext().getImageType();
    }

    private void onSizeUpdated() {
        if(backgroundImage != null)
            backgroundImage.setBounds(0f, 0f, width, height);
    }

    /**
     * Uses exact float comparison on both dimensions.
     */
    public boolean isSizeDifferent(TSCanvas other) {
        return width != other.width || height != other.height;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    public Color4f getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(Color4f backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    @Nullable
    public TSImageCanvasElement getBackgroundImage() {
        return backgroundImage;
    }

    /**
     * Sizes the new image to the whole canvas straight away, so callers need not set its bounds.
     */
    public void setBackgroundImage(@Nullable TSImageCanvasElement backgroundImage) {
        this.backgroundImage = backgroundImage;
        if(backgroundImage != null)
            this.backgroundImage.setBounds(0f, 0f, width, height);
    }

    /**
     * Only raises the flag; the work happens wherever retrieveAnimUpdateStatus is polled.
     */
    @Override
    public void updateAnimations() {
        shouldUpdateAnimations = true;
    }

    @Override
    public AnimationPlayer getAnimationPlayer() {
        return animationPlayer;
    }

    /**
     * Returns the player's state for the element's tag if there is one. Otherwise it builds a new
     * state whose last and current offsets sit at the element's raw position and rotation, with
     * the rotation point at its centre. Example: x 2, y 4, width 6, height 2 gives a rotation
     * point of (5, 5, 0). The new state is not registered with the player here, and elements
     * sharing a tag share one state.
     */
    public AnimState getOrCreateDefaultAnimState(TSCanvasElement element) {
        AnimState state = animationPlayer.getAnimState(element.getTag());
        if(state != null)
            return state;

        state = new AnimState();
        state.setLastOffset(new Transform(element.getRawX(), element.getRawY(), 0, 0, 0, element.getRotationDegrees()));
        state.setCurOffset(new Transform(element.getRawX(), element.getRawY(), 0, 0, 0, element.getRotationDegrees()));
        state.setRotationPoint(new Vector3d(element.getRawX() + element.getRawWidth() / 2f, element.getRawY() + element.getRawHeight() / 2f, 0));

        return state;
    }

    /**
     * Read-and-clear: returns true once after an updateAnimations call, then false until the flag
     * is raised again.
     */
    public boolean retrieveAnimUpdateStatus() {
        boolean shouldUpdate = shouldUpdateAnimations;
        shouldUpdateAnimations = false;
        return shouldUpdate;
    }
}
