/*
 * Keeps a bounded, linear undo/redo list of snapshots taken from the supplier, with an index
 * marking the current one. Saving drops snapshots ahead of the index, appends a new one and evicts
 * the oldest past the size limit. Undo and redo move the index and hand the reached snapshot to
 * the optional consumer. A tick-driven countdown delays a save, and a pending delayed save is
 * flushed before undo and blocks redo.
 */
package com.synotor.trafficsim.client.screen.base;

import java.util.LinkedList;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

import javax.annotation.Nullable;

public class EditHistory<T>
{
    private LinkedList<T> history = new LinkedList<>();

    private final Supplier<T> stateSupplier;
    private final int maxSize;

    /**
     * Index of the current snapshot in history; 0 after the constructor's first save.
     */
    private int pointer = 0;

    private final BiConsumer<T, Boolean> historyConsumer;

    /**
     * Ticks left before a delayed save; -1 or 0 means none is pending.
     */
    private int ticksToAutoSave = -1;

    public EditHistory(int maxSize, Supplier<T> stateSupplier, @Nullable BiConsumer<T, Boolean> historyConsumer)
    {
        this.maxSize = maxSize;
        this.stateSupplier = stateSupplier;
        this.historyConsumer = historyConsumer;
        saveState();
    }

    public void tick()
    {
        if(ticksToAutoSave > 0)
        {
            ticksToAutoSave--;

            if(ticksToAutoSave == 0)
                saveState();
        }
    }

    public void setAutoSaveTicks(int autoSaveTicks)
    {
        ticksToAutoSave = autoSaveTicks;
    }

    private void resetPointer()
    {
        pointer = history.size() - 1;
    }

    public void saveState()
    {
        //Save immediately instead of after delaying
        setAutoSaveTicks(-1);

        // Example: history [A,B,C] with pointer 1 after an undo; saving D removes C and gives
        // [A,B,D] with pointer 2.
        while(history.size() > pointer + 1)
            history.removeLast();

        history.add(stateSupplier.get());

        if(history.size() > maxSize)
            history.remove(0);

        resetPointer();
    }

    private void tryApplyState(T state, boolean isUndo)
    {
        if(historyConsumer == null)
            return;

        historyConsumer.accept(state, isUndo);
    }

    public T undo()
    {
        if(!canUndo())
            return null;

        //Auto save must occur before state change to not apply auto save out of order
        if(ticksToAutoSave > 0)
        {
            setAutoSaveTicks(-1);
            saveState();
        }

        pointer--;
        T newState = history.get(pointer);
        tryApplyState(newState, true);
        return newState;
    }

    public T redo()
    {
        if(!canRedo())
            return null;

        pointer++;
        T newState = history.get(pointer);
        tryApplyState(newState, false);
        return newState;
    }

    public boolean canUndo()
    {
        return pointer > 0;
    }

    public boolean canRedo()
    {
        //Can't redo if state needs to be saved to prevent using old redo values
        return pointer < history.size() - 1 && ticksToAutoSave <= 0;
    }
}
