/*
 * Lists the time spans from a supplier as rows showing their first and second dates, formatted by
 * the span's type, plus the perceived density for district intervals. Each row keeps its position
 * in the supplied list and hands only that position to the click callback. The highlight is chosen
 * by a predicate on the span itself.
 */
package com.synotor.trafficsim.client.screen.lists;

import com.synotor.cmf.client.render.FontSystem;
import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.client.render.TextProperties;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.client.screen.WrapperScreenListEntry;
import com.synotor.trafficsim.simulation.pathing.nodes.intervals.DistrictInterval;
import com.synotor.trafficsim.simulation.pathing.nodes.intervals.TimeSpan;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

public class TimeSpanList extends TSScreenList
{
    private final Supplier<List<TimeSpan>> timeSpanListProvider;
    private final Consumer<Integer> timeSpanSelected;

    private final Predicate<TimeSpan> isSelected;

    public TimeSpanList(WrapperScreen screen, Supplier<List<TimeSpan>> timeSpanListProvider, Predicate<TimeSpan> isSelected, Consumer<Integer> timeSpanSelected)
    {
        super(screen);
        this.timeSpanListProvider = timeSpanListProvider;
        this.isSelected = isSelected;
        this.timeSpanSelected = timeSpanSelected;
    }

    @Override
    public void refreshList()
    {
        this.clearEntries();

        // Entry positions are fixed at refresh, so after the supplied list changes the list must
        // be refreshed for clicks to report matching positions.
        List<TimeSpan> timeSpanList = this.timeSpanListProvider.get();
        for (int i = 0; i < timeSpanList.size(); i++)
            this.addEntry(new TimeSpanListEntry(i, timeSpanList.get(i)));
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTicks)
    {
        this.renderDefaultBackground();

        this.renderSelection((entry, index) -> this.isSelected.test(((TimeSpanListEntry) entry).timeSpan));

        super.render(mouseX, mouseY, partialTicks);

        // Drawn after the rows as a centered heading 10 pixels above the list top.
        FontSystem.drawString(this.parent, TextBuilder.of("Intervals"), TextProperties.of().centered(true), this.getX0() + this.getWidth() / 2, this.getY0() - 10);
    }

    @Override
    protected int getScrollbarPosition()
    {
        // Measured from the parent screen's width, not the list's right edge.
        return this.parent.getWidth() - 5;
    }

    @Override
    public int getRowWidth()
    {
        return this.getWidth() - 5;
    }

    public final class TimeSpanListEntry extends WrapperScreenListEntry
    {
        private final int index;
        private final TimeSpan timeSpan;

        public TimeSpanListEntry(int index, TimeSpan timeSpan)
        {
            this.index = index;
            this.timeSpan = timeSpan;
        }

        @Override
        public void render(int y, int x)
        {
            FontSystem.drawString(TimeSpanList.this.parent, TextBuilder.of(this.timeSpan.getFirstDate().toString(this.timeSpan.getTimeSpanType()) + " - " + this.timeSpan.getSecondDate().toString(this.timeSpan.getTimeSpanType())), TextProperties.of().maxWidth(TimeSpanList.this.getRowWidth()), x + 3, y + 3);

            if (this.timeSpan instanceof DistrictInterval)
            {
                DistrictInterval districtInterval = (DistrictInterval) this.timeSpan;
                // A second line, one text height plus one pixel below the dates.
                FontSystem.drawString(TimeSpanList.this.parent, TextBuilder.of("Density " + districtInterval.getPerceivedDensity()), TextProperties.of().maxWidth(TimeSpanList.this.getRowWidth()), x + 3, y + 3 + FontSystem.textHeight() + 1);
            }
        }

        @Override
        public boolean mouseClicked(double mouseX, double mouseY, int button)
        {
            // Any mouse button selects; the callback receives the row position, not the span.
            TimeSpanList.this.timeSpanSelected.accept(this.index);
            return true;
        }
    }
}
