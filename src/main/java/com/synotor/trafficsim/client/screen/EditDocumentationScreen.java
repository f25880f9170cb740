/*
 * Lets the user edit a Documentation object in place. A left list shows its categories, a middle
 * list shows the entries of the selected category, and a text area on the right edits the selected
 * entry's text. Selection is held as two list indices, with -1 meaning none. Each edit changes the
 * model, adjusts those indices, refreshes the affected list and then calls updateWidgetStatus to
 * show or hide the dependent widgets. Adding, removing and the bulk options open child screens
 * that return here and apply their change from a callback.
 */
package com.synotor.trafficsim.client.screen;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.audio.MCSound;
import com.synotor.cmf.client.render.FontSystem;
import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.client.screen.widget.WrapperButton;
import com.synotor.cmf.client.screen.widget.WrapperTextArea;
import com.synotor.cmf.util.TextColor;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.client.screen.lists.StringList;
import com.synotor.trafficsim.simulation.documentation.Documentation;
import com.synotor.trafficsim.simulation.documentation.DocumentationCategory;
import com.synotor.trafficsim.simulation.documentation.DocumentationCategoryType;
import com.synotor.trafficsim.simulation.documentation.DocumentationEntry;
import com.synotor.trafficsim.util.math.MathUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nullable;

public class EditDocumentationScreen extends WrapperScreen {
    /**
     * Static, so documentation copied here stays available to later instances of this screen; it
     * is null until the first "Copy documentation".
     */
    private static Documentation clipboard = null;

    private WrapperTextArea textArea;

    private WrapperButton doneButton;
    private WrapperButton optionsButton;

    private WrapperButton addCategoryButton;
    private WrapperButton addEntryButton;

    /**
     * The screen that onClose returns to.
     */
    private final WrapperScreen parent;
    private final Documentation documentation;
    private StringList categoryList;
    private StringList entryList;

    /**
     * Category title chosen in the picker that add(0, ...) opens. Clicking in the picker toggles
     * it, and the picker's close callback reads it and resets it to null.
     */
    private String pickedCategory = null;
    /**
     * Index into documentation.getCategories(), or -1 for none. It can point past the end after
     * the model changes, which is why getSelectedCategory range-checks it.
     */
    private int selectedCategoryIndex = -1;
    /**
     * Index into the selected category's entries, or -1; selectCategory resets it whenever the
     * category selection changes.
     */
    private int selectedEntryIndex = -1;

    public EditDocumentationScreen(WrapperScreen parent, Documentation documentation) {
        super("Edit Documentation");
        this.parent = parent;
        this.documentation = documentation;
    }

