/*
 * Scrollable picker that lists objects from a supplier, optionally grouped into folders, and hands
 * the clicked one back to the owning GenericPickerScreen. refreshList rebuilds the rows from
 * objectProvider, filtered by objectValidator against the screen's search text. render records the
 * mouse position that folder rows read for their hover highlight. Clicking an object row passes it
 * to objectReceiver and asks the screen to update its widgets and documentation; clicking a folder
 * row calls the screen's clickFolder.
 */
package com.synotor.trafficsim.client.screen.lists;

import com.synotor.cmf.client.render.FontSystem;
import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.client.render.TextProperties;
import com.synotor.cmf.client.screen.WrapperScreenListEntry;
import com.synotor.cmf.util.TextColor;
import com.synotor.cmf.util.tuples.Tuple2d;
import com.synotor.trafficsim.client.screen.GenericPickerScreen;
import com.synotor.trafficsim.util.SimpleFolderItem;
import com.synotor.trafficsim.util.math.MathUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.BiPredicate;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.annotation.Nullable;

public class GenericPickerList<T> extends TSScreenList {

    private GenericPickerScreen screen;

    private Consumer<T> objectReceiver;
    private Predicate<T> objectSelected;

    private Function<T, List<String>> objectTextProvider;
    private Supplier<Collection<T>> objectProvider;

    /**
     * Accepts everything unless the constructor receives a non-null validator.
     */
    private BiPredicate<T, String> objectValidator = (o, s) -> true;

    /**
     * Last mouse position passed to render, read by entries whose own render only receives y and
     * x.
     */
    private int mouseX;
    private int mouseY;

    public GenericPickerList(GenericPickerScreen screen,
                             Supplier<Collection<T>> objectProvider,
                             Function<T, List<String>> objectTextProvider,
                             @Nullable BiPredicate<T, String> objectValidator,
                             Predicate<T> objectSelected, Consumer<T> objectReceiver) {
        super(screen);

        this.screen = screen;

        this.objectReceiver = objectReceiver;
        this.objectSelected = objectSelected;

        this.objectProvider = objectProvider;
        if (objectValidator != null) this.objectValidator = objectValidator;
        this.objectTextProvider = objectTextProvider;
    }

    @Override
    public void construct() {
        // Turns off the base list's background, top/bottom and selection drawing. render calls
        // renderDefaultBackground itself, and selected objects are shown by green text instead.
        setRenderBackground(false);
        setRenderTopAndBottom(false);
        setRenderSelection(false);
    }

    @Override
    public void refreshList() {
        this.clearEntries();

        List<T> list = new ArrayList<>();
        for (T obj : objectProvider.get()) {
            if (!objectValidator.test(obj, ((GenericPickerScreen) parent).getSearchText())) continue;
            list.add(obj);
        }

        // An empty result leaves the list cleared.
        if (list.isEmpty()) return;

        // Only the first element is checked, so folder mode treats the whole list as
        // SimpleFolderItem. The provider gets the screen's current folder and search text, and
        // each item's label is the last part of its entire path. Folder rows are added before item
        // rows.
        if (list.get(0) instanceof SimpleFolderItem) {
            List<SimpleFolderItem> simpleFolderItems = new ArrayList<>((List<SimpleFolderItem>) (List<?>) list);
            Tuple2d<List<String>, List<SimpleFolderItem>> tuple = new SimpleFolderItem.SubFolderProvider<>(
                    screen.getCurrentFolder(), screen.getSearchText()).getSubFoldersAndItemsInFolder(simpleFolderItems,
                    sfi -> SimpleFolderItem.itemNameFromEntirePath(sfi.getEntirePath()));
            for (String folder : tuple.getFirst()) {
                addEntry(new GenericPickerListEntry(null).setFolder(folder));
            }
            for (SimpleFolderItem sfi : tuple.getSecond()) {
                addEntry(new GenericPickerListEntry((T)sfi));
            }
        } else {
            for (T obj : list) addEntry(new GenericPickerListEntry(obj));
        }
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTicks) {
        this.mouseX = mouseX;
        this.mouseY = mouseY;
        renderDefaultBackground();
        super.render(mouseX, mouseY, partialTicks);
    }

