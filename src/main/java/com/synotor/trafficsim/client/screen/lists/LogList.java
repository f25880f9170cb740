/*
 * Lists the logger screen's entries as single-line text rows, each one a time stamp followed by
 * the message. refreshList rebuilds every row, and addLogEntry appends one row without a rebuild.
 */
package com.synotor.trafficsim.client.screen.lists;

import com.synotor.cmf.client.render.FontSystem;
import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.client.render.TextProperties;
import com.synotor.cmf.client.screen.WrapperScreenListEntry;
import com.synotor.cmf.util.TextColor;
import com.synotor.trafficsim.client.screen.LoggerScreen;
import com.synotor.trafficsim.simulation.TSLogger;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LogList extends TSScreenList
{
    private LoggerScreen screen;

    public LogList(LoggerScreen screen)
    {
        super(screen);
        this.screen = screen;
    }

    @Override
    public void refreshList()
    {
        clearEntries();

        for(TSLogger.Entry entry : screen.getEntries())
            addLogEntry(entry);
    }

    public void addLogEntry(TSLogger.Entry entry)
    {
        addEntry(new LogListEntry(entry));
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTicks)
    {
        renderDefaultTransparentBackground();

        super.render(mouseX, mouseY, partialTicks);
    }

    public final class LogListEntry extends WrapperScreenListEntry
    {
        private final TSLogger.Entry entry;

        public LogListEntry(TSLogger.Entry entry)
        {
            this.entry = entry;
        }

        @Override
        public void render(int y, int x)
        {
            // Draws only rows that fit fully between the list's top and bottom edges.
            if(getY0() + getHeight() < y + getItemHeight() || y < getY0())
                return;

            Date date = new Date(entry.time);
            // "HH" is a 24-hour clock, so 01:05:00 and 13:05:00 show different
            // text. The default time zone is used.
            String formattedDate = new SimpleDateFormat("HH:mm:ss").format(date);
            String text = "[" + formattedDate + "] " + entry.message;

            TextColor color = entry.logType.color;
            // The match is case-insensitive and covers the time stamp as well as the message. An
            // empty search keeps the log-type color.
            if(!screen.getSearchText().isEmpty() && text.toLowerCase().contains(screen.getSearchText().toLowerCase()))
                color = TextColor.BLUE;

            // The width limit keeps the text 5 pixels short of the row width.
            FontSystem.drawString(parent, TextBuilder.of(color).text(text), TextProperties.of().maxWidth(getRowWidth() - 5), x + 2, y + 3);
        }
    }
}