    @Override
    public void initialize() {
        // Each list takes a third of the screen width; the text area fills what remains to the
        // right of the two lists.
        int listWidth = (int) (getWidth() * 0.33);

        this.doneButton = addButton(0, getHeight() - 20, (int) (listWidth * 0.65), 20, "Save & Exit", new WrapperButton(), () -> onClose());
        // The More button fills the gap from the done button's right edge to the end of the first
        // column.
        this.optionsButton = addButton(doneButton.getX2(), doneButton.getY(), listWidth - doneButton.getX2(), doneButton.getHeight(), "More", new WrapperButton(), () -> openOptionsScreen());

        // Both + buttons sit above the done button row, at the right edge of their column.
        // updateWidgetStatus hides the entry one while no category is selected.
        this.addCategoryButton = addButton(listWidth - 20, getHeight() - 40, 15, 15, "+", new WrapperButton(), () -> add(0,null));
        this.addEntryButton = addButton((listWidth * 2) - 20, getHeight() - 40, 15, 15, "+", new WrapperButton(), () -> add(1,null));

        // Category list
        this.categoryList = addList(20, doneButton.getY(), 0, listWidth, 30, new StringList(this, "Categories",
            () -> {
                List<StringList.Element> elements = new ArrayList<>();
                for(int i = 0; i < documentation.getCategories().size(); i++) {
                    DocumentationCategory category = documentation.getCategories().get(i);
                    // The element id is the category's position as a string. The click and
                    // selection callbacks parse it back, so an id only matches the model as long
                    // as the list has been rebuilt since the last change.
                    StringList.Element e = new StringList.Element("" + i);
                    e.text.add(category.getTitle());
                    elements.add(e);
                }
                return elements;
            }, element -> {
                // Clicking the category that is already selected deselects it (-1). Any other
                // click selects it, which also clears the entry selection.
                selectCategory(Integer.parseInt(element.id) == selectedCategoryIndex ? -1 : Integer.parseInt(element.id));
                updateWidgetStatus();
            }, element -> Integer.parseInt(element.id) == selectedCategoryIndex
        ));
        // An icon click on a category row goes to listEntryIconPressed, which selects that row
        // before acting on it.
        this.categoryList.setEntryIconConsumer((element, icon) -> listEntryIconPressed(categoryList, element, icon), 2);

        // Entry list
        this.entryList = addList(categoryList.getY0(), categoryList.getY1(), categoryList.getX1(), categoryList.getX1() + listWidth, 30, new StringList(this, "Entries",
            () -> {
                List<StringList.Element> elements = new ArrayList<>();
                // Shows no entries while no category is selected or the selected index is out of
                // range.
                DocumentationCategory category = getSelectedCategory();
                if(category == null)
                    return elements;

                for(int i = 0; i < category.getEntries().size(); i++) {
                    DocumentationEntry entry = category.getEntries().get(i);
                    StringList.Element e = new StringList.Element("" + i);
                    e.text.add(entry.getTitle());
                    elements.add(e);
                }
                return elements;
            }, element -> {
                // The same toggle as for categories: clicking the selected entry deselects it.
                selectEntry(Integer.parseInt(element.id) == selectedEntryIndex ? -1 : Integer.parseInt(element.id));
                updateWidgetStatus();
            }, element -> Integer.parseInt(element.id) == selectedEntryIndex
        ));
        this.entryList.setEntryIconConsumer((element, icon) -> listEntryIconPressed(entryList, element, icon));

        // General text area
        this.textArea = addTextArea(entryList.getX1() + 5, entryList.getY0(), getWidth() - entryList.getX1() - 10, entryList.getHeight(), new WrapperTextArea());
        // Typing writes straight into the selected entry; with no entry selected the text is
        // dropped.
        this.textArea.setResponder(text -> {
            DocumentationEntry entry = getSelectedEntry();
            if(entry == null)
                return;

            entry.setText(text);
        });

        // Brings widget visibility in line with the starting selection, which is none.
        updateWidgetStatus();
    }

    /**
     * Syncs widgets with the current selection; call it after any change to the indices or the
     * model. The entry list is moved off-screen to x = -1000 rather than hidden. Otherwise it is
     * placed right of the category list with the same width. The text area appears only when an
     * entry is selected, and it is reloaded with that entry's text.
     */
    private void updateWidgetStatus() {
        addEntryButton.setVisible(selectedCategoryIndex != -1);
        if(selectedCategoryIndex == -1) {
            entryList.setX0(-1000);
            entryList.setX1(-1000);
        } else {
            entryList.setX0(categoryList.getX1());
            entryList.setX1(categoryList.getX1() + categoryList.getWidth());
        }

        DocumentationEntry selectedEntry = getSelectedEntry();

        textArea.setVisible(selectedEntry != null);
        if(selectedEntry != null)
            textArea.setValue(selectedEntry.getText());
    }