    @Override
    protected int getScrollbarPosition() {
        // Places the scrollbar 6 pixels inside the right edge of the list.
        return getX1() - 6;
    }

    @Override
    public int getRowWidth() {
        // Rows are 15 pixels narrower than the list; entries size their text and hover areas from
        // this.
        return this.getWidth() - 15;
    }

    public final class GenericPickerListEntry extends WrapperScreenListEntry {

        private final T obj;
        /**
         * Non-null marks a folder row, whose obj is null; it is set through setFolder right after
         * construction.
         */
        private String folder = null;

        public GenericPickerListEntry(T obj) {
            this.obj = obj;
        }

        @Override
        public void render(int y, int x) {
            // Skips rows that would cross the bottom of the list or start above its top, so only
            // fully visible rows are drawn.
            if (GenericPickerList.this.getY0() + GenericPickerList.this.getHeight() < y + GenericPickerList.this .getItemHeight() ||
                    y < GenericPickerList.this.getY0()) return;

            if (folder != null) {
                boolean isMouseOver = MathUtil.isPointInRectangle(GenericPickerList.this.mouseX,
                        GenericPickerList.this.mouseY, x, y, GenericPickerList.this.getRowWidth(), GenericPickerList.this.getItemHeight());

                DistrictEditorList.renderProgramIcon(GenericPickerList.this.screen, GenericPickerList.this,
                        GenericPickerList.this.getItemHeight() - 4, x, y, 0, (isMouseOver ? 0.078125f : 0));

                // Drops the last character of the folder string and shows only the segment after
                // the last "/", so "roads/signs/" is drawn as "signs".
                String folderName = folder.substring(0, folder.length() - 1);
                FontSystem.drawString(GenericPickerList.this.parent, TextBuilder.of(folderName.contains("/") ?
                                        folderName.substring(folderName.lastIndexOf("/") + 1, folderName.length()) : folderName),
                        TextProperties.of().maxWidth(GenericPickerList.this.getRowWidth() - GenericPickerList.this.getItemHeight() - 6)
                ,x + GenericPickerList.this.getItemHeight(), y + 3);
                return;
            }

            TextColor textColor = TextColor.WHITE;
            if (GenericPickerList.this.objectSelected.test(obj)) textColor = TextColor.GREEN;
            // With a preview renderer, each row gets a square preview of side getItemHeight at its
            // left, and the text and its width limit shift right by that amount.
            int previewWidth = 0;
            if (GenericPickerList.this.screen.hasPreviewRenderer()) {
                previewWidth = GenericPickerList.this.getItemHeight();
                GenericPickerList.this.screen.renderPreview(obj, GenericPickerList.this.getX0() + 5, y, previewWidth);
            }
            int curY = y;
            for (String s : GenericPickerList.this.objectTextProvider.apply(obj)) {
                FontSystem.drawString(GenericPickerList.this.parent, TextBuilder.of(textColor)
                                .text( s), TextProperties.of().
                                maxWidth(GenericPickerList.this.getRowWidth() - 15 - previewWidth),
                        GenericPickerList.this.getX0() + 5 + previewWidth, curY);
                // Each string from objectTextProvider takes its own line, 9 pixels below the
                // previous one.
                curY += 9;
            }
        }

        @Override
        public boolean mouseClicked(double mouseX, double mouseY, int button) {
            // Every click is consumed by returning true, whichever branch runs.
            if (folder != null) {
                GenericPickerList.this.screen.clickFolder(folder);
            } else {
                GenericPickerList.this.objectReceiver.accept(obj);
                GenericPickerList.this.screen.updateWidgetStatus();
                if (GenericPickerList.this.screen.hasDocumentation()) {
                    GenericPickerList.this.screen.updateDocumentationToRender();
                }
            }
            return true;
        }

        public GenericPickerListEntry setFolder(String folder) {
            this.folder = folder;
            return this;
        }

    }

}
