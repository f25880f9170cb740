/*
 * Shows a list of items with add, edit, copy, move and remove actions, and edits the caller's list
 * object in place rather than a copy. Each operation changes the list, sets the selection through
 * selectIndex and then refreshes listView. selectIndex in turn updates which buttons are visible
 * and active. Editing is handed to the onEdit callback, which receives an EditTarget and can write
 * a new value back through replaceOldWith. Closing returns to the parent screen and then passes
 * the same list to onComplete.
 */
package com.synotor.trafficsim.client.screen;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.audio.MCSound;
import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.client.screen.widget.WrapperButton;
import com.synotor.cmf.util.TextColor;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.client.screen.base.TSScreen;
import com.synotor.trafficsim.client.screen.lists.EditListList;
import com.synotor.trafficsim.util.Lang;
import com.synotor.trafficsim.util.math.MathUtil;

import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

public class EditListScreen<T> extends TSScreen {

    //region EditTarget
    public static class EditTarget<T> {
        /**
         * Snapshot taken when editing starts; index records selectedIndex at that moment.
         */
        public final EditListScreen<T> screen;
        public final int index;
        public final T item;

        public EditTarget(EditListScreen<T> screen, int index, T item) {
            this.screen = screen;
            this.index = index;
            this.item = item;
        }

        /**
         * Writes newVal at the screen's current selectedIndex, but only if that slot holds the
         * very object captured as item (compared by reference, not equals); otherwise the call
         * does nothing.
         */
        public void replaceOldWith(T newVal) {
            if (screen.getSelected() != item) {
                return;
            }
            screen.list.set(screen.selectedIndex, newVal);
            screen.listView.refreshList();
        }
    }

    //endregion EditTarget

    private final WrapperScreen parent;
    private WrapperButton doneButton;
    private WrapperButton addButton;
    private WrapperButton editButton;
    private EditListList<T> listView;

    /**
     * Null hides the add button and makes addNew do nothing; each add appends whatever this
     * returns.
     */
    private Supplier<T> creator;
    /**
     * Null hides the edit button (see isCanEdit) and makes editSelected do nothing.
     */
    private BiConsumer<EditListScreen, EditTarget<T>> onEdit;
    private Consumer<List<T>> onComplete;
    /**
     * The default never prompts, so removals happen at once.
     */
    private Predicate<T> hasRemovePrompt = o -> false;

    public Function<T, List<TextBuilder>> renderTextSupplier;
    private boolean canRemove = true;
    private boolean canMove = true;
    private boolean canCopy = true;

    private final List<T> list;
    /**
     * -1 means nothing is selected; selectIndex stores only -1 or an index that is valid at that
     * moment.
     */
    private int selectedIndex = -1;


    public EditListScreen(WrapperScreen parent, List<T> list) {
        super("Edit list");
        this.parent = parent;
        this.list = list;
    }

    @Override
    public void initialize() {
        super.initialize();

        // The list is created first because the three buttons are placed from its edges: below its
        // bottom edge (getY1() + 5), with add at the right edge, edit 45 further left and done at
        // the left edge.
        listView = addList(20, getHeight() - 40, 20, getWidth() - 20, getListItemHeight(),
				new EditListList<>(this));


        addButton = addButton(listView.getX1() - 40, listView.getY1() + 5, 40, 20,
                TextBuilder.of(TextColor.GREEN).text(Lang.add()).toString(true), new WrapperButton(),
                this::addNew);

        editButton = addButton(addButton.getX() - 45, addButton.getY(), 40, 20,
                TextBuilder.of(TextColor.YELLOW).text(Lang.edit()).toString(true), new WrapperButton(),
                this::editSelected);

        doneButton = addButton(listView.getX0(), listView.getY1() + 5, 80, 20,
                Lang.saveAndExit(), new WrapperButton(), this::onClose);


        // The buttons must exist before this runs, since updateWidgetStatus dereferences addButton
        // and editButton; selectIndex depends on the same order.
        updateWidgetStatus();
    }

    public void updateWidgetStatus() {
        addButton.setVisible(creator != null);

        editButton.setActive(getSelected() != null);
        editButton.setVisible(isCanEdit());
    }

    public void move(int index, int dir) {
        // Clamping keeps the target inside the list: on a 3-item list, moving index 2 by +1 gives
        // 2 and moving index 0 by -1 gives 0, so the item is taken out and put back where it was.
        int newIndex = MathUtil.clamp(index + dir, 0, list.size() - 1);
        T item = list.get(index);

        // Removing first shifts later items down by one, so newIndex addresses the list without
        // the item; for example, index 0 with dir +1 puts the item at 1, after its old neighbour.
        list.remove(index);
        list.add(newIndex, item);

        selectIndex(newIndex);

        listView.refreshList();
    }

