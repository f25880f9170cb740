/*
 * Default helpers for screens that browse nested folders: the folder name is drawn beside the back
 * button, which is shown only when the current folder string is non-empty.
 */
package com.synotor.trafficsim.client.screen.base;

import com.synotor.cmf.client.render.FontSystem;
import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.client.render.TextProperties;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.client.screen.widget.WrapperButton;

public interface FolderScreen
{
    String getCurrentFolder();

    default void renderFolderText(WrapperScreen screen, WrapperButton prevFolderButton)
    {
        // Text sits 3 pixels right of the button's right edge and 4 pixels below its top.
        FontSystem.drawString(screen, TextBuilder.of(getCurrentFolder()), TextProperties.of(),
                prevFolderButton.getX2() + 3, prevFolderButton.getY() + 4);
    }

    default void updatePreviousFolderButton(WrapperButton prevFolderButton)
    {
        prevFolderButton.setVisible(!getCurrentFolder().isEmpty());
    }

    void goToPreviousFolder();

    void clickFolder(String folderName);
}
