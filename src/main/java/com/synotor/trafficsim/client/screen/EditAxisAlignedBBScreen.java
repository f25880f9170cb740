/*
 * An editor screen for an axis-aligned box with two layouts, either two corners or a centre plus
 * width, height and depth; toggling the layout rebuilds the fields through reinitialize. Every
 * edit to a field rebuilds curBB from the fields of the active layout. If there is no checker, or
 * the optional checker accepts curBB, a copy becomes bb, the value that onClose passes to
 * onComplete after returning to the parent screen. A rejected box leaves bb at the last accepted
 * value, and render shows the checker's failure text at the top.
 */
package com.synotor.trafficsim.client.screen;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.render.FontSystem;
import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.client.render.TextProperties;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.client.screen.widget.WrapperButton;
import com.synotor.cmf.client.screen.widget.WrapperTextField;
import com.synotor.cmf.util.AxisAlignedBB;
import com.synotor.cmf.util.TextColor;
import com.synotor.cmf.util.Vector3d;
import com.synotor.trafficsim.simulation.collision.CollisionHandler;
import com.synotor.trafficsim.util.Lang;
import com.synotor.trafficsim.util.math.MathUtil;

import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.annotation.Nullable;

public class EditAxisAlignedBBScreen extends StackedWidgetScreen {

    private final WrapperScreen parent;
    /**
     * bb holds the last accepted box and seeds the fields on each initialize; curBB holds the
     * latest typed candidate, whether or not it was accepted.
     */
    private AxisAlignedBB bb, curBB;
    /**
     * The two corners in the order they were typed; the box itself is built from createMinMax's
     * first and second points, so the order of these corners can differ from the box's min and
     * max.
     */
    private Vector3d[] corners;
    private final Consumer<AxisAlignedBB> onComplete;
    private BBLegalChecker legalChecker;

    /**
     * Wraps the predicate and remembers its latest result for render; lastCheck starts true, so no
     * message shows before the first edit, and a null message falls back to the generic
     * illegal-shape text.
     */
    private class BBLegalChecker{
        final String failMessage;
        final Predicate<AxisAlignedBB> test;
        boolean lastCheck=true;

        BBLegalChecker(@Nullable String message, Predicate<AxisAlignedBB> test){
            this.failMessage= message!=null?message:Lang.gui("editbb.illegalshape");
            this.test=test;
        }

        boolean check(AxisAlignedBB bb){
            lastCheck=test.test(bb);
            return lastCheck;
        }
    }

    private boolean minMaxPresentation=false;
    private WrapperTextField c1XTF;
    private WrapperTextField c1YTF;
    private WrapperTextField c1ZTF;
    private WrapperTextField c2XTF;
    private WrapperTextField c2YTF;
    private WrapperTextField c2ZTF;
    private WrapperTextField cXTF;
    private WrapperTextField cYTF;
    private WrapperTextField cZTF;
    private WrapperTextField wTF;
    private WrapperTextField hTF;
    private WrapperTextField dTF;

    public EditAxisAlignedBBScreen(WrapperScreen parent, AxisAlignedBB bb, Consumer<AxisAlignedBB> onComplete){
        super("Edit AxisAlignedBB");
        this.parent=parent;
        this.bb=bb;
        this.onComplete=onComplete;
    }

    @Override
    public void initialize() {
        super.initialize();
        // These are re-derived from bb on every initialize, including after a toggle, so switching
        // layouts carries over the last accepted box rather than a rejected one.
        curBB=new AxisAlignedBB(bb);
        corners = new Vector3d[]{new Vector3d(bb.getMinX(), bb.getMinY(), bb.getMinZ()), new Vector3d(bb.getMaxX(), bb.getMaxY(), bb.getMaxZ())};
        addButton(null, ()->Lang.gui("editbb.presentation", minMaxPresentation?Lang.guiGeneral("corner"):Lang.guiGeneral("center")), ()->togglePresentation());
        if(minMaxPresentation){
            // Every corner field calls updateBB(0), so editing any one of them re-reads all six.
            c1XTF = addTextField(Lang.guiGeneral("corner")+" 1 X", bb.getMinX(), 10, text->updateBB(0));
            c1YTF = addTextField(Lang.guiGeneral("corner")+" 1 Y", bb.getMinY(), 10, text->updateBB(0));
            c1ZTF = addTextField(Lang.guiGeneral("corner")+" 1 Z", bb.getMinZ(), 10, text->updateBB(0));
            c2XTF = addTextField(Lang.guiGeneral("corner")+" 2 X", bb.getMaxX(), 10, text->updateBB(0));
            c2YTF = addTextField(Lang.guiGeneral("corner")+" 2 Y", bb.getMaxY(), 10, text->updateBB(0));
            c2ZTF = addTextField(Lang.guiGeneral("corner")+" 2 Z", bb.getMaxZ(), 10, text->updateBB(0));
        }else {
            // Every centre and size field calls updateBB(1) and re-reads all six of those fields.
            cXTF = addTextField(Lang.guiGeneral("center")+" X", bb.getCenter().x, 10, text->updateBB(1));
            cYTF = addTextField(Lang.guiGeneral("center")+" Y", bb.getCenter().y, 10, text->updateBB(1));
            cZTF = addTextField(Lang.guiGeneral("center")+" Z", bb.getCenter().z, 10, text->updateBB(1));
            wTF = addTextField(Lang.guiGeneral("width"), bb.getWidthX(), 10, text->updateBB(1));
            hTF = addTextField(Lang.guiGeneral("height"), bb.getHeight(), 10, text->updateBB(1));
            dTF = addTextField(Lang.guiGeneral("depth"), bb.getWidthZ(), 10, text->updateBB(1));
        }
        addButton(curWidgetX, curWidgetY, widgetWidth, 20, Lang.saveAndExit(), new WrapperButton(), ()->onClose());
        updateWidgetStatus();
    }

