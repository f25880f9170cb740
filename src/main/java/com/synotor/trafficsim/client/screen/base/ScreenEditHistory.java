/*
 * Ties the undo/redo history to a screen's undo and redo keys and to two icon buttons whose look
 * and enabled state follow canUndo and canRedo. Saves and delay changes refresh the buttons, and
 * each save starts a timed highlight that fades the undo button's tint through emerald green.
 * Optional predicates can veto undo or redo on top of the base checks.
 */
package com.synotor.trafficsim.client.screen.base;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.audio.MCSound;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.client.screen.base.widget.TSButton;
import com.synotor.trafficsim.simulation.program.executables.ExeUIProvider;
import com.synotor.trafficsim.util.text.Color4f;
import com.synotor.trafficsim.util.text.TSColors;

import java.util.function.BiConsumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.annotation.Nullable;

public class ScreenEditHistory<T> extends EditHistory<T>
{
    private final WrapperScreen screen;

    private TSButton undoButton;
    private TSButton redoButton;

    private int highlightTicks = 0;
    /**
     * The highlight spans 40 ticks, which colorFromFade splits into two 20-tick halves.
     */
    private final int maxHighlightTicks = 2 * 20;

    @Nullable
    private Predicate<ScreenEditHistory> canUndoPredicate;

    @Nullable
    private Predicate<ScreenEditHistory> canRedoPredicate;

    public ScreenEditHistory(WrapperScreen screen, int maxSize, Supplier<T> stateSupplier,
                             @Nullable BiConsumer<T, Boolean> historyConsumer)
    {
        super(maxSize, stateSupplier, historyConsumer);
        this.screen = screen;
    }

    @Override
    public void tick()
    {
        super.tick();

        if(highlightTicks > 0)
            highlightTicks--;
    }

    /**
     * Returns true for the undo or redo key even when the step is not allowed, so the key counts
     * as handled.
     */
    public boolean onKeyPressed(int keyCode, int scanCode)
    {
        if(screen.isUndo(keyCode, scanCode))
        {
            if(canUndo())
                undo();

            return true;
        }

        else if(screen.isRedo(keyCode, scanCode))
        {
            if(canRedo())
                redo();

            return true;
        }

        return false;
    }

    @Override
    public boolean canUndo()
    {
        if(!super.canUndo())
            return false;

        // The predicate is given this history and can only narrow what the base check allows.
        if(canUndoPredicate != null && !canUndoPredicate.test(this))
            return false;

        return true;
    }

    @Override
    public boolean canRedo()
    {
        if(!super.canRedo())
            return false;

        if(canRedoPredicate != null && !canRedoPredicate.test(this))
            return false;

        return true;
    }

    @Override
    public void saveState()
    {
        super.saveState();
        changesMade();
        // The superclass constructor's first save also sets this, but the highlightTicks field
        // initializer runs after super() returns and resets it to 0.
        highlightTicks = maxHighlightTicks;
    }

    @Override
    public void setAutoSaveTicks(int autoSaveTicks)
    {
        super.setAutoSaveTicks(autoSaveTicks);
        // A pending delayed save changes canRedo, so the buttons are refreshed here too.
        changesMade();
    }

    private void changesMade()
    {
        // Buttons stay null until initializeWidgets, and the superclass constructor already calls
        // saveState before then.
        if(undoButton != null)
            updateWidgets();
    }

    public void initializeWidgets(int undoButtonX, int undoButtonY)
    {
        // The color supplier is read when the button renders, so the tint follows highlightTicks
        // as it counts down.
        undoButton = (TSButton) screen.addButton(undoButtonX, undoButtonY, 20, 20, "",
                new TSButton().setRenderOverlays(false)
                        .setBackgroundTexture(ExeUIProvider.ICONS_TEXTURE)
                        .setColor(() -> colorFromFade()),
                () ->
                {
                    if(!canUndo())
                        return;

                    undo();
                });

        // Placed 5 pixels right of the undo button and drawn from the same icon mirrored, which
        // makes the pair 20 + 5 + 20 = 45 pixels wide.
        redoButton = (TSButton) screen.addButton(undoButton.getX2() + 5, undoButtonY, 20, 20, "",
                new TSButton().setRenderOverlays(false).setFlipImageHorizontally(true)
                        .setBackgroundTexture(ExeUIProvider.ICONS_TEXTURE),
                () ->
                {
                    if(!canRedo())
                        return;

                    redo();
                });
    }

    private Color4f colorFromFade()
    {
        if(highlightTicks <= 0)
            return new Color4f(1, 1,
            1, 1);

        int half = maxHighlightTicks / 2;
        // Partial ticks smooth the count between ticks; with them at 0, highlightTicks 30 gives
        // factor (30 - 20) / 20 = 0.5 in the emerald-to-white branch, and 10 gives 10 / 20 = 0.5
        // in the white-to-emerald branch.
        if(highlightTicks <= half)
            return TSColors._1_1_1_1.fadeTo(TSColors.EMERALD_GREEN,
                    (highlightTicks - ClientHelper.getPartialTicks()) / half);

        return TSColors.EMERALD_GREEN.fadeTo(TSColors._1_1_1_1,
                (highlightTicks - half - ClientHelper.getPartialTicks()) / half);
    }

    public void setWidgetsVisible(boolean visible)
    {
        undoButton.setVisible(visible);
        redoButton.setVisible(visible);
    }

    public void updateWidgets()
    {
        boolean canUndo = canUndo();
        boolean canRedo = canRedo();

        // Both buttons use the same texture column (u 0.15625 to 0.234375); the enabled icon takes
        // v 0 to 0.078125 and the disabled one the next row, v 0.078125 to 0.15625.
        undoButton.setBackgroundUV(0.15625f, canUndo ? 0 : 0.078125f, 0.234375f,
                canUndo ? 0.078125f : 0.15625f);
        redoButton.setBackgroundUV(0.15625f, canRedo ? 0 : 0.078125f, 0.234375f,
                canRedo ? 0.078125f : 0.15625f);

        undoButton.setActive(canUndo);
        redoButton.setActive(canRedo);
    }

    public void playUndoRedoSound(boolean isUndo)
    {
        // Undo plays the click-off sound and redo click-on, at the UI volume and pitch 1.
        ClientHelper.getPlayer().playSound(isUndo ? MCSound.STONE_BUTTON_CLICK_OFF :
                MCSound.STONE_BUTTON_CLICK_ON, ClientData.getUISoundVolume(), 1);
    }

    public int getUndoRedoButtonPairWidth()
    {
        return 45;
    }

    public TSButton getUndoButton()
    {
        return undoButton;
    }

    public TSButton getRedoButton()
    {
        return redoButton;
    }

    /**
     * Passing null removes the extra check; returns this for chaining.
     */
    public ScreenEditHistory<T> setCanUndoPredicate(@Nullable Predicate<ScreenEditHistory> canUndoPredicate)
    {
        this.canUndoPredicate = canUndoPredicate;
        return this;
    }

    public ScreenEditHistory<T> setCanRedoPredicate(@Nullable Predicate<ScreenEditHistory> canRedoPredicate)
    {
        this.canRedoPredicate = canRedoPredicate;
        return this;
    }
}
