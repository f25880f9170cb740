/*
 * Screen for a CustomContainer. It sizes itself from the slot count and hands background drawing
 * to a WrapperContainerGui. The constructor works out the row count and image height. Before each
 * background pass the current MatrixStack is stored, so the wrapper's renderSlot can draw with it
 * during renderBackground.
 */
package com.synotor.cmf.client.gui.container;

import com.mojang.blaze3d.matrix.MatrixStack;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screen.inventory.ContainerScreen;
import net.minecraft.entity.player.PlayerInventory;
import net.minecraft.util.text.ITextComponent;

/**
 * A wrapper for a minecraft dirty container gui.
 */
public class CustomContainerGui extends ContainerScreen<CustomContainer> {

    private WrapperContainer wrapperContainer;
    private WrapperContainerGui wrapperGui;

    /**
     * Set only in func_230450_a_, so it stays null until the first background pass.
     */
    private MatrixStack currentMatrixStack;

    private final int numberSlots;
    private final int numberRows;

    /**
     * Creates a new wrapper gui.
     * @param container A container instance.
     * @param playerInventory The player's inventory.
     * @param name The name of the gui.
     * @param wrapperGui The wrapper for this gui.
     */
    public CustomContainerGui(CustomContainer container, PlayerInventory playerInventory, ITextComponent name, WrapperContainerGui wrapperGui) {
        super(container, playerInventory, name);
        this.wrapperContainer = container.getWrapperContainer();
        this.wrapperGui = wrapperGui;
        wrapperGui.init(this);

        this.numberSlots = container.numberSlots;
        // Rounds up to whole rows of nine. For example, 27 slots give 3 rows and 28 give 4.
        this.numberRows = numberSlots / 9 + (numberSlots % 9 != 0 ? 1 : 0);
        // With 3 rows, the height is 113 + 54 = 167.
        this.field_147000_g = 113 + numberRows * 18; // 113 is size without row, each additional row is 18.
        // With a height of 167, this gives 73.
        this.field_238745_s_ = this.field_147000_g - 94; // 94 is the gap.
        // Centers the title: half of the image width minus the title's width from the font
        // renderer.
        this.field_238742_p_ = (this.field_146999_f - Minecraft.func_71410_x().field_71466_p.func_238414_a_(name)) / 2;
    }

    @Override
    public void func_230430_a_(MatrixStack matrixStack, int mouseX, int mouseY, float partialTicks) {
        super.func_230430_a_(matrixStack, mouseX, mouseY, partialTicks);
        // Runs after the super call, so it draws over the rendered screen.
        this.func_230459_a_(matrixStack, mouseX, mouseY);
    }

    @Override
    protected void func_230451_b_(MatrixStack matrixStack, int x, int y) {
        // Draws only the title, at field_238742_p_ and field_238743_q_, in color 0x404040.
        this.field_230712_o_.func_243248_b(matrixStack, this.field_230704_d_, this.field_238742_p_, this.field_238743_q_, 0x404040);
    }

    @Override
    protected void func_230450_a_(MatrixStack matrixStack, float partialTicks, int x, int y) {
        RenderSystem.color4f(1.0F, 1.0F, 1.0F, 1.0F);
        // Stored before renderBackground so that renderSlot calls made inside it use this frame's
        // stack.
        currentMatrixStack = matrixStack;
        wrapperGui.renderBackground();
    }

    public int getNumberSlots() {
        return numberSlots;
    }

    public int getNumberRows() {
        return numberRows;
    }

    public int getImageWidth() {
        return field_146999_f;
    }

    public int getImageHeight() {
        return field_147000_g;
    }

    public MatrixStack getCurrentMatrixStack() {
        return currentMatrixStack;
    }
}
