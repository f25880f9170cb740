/*
 * Draws a list row for a folder path: an icon whose texture offset shifts while the mouse is over
 * the row, followed by the path's last segment clipped to the row width. Subclasses set the path
 * through setFolder and call renderFolder from their own rendering. A null folder makes
 * renderFolder draw nothing.
 */
package com.synotor.trafficsim.client.screen.lists.base;

import com.synotor.cmf.client.render.FontSystem;
import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.client.render.TextProperties;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.client.screen.WrapperScreenList;
import com.synotor.cmf.client.screen.WrapperScreenListEntry;
import com.synotor.trafficsim.client.screen.lists.DistrictEditorList;
import com.synotor.trafficsim.util.math.MathUtil;

public class FolderListEntry extends WrapperScreenListEntry {

    private String folder = null;

    protected void renderFolder(WrapperScreen parent, WrapperScreenList list, double mouseX, double mouseY, int x, int y) {
        if (getFolder() == null) {
            return;
        }

        boolean isMouseOver = MathUtil.isPointInRectangle(mouseX, mouseY, x, y, list.getRowWidth(), list.getItemHeight());
        DistrictEditorList.renderProgramIcon(parent, list, list.getItemHeight() - 4, x, y, 0, isMouseOver ? 5f / 64 : 0);

        // The final character is dropped and only the text after the last slash is shown, so
        // "roads/city/" becomes "roads/city" and then "city".
        String folderName = folder.substring(0, folder.length() - 1);
        FontSystem.drawString(parent, TextBuilder.of(folderName.contains("/") ? folderName.substring(folderName.lastIndexOf("/") + 1, folderName.length()) : folderName),
                TextProperties.of().maxWidth(list.getRowWidth() - list.getItemHeight() - 6),
                x + list.getItemHeight(), y + 3);
    }

    public String getFolder() {
        return folder;
    }

    public FolderListEntry setFolder(String folder) {
        this.folder = folder;
        return this;
    }
}