    /**
     * Selects the clicked row first so the action works on it, then dispatches by icon: 0 moves
     * up, 1 moves down, 2 copies and 3 removes. type becomes 0 for the category list and 1 for the
     * entry list.
     */
    private void listEntryIconPressed(StringList list, StringList.Element element, int icon) {
        int type = -1;
        if(list == categoryList) {
            type = 0;
            selectCategory(Integer.parseInt(element.id));
        } else if(list == entryList) {
            type = 1;
            selectEntry(Integer.parseInt(element.id));
        }

        if(icon == 0) { // Move up
            moveSelected(type,-1);
        } else if(icon == 1) { // Move down
            moveSelected(type, 1);
        } else if(icon == 2){ // Copy
            // Copy works on entries only; for a category row the click just selects it.
            if(type != 1 || getSelectedEntry() == null)
                return;

            add(type, getSelectedEntry());
        } else if(icon == 3) { // Remove
            removeSelected(type);
        }
    }

    /**
     * Method for adding categories and entries
     * @param type 0 = category, 1 = entry
     * @param copyObject The object of documentation to copy. Needs to match {@param type}. Can be null
     */
    private void add(int type, @Nullable Object copyObject) {
        // Categories are not named freely. A picker lists each DocumentationCategoryType title not
        // yet present, and the title is checked again on close, so this path never adds a title
        // twice.
        if(type == 0) {
            // Category picker screen list
            GenericPickerScreen screen = new GenericPickerScreen<>(this, () -> {
                List<String> list = new ArrayList<>();
                for(DocumentationCategoryType ct : DocumentationCategoryType.values())
                    if(documentation.getCategory(ct.getTitle()) == null)
                        list.add(ct.getTitle());
                return list;
            }, (categoryType, searchText) ->
                categoryType.toLowerCase().contains(searchText.toLowerCase()),
                categoryType -> Arrays.asList(categoryType),
                categoryType -> categoryType.equals(pickedCategory),
                categoryType -> pickedCategory = categoryType.equals(pickedCategory) ? null : categoryType
            ).setListItemHeight(12).setOnClose(() -> {
                // The pick is read into a local and the field is reset first, so the next picker
                // starts with nothing selected even when this callback returns early.
                String pickedCategory = this.pickedCategory; // Temporary grab
                this.pickedCategory = null;
                if(pickedCategory == null || documentation.getCategory(pickedCategory) != null)
                    return;

                // With a category selected, the new one is inserted right after it and selected;
                // with none, it is appended and the last index is selected. For example, with 3
                // categories and 1 selected, the new category goes to index 2 and the selection
                // becomes 2.
                if(selectedCategoryIndex != -1) {
                    documentation.addCategory(selectedCategoryIndex + 1, new DocumentationCategory(pickedCategory));
                    selectCategory(selectedCategoryIndex + 1);
                } else {
                    documentation.addCategory(new DocumentationCategory(pickedCategory));
                    selectCategory(documentation.getCategories().size() - 1);
                }

                categoryList.refreshList();
                updateWidgetStatus();
                ClientHelper.getPlayer().playSound(MCSound.PLAYER_LEVEL_UP, ClientData.getUISoundVolume(), 1f);
            })
            .setCancelButtonTitle(() -> pickedCategory != null ? "Add category" : "Return");

            ClientHelper.setScreen(screen);
            return;
        }


        // Both arrays are indexed by type (0 category, 1 entry). Only type 1 reaches here, because
        // type 0 returns above.
        String[] title = new String[]{"Add category","Add entry"};
        String[] text = new String[]{"Enter category name","Enter entry name"};
        EnterTextScreen textScreen = new EnterTextScreen(text[type], this, (input, context) -> {
            if(type == 1) {
                DocumentationCategory category = getSelectedCategory();
                if(category == null)
                    return;

                // A copy starts from the source entry and so keeps its text. In either case the
                // title becomes the entered name.
                DocumentationEntry entry = (copyObject != null) ? ((DocumentationEntry)copyObject).copy() : new DocumentationEntry(input.text);
                entry.setTitle(input.text);
                // Same insertion rule as for categories: after the selected entry, or appended
                // when none is selected.
                if(selectedEntryIndex != -1) {
                    category.addEntry(selectedEntryIndex + 1, entry);
                    selectEntry(selectedEntryIndex + 1);
                } else {
                    category.addEntry(entry);
                    selectEntry(category.getEntries().size() - 1);
                }

                entryList.refreshList();
                updateWidgetStatus();
                ClientHelper.getPlayer().playSound(MCSound.PLAYER_LEVEL_UP, ClientData.getUISoundVolume(), 1f);
            }
        }).setDoneButtonTitle(title[type]).setTextValidator(input -> FontSystem.textWidth(input) <= 180);
        // When copying, the name field is pre-filled with the source entry's title.
        if(copyObject instanceof DocumentationEntry)
            textScreen.withText(((DocumentationEntry)copyObject).getTitle(), 1F, 0F);

        ClientHelper.setScreen(textScreen);
    }