    // type 0: corner fields, otherwise center and size fields
    private void updateBB(int type){
        if(type==0){
            // Each value is read through doubleFromText, with the previous corner coordinate as
            // the fallback argument and -1e17 and 1e17 as the bound arguments.
            corners[0]=new Vector3d(doubleFromText(c1XTF.getValue(), corners[0].x, -1e17, 1e17),
                    doubleFromText(c1YTF.getValue(), corners[0].y, -1e17, 1e17),
                    doubleFromText(c1ZTF.getValue(), corners[0].z, -1e17, 1e17));
            corners[1]=new Vector3d(doubleFromText(c2XTF.getValue(), corners[1].x, -1e17, 1e17),
                    doubleFromText(c2YTF.getValue(), corners[1].y, -1e17, 1e17),
                    doubleFromText(c2ZTF.getValue(), corners[1].z, -1e17, 1e17));
            Vector3d[] minMax = MathUtil.createMinMax(corners[0], corners[1]);
            curBB = new AxisAlignedBB(minMax[0].x, minMax[0].y, minMax[0].z, minMax[1].x, minMax[1].y, minMax[1].z);
        }else {
            // The fallback arguments come from bb, the last accepted box, not from curBB; the
            // sizes get 0 as their lower bound argument and the centre coordinates the full double
            // range.
            curBB = CollisionHandler.aabbFromCenter(doubleFromText(cXTF.getValue(), bb.getCenter().x, -Double.MAX_VALUE, Double.MAX_VALUE),
                    doubleFromText(cYTF.getValue(), bb.getCenter().y, -Double.MAX_VALUE, Double.MAX_VALUE),
                    doubleFromText(cZTF.getValue(), bb.getCenter().z, -Double.MAX_VALUE, Double.MAX_VALUE),
                    doubleFromText(wTF.getValue(), bb.getWidthX(), 0, Double.MAX_VALUE),
                    doubleFromText(hTF.getValue(), bb.getHeight(), 0, Double.MAX_VALUE),
                    doubleFromText(dTF.getValue(), bb.getWidthZ(), 0, Double.MAX_VALUE));
        }
        // check also records lastCheck for render, so it must run on every edit even when the box
        // is rejected.
        if(legalChecker==null || legalChecker.check(curBB)) bb = new AxisAlignedBB(curBB);
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTicks) {
        super.render(mouseX, mouseY, partialTicks);
        // The warning stays visible until an edit passes the checker.
        if(legalChecker!=null && !legalChecker.lastCheck){
            FontSystem.drawString(this, TextBuilder.of(TextColor.RED).text(legalChecker.failMessage), TextProperties.of().centered(true),
                    getWidth()/2, 5);
        }
    }

    private void togglePresentation(){
        minMaxPresentation=!minMaxPresentation;
        reinitialize();
    }

    /**
     * Returns this so it can be chained after the constructor, and it replaces any earlier
     * checker.
     */
    public EditAxisAlignedBBScreen setChecker(@Nullable String failMessage, Predicate<AxisAlignedBB> checker){
        legalChecker=new BBLegalChecker(failMessage, checker);
        return this;
    }

    @Override
    public void onClose() {
        // Any rejected edits are dropped here, because only the last accepted bb reaches
        // onComplete.
        ClientHelper.setScreen(parent);
        onComplete.accept(bb);
    }
}
