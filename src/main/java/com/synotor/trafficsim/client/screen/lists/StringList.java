/*
 * Shows a titled, scrollable list of text rows that is rebuilt from a supplier each time
 * refreshList runs. Each Element can hold several strings, which are drawn as stacked lines.
 * Entries are also indexed by element id, so updateElementWithId can swap a row's content without
 * a rebuild. When an icon consumer is set and the mouse is over an icon, a click goes to that
 * consumer; otherwise it goes to onPress. render records the mouse position, which entries read
 * when drawing their icons.
 */
package com.synotor.trafficsim.client.screen.lists;

import com.synotor.cmf.client.render.FontSystem;
import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.client.render.TextProperties;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.util.TextColor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.annotation.Nullable;

public class StringList extends TSScreenList {
    private final String title;
    private Supplier<List<Element>> stringSupplier;

    /**
     * The id is the key into entryByIdMap, and each string in text becomes one drawn line of the
     * row.
     */
    public static class Element {
        public List<String> text = new ArrayList<>();

        public final String id;

        public Element(String id, String... strings) {
            this.id = id;
            for (String s : strings) {
                this.text.add(s);
            }
        }
    }

    /**
     * The default selects nothing; the constructor replaces it only when given a non-null
     * predicate.
     */
    private Predicate<Element> isSelected = s -> false;
    private Consumer<Element> onPress;
    private BiConsumer<Element, Integer> entryIconClickedConsumer = null;
    private Set<Integer> forbiddenIcons = new HashSet<>();

    private Map<String, StringListEntry> entryByIdMap = new HashMap<>();

    private int mouseX;
    private int mouseY;

    public StringList(WrapperScreen parent, String title, Supplier<List<Element>> stringSupplier, Consumer<Element> onPress,
                      @Nullable Predicate<Element> isSelected) {
        super(parent);
        this.title = title;
        this.stringSupplier = stringSupplier;
        this.onPress = onPress;
        if (isSelected != null) {
            this.isSelected = isSelected;
        }
    }

    @Override
    public void refreshList() {
        // The map is cleared together with the entries so it never points at rows that are no
        // longer in the list.
        this.clearEntries();
        this.entryByIdMap.clear();

        for (Element s : this.stringSupplier.get()) {
            StringListEntry entry = new StringListEntry(s);
            // If two elements share an id, the later one overwrites the map slot, so
            // updateElementWithId reaches only the last of them.
            this.entryByIdMap.put(s.id, entry);
            this.addEntry(entry);
        }
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTicks) {
        // The mouse position is stored because entry render receives only x and y, yet icon
        // drawing needs the hover position.
        this.mouseX = mouseX;
        this.mouseY = mouseY;
        this.renderDefaultBackground();
        // A row is highlighted only if it was marked renderable, so rows clipped out of view never
        // show a selection.
        this.renderSelection((entryIn, index) -> {
            StringListEntry entry = (StringListEntry) entryIn;
            return entry.isCanRender && isSelected.test(entry.element);
        });
        super.render(mouseX, mouseY, partialTicks);

        // The title is centred over the list, 10 pixels above its top edge.
        FontSystem.drawString(parent, TextBuilder.of(title), TextProperties.of().centered(true), getX0() + getWidth() / 2, getY0() - 10);
    }

    /**
     * An unknown id is ignored; only the matching entry's element is swapped, and its text shows
     * on the next render.
     */
    public void updateElementWithId(String id, Element element) {
        StringListEntry entry = this.entryByIdMap.get(id);
        if (entry != null) {
            entry.element = element;
        }
    }

    public void setEntryIconConsumer(BiConsumer<Element, Integer> entryIconClickedConsumer, int... forbiddenIcons) {
        this.entryIconClickedConsumer = entryIconClickedConsumer;
        this.forbiddenIcons.clear();
        for (int i : forbiddenIcons){
            this.forbiddenIcons.add(i);
        }
        // Entries copy the forbidden icons when they are constructed, so the list is rebuilt to
        // give every row the new set.
        this.refreshList();
    }

    public final class StringListEntry extends MovableListEntry {
        private Element element;
        private boolean isCanRender;

        public StringListEntry(Element element) {
            super(getItemHeight() / 2 - 4);
            this.element = element;
            // This copies the outer set into the entry's own inherited set, so later changes to
            // the outer set reach only rows built afterwards.
            forbiddenIcons.addAll(StringList.this.forbiddenIcons);
        }

        @Override
        public void render(int y, int x) {
            // A row is skipped if it would end below the list or start above it. With y0=20,
            // height=100 and item height 30, a row at y=95 ends at 125, which is past 120, so it
            // is hidden.
            if (getY0() + getHeight() < y + getItemHeight() || y < getY0()){
                isCanRender = false;
                return;
            }
            isCanRender = true;
            if (entryIconClickedConsumer != null){
                this.renderIcons(parent, StringList.this, x, y, mouseX, mouseY);
            }

            // Text starts 2 pixels below the row top, and each line moves down by one font height.
            int curY = y + 2;

            for (String text : this.element.text){
                // The line width is capped at the space left of the icons minus 5, so text does
                // not run under them.
                FontSystem.drawString(parent, TextBuilder.of(TextColor.WHITE)
                                .text(text),
                        TextProperties.of().maxWidth(this.freeSpaceLeftOfIcons(StringList.this) - 5), getX0() + 9, curY);
                curY += FontSystem.textHeight();
            }
        }

        @Override
        public boolean mouseClicked(double mouseX, double mouseY, int button) {
            // Icon hits take priority. getMouseOverIcon returns -1 when no icon is under the
            // mouse, and the click then falls through to onPress.
            if (entryIconClickedConsumer != null){
                int hoveredIcon = this.getMouseOverIcon(mouseX, mouseY);
                if (hoveredIcon != -1){
                    entryIconClickedConsumer.accept(this.element, hoveredIcon);
                    return true;
                }
            }

            // Every click that reaches here is consumed.
            onPress.accept((this.element));
            return true;
        }
    }

}