    /**
     * Asks for confirmation before removing the selected category (type 0) or entry (type 1). It
     * does nothing when the selection does not resolve to an object.
     */
    private void removeSelected(int type) {
        String name = null;
        if(type == 0) {
            DocumentationCategory category = getSelectedCategory();
            if(category != null)
                name = category.getTitle();
        } else if(type == 1) {
            DocumentationEntry entry = getSelectedEntry();
            if(entry != null)
                name = entry.getTitle();
        }
        if(name == null)
            return; // Nothing selected

        String[] text = new String[]{
            "Do you want to remove the category '" + name + "'?",
            "Do you want to remove the entry '" + name + "'?"
        };

        String[] title = new String[]{"Remove category", "Remove entry"};

        // On confirm, removes the item at the current index and then clears the selection, since
        // that index now points at another item or past the end.
        ClientHelper.setScreen(new ConfirmationScreen(this, () -> {
            if(type == 0) {
                documentation.removeCategory(selectedCategoryIndex);
                selectCategory(-1);
                categoryList.refreshList();
            } else if(type == 1) {
                DocumentationCategory category = getSelectedCategory();
                if(category == null)
                    return;

                category.removeEntry(selectedEntryIndex);
                selectEntry(-1);
                entryList.refreshList();
            }

            updateWidgetStatus();
            ClientHelper.getPlayer().playSound(MCSound.ANVIL_USE, ClientData.getUISoundVolume(), 1f);
        }, text[type]).setConfirmTitle(TextBuilder.of(TextColor.RED).text(title[type])));
    }

    /**
     * Moves the selected item one step (dir -1 up, +1 down) by removing it, reinserting it at the
     * clamped target and selecting the new position. With 3 items, moving index 1 down gives
     * newIndex 2; after removal the list holds 2 items, so inserting at 2 appends. Moving index 0
     * up clamps to 0, so the item goes back where it was.
     */
    private void moveSelected(int type, int dir) {
        if(type == 0) {
            DocumentationCategory category = getSelectedCategory();
            if(category == null)
                return;

            int newIndex = MathUtil.clamp(selectedCategoryIndex + dir, 0, documentation.getCategories().size() - 1);
            documentation.removeCategory(selectedCategoryIndex);
            documentation.addCategory(newIndex, category);

            // selectCategory also clears the entry selection.
            selectCategory(newIndex);
            categoryList.refreshList();
        } else if(type == 1) {
            DocumentationEntry entry = getSelectedEntry();
            if(entry == null)
                return;

            // Not null here, because getSelectedEntry only returns an entry when the selected
            // category resolves.
            DocumentationCategory category = getSelectedCategory();
            int newIndex = MathUtil.clamp(selectedEntryIndex + dir, 0, category.getEntries().size() - 1);

            category.removeEntry(selectedEntryIndex);
            category.addEntry(newIndex, entry);

            selectEntry(newIndex);
            entryList.refreshList();
        }
        updateWidgetStatus();
    }

