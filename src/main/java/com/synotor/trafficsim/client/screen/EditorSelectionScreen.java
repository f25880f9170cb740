/*
 * Shows a list of tile entities, lets the player pick one, then sends that block's position to the
 * server when Edit is pressed. The list reports choices through selectTileEntity, which stores the
 * selection, sets the static highlight position read by OnRenderWorldLast and refreshes the Edit
 * button. initialize must create the button before updateWidgetStatus runs, since that method
 * dereferences it. Closing clears the highlight.
 */
package com.synotor.trafficsim.client.screen;

import com.synotor.cmf.client.render.RenderSystem;
import com.synotor.cmf.client.render.Vertex;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.client.screen.widget.WrapperButton;
import com.synotor.cmf.tileentity.WrapperTileEntity;
import com.synotor.trafficsim.client.render.RenderUtil;
import com.synotor.trafficsim.client.screen.lists.EditorSelectionList;
import com.synotor.trafficsim.event.OnRenderWorldLast;
import com.synotor.trafficsim.network.TSNetwork;
import com.synotor.trafficsim.network.packets.PacketSelectBlock;
import com.synotor.trafficsim.util.text.TSColors;

import javax.annotation.Nullable;

public class EditorSelectionScreen extends WrapperScreen
{
    private EditorSelectionList selectionList;

    private WrapperButton editButton;

    private WrapperTileEntity selectedTileEntity;

    public EditorSelectionScreen()
    {
        super("Editor Selection");
    }

    @Override
    public void initialize()
    {
        // The button is 80 wide, so subtracting 40 centres it. The screen closes first, and the
        // packet is sent only if something is selected.
        this.editButton = this.addButton( this.getWidth() / 2 - 40, this.getHeight() - 30, 80, 20, "Edit", new WrapperButton(), () -> {
            this.onClose();
            if(this.selectedTileEntity != null)
                TSNetwork.sendToServer(new PacketSelectBlock(this.selectedTileEntity.getPosition()));
        });

        this.selectionList = this.addList(30, this.getHeight() - 40, 0, this.getWidth(), 35, new EditorSelectionList(this));

        // The Edit button starts inactive because nothing is selected yet.
        this.updateWidgetStatus();
    }

    public void selectTileEntity(@Nullable WrapperTileEntity tileEntity)
    {
        if(tileEntity != null)
        {
            // highLightPos is static and shared with world rendering, so a null selection must
            // clear it too.
            OnRenderWorldLast.highLightPos = tileEntity.getPosition();
        }
        else OnRenderWorldLast.highLightPos = null;

        this.selectedTileEntity = tileEntity;

        this.updateWidgetStatus();
    }

    private void updateWidgetStatus()
    {
        this.editButton.setActive(this.selectedTileEntity != null);
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTicks)
    {
        this.renderBackground();

        // Renders the list shifted back on the z-axis.
        RenderSystem.translate(this, 0, 0, -10);
        this.selectionList.render(mouseX, mouseY, partialTicks);
        // Undoes the -10 shift so the strips and buttons drawn later sit at normal depth.
        RenderSystem.translate(this, 0, 0, 10);

        // Top strip, 30 tall, over the list's upper edge. Only the top-left corner uses the
        // adjusted black.
        RenderUtil.renderGradientQuad(this, new Vertex(0, 0, 0), TSColors.BLACK.add(0.11764706F), new Vertex(0, 30, 0), TSColors.BLACK, new Vertex(this.getWidth(), 30, 0), TSColors.BLACK, new Vertex(this.getWidth(), 0, 0), TSColors.BLACK);
        // Bottom strip, 40 tall, behind the Edit button. Only the bottom-right corner uses the
        // adjusted black.
        RenderUtil.renderGradientQuad(this, new Vertex(0, this.getHeight() - 40, 0), TSColors.BLACK, new Vertex(0, this.getHeight(), 0), TSColors.BLACK, new Vertex(this.getWidth(), this.getHeight(), 0), TSColors.BLACK.add(0.11764706F), new Vertex(this.getWidth(), this.getHeight() - 40, 0), TSColors.BLACK);

        super.render(mouseX, mouseY, partialTicks);
    }

    @Override
    public boolean isPauseScreen()
    {
        // Returning false keeps the game running while the screen is open.
        return false;
    }

    @Override
    public void onClose()
    {
        // The Edit action also goes through onClose, so the highlight is cleared on every close
        // path.
        OnRenderWorldLast.highLightPos = null;
        super.onClose();
    }

    public WrapperTileEntity getSelectedTileEntity()
    {
        // Null while nothing is selected.
        return this.selectedTileEntity;
    }
}