    public void copy(int index) {
        if (list.size() <= index) return;

        T item = list.get(index);

        // Inserts the same object reference right after the original, so both slots refer to one
        // item.
        list.add(index + 1, item);

        selectIndex(index + 1);

        listView.refreshList();
    }

    public void remove(int index) {
        if (list.size() <= index) return;

        T item = list.get(index);

        // A prompted removal is deferred: the confirmation screen calls removeFinal with the index
        // captured now, and removeFinal checks the bounds again before removing.
        if (hasRemovePrompt.test(item)) {
            ClientHelper.setScreen(new ConfirmationScreen(this, () -> {
                removeFinal(index);
            }, TextBuilder.of(TextColor.RED).text(Lang.onRemove())
            ).setConfirmTitle(TextBuilder.of(TextColor.RED).text(Lang.remove())));
        } else {
            removeFinal(index);
        }
    }

    private void removeFinal(int index) {
        if (list.size() <= index) return;

        list.remove(index);
        // Clears the selection, which also disables the edit button through updateWidgetStatus.
        selectIndex(-1);
        listView.refreshList();
        ClientHelper.getPlayer().playSound(MCSound.ANVIL_USE, ClientData.getUISoundVolume(), 1.0F);
    }

    public void addNew() {
        if (this.creator == null) return;

        list.add(creator.get());
        // The new item is selected so the edit button becomes active for it.
        selectIndex(list.size() - 1);
        listView.refreshList();
    }

    public T getSelected() {
        return selectedIndex >= 0 && selectedIndex < list.size() ? list.get(selectedIndex) : null;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void selectIndex(int index) {
        // Accepts -1 to clear the selection, otherwise only 0..size-1; on a 3-item list
        // selectIndex(3) is ignored and the old selection stays.
        if (index != -1 && (index < 0 || index >= list.size())) return;

        this.selectedIndex = index;
        updateWidgetStatus();
    }

    public void editSelected() {
        if (onEdit == null) return;

        T selected = getSelected();
        if (selected == null) return;

        onEdit.accept(this, new EditTarget<T>(this, selectedIndex, selected));
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTicks) {
        super.render(mouseX, mouseY, partialTicks);
        listView.render(mouseX, mouseY, partialTicks);
    }

    private int getListItemHeight() {
        return 30;
    }

    public List<T> getList() {
        return list;
    }

    public EditListScreen<T> setCreator(Supplier<T> creator) {
        this.creator = creator;
        return this;
    }

    public EditListScreen<T> setOnEdit(BiConsumer<EditListScreen, EditTarget<T>> onEdit) {
        this.onEdit = onEdit;
        return this;
    }

    public EditListScreen<T> setOnComplete(Consumer<List<T>> onComplete) {
        this.onComplete = onComplete;
        return this;
    }

    public EditListScreen<T> setHasRemovePrompt(Predicate<T> hasRemovePrompt) {
        this.hasRemovePrompt = hasRemovePrompt;
        return this;
    }

    public EditListScreen<T> setRenderTextSupplier(Function<T, List<TextBuilder>> renderTextSupplier) {
        this.renderTextSupplier = renderTextSupplier;
        return this;
    }

    @Override
    public void onClose() {
        // The parent is restored before onComplete runs, and onComplete receives the live list
        // that was edited in place.
        ClientHelper.setScreen(parent);
        if (onComplete == null) return;
        onComplete.accept(list);
    }

    /**
     * Sets copy, move and remove together; editing depends only on whether onEdit is set.
     */
    public EditListScreen<T> setChangeable(boolean changeable) {
        setCanCopy(changeable);
        setCanMove(changeable);
        setCanRemove(changeable);
        return this;
    }

    public boolean isCanMove() {
        return canMove;
    }

    public EditListScreen<T> setCanMove(boolean canMove) {
        this.canMove = canMove;
        return this;
    }

    public boolean isCanRemove() {
        return canRemove;
    }

    public EditListScreen<T> setCanRemove(boolean canRemove) {
        this.canRemove = canRemove;
        return this;
    }

    public boolean isCanCopy() {
        return canCopy;
    }

    public EditListScreen<T> setCanCopy(boolean canCopy) {
        this.canCopy = canCopy;
        return this;
    }

    public boolean isCanEdit() {
        return onEdit != null;
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return true;
    }
}