    private void openOptionsScreen() {
        MultiOptionScreen optionScreen = new MultiOptionScreen(this);

        optionScreen.addOption("Copy documentation", true, () -> {
            // Stores copy() of the documentation rather than the object itself. The overwrite
            // option also applies a fresh copy() instead of the stored clipboard.
            clipboard = documentation.copy();
            ClientHelper.getPlayer().playSound(MCSound.PLAYER_LEVEL_UP, ClientData.getUISoundVolume(), 1f);
        });

        optionScreen.addOption(TextBuilder.of(TextColor.RED).text("Overwrite with clipboard").toMCString(), false, () -> {
            ClientHelper.setScreen(new ConfirmationScreen(this, () -> {
                // Nothing has been copied yet
                if(clipboard == null)
                    return;

                // The old indices no longer match the replaced content, so the selection is
                // cleared and the lists are rebuilt.
                documentation.apply(clipboard.copy());
                selectCategory(-1);
                categoryList.refreshList();
                updateWidgetStatus();
                ClientHelper.getPlayer().playSound(MCSound.ANVIL_USE, ClientData.getUISoundVolume(), 1f);
            }, TextBuilder.of(TextColor.YELLOW).text("Do you really want to overwrite the current documentation"),
               TextBuilder.of(TextColor.YELLOW).text("with the clipboard?"),
               TextBuilder.of(TextColor.RED).text("This action cannot be undone!")).setConfirmTitle(TextBuilder.of(TextColor.RED).text("Overwrite")));
        });
        optionScreen.addOption(TextBuilder.of(TextColor.RED).text("Clear documentation").toMCString(), false, () -> {
            ClientHelper.setScreen(new ConfirmationScreen(this, () -> {
                documentation.clear();
                selectCategory(-1);
                categoryList.refreshList();
                updateWidgetStatus();
                ClientHelper.getPlayer().playSound(MCSound.ANVIL_USE, ClientData.getUISoundVolume(), 1f);
            }, TextBuilder.of(TextColor.YELLOW).text("Do you really want to clear the current documentation?"),
               TextBuilder.of(TextColor.RED).text("This action cannot be undone!")).setConfirmTitle(TextBuilder.of(TextColor.RED).text("Clear")));
        });

        ClientHelper.setScreen(optionScreen);
    }

    @Override
    public void tick() {
        // The text area is the only widget this screen ticks explicitly.
        textArea.tick();
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTicks) {
        // The entry list is drawn only while a category is selected. super.render is called last,
        // after the lists and text area.
        renderBackground();

        textArea.render(this, mouseX, mouseY, partialTicks);

        categoryList.render(mouseX, mouseY, partialTicks);
        if(selectedCategoryIndex != -1)
            entryList.render(mouseX, mouseY, partialTicks);

        super.render(mouseX, mouseY, partialTicks);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Every drag forwards the mouse Y to the text area before the normal drag handling.
        textArea.dragTextArea(mouseY);
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public void onClose() {
        // No save step is needed: the callbacks have already written every edit into the
        // documentation.
        ClientHelper.setScreen(parent);
    }

    /**
     * Changing the category always clears the entry selection and rebuilds the entry list for the
     * new category.
     */
    private void selectCategory(int index) {
        selectedCategoryIndex = index;
        selectEntry(-1);
        entryList.refreshList();
    }

    private void selectEntry(int index) {
        selectedEntryIndex = index;
    }

    /**
     * Returns null for -1 or any index no longer in range, so callers only need a null check.
     */
    private DocumentationCategory getSelectedCategory() {
        if(selectedCategoryIndex < 0 || selectedCategoryIndex >= documentation.getCategories().size())
            return null;

        return documentation.getCategories().get(selectedCategoryIndex);
    }

    /**
     * Null unless both the category index and the entry index resolve.
     */
    private DocumentationEntry getSelectedEntry() {
        DocumentationCategory category = getSelectedCategory();
        if(category == null)
            return null;

        if(selectedEntryIndex < 0 || selectedEntryIndex >= category.getEntries().size())
            return null;

        return category.getEntries().get(selectedEntryIndex);
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while this screen is open.
        return false;
    }
}
