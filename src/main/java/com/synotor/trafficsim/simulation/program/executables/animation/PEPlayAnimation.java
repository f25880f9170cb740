/*
 * Program block task that plays one global animation on every animation provider matched by an
 * instance name. Its constructor builds a four-row editor: a title message, a text field that
 * writes the instance name, a picker button that sets the animation id, and a toggle for clearing
 * earlier animations. The label function reads those same three fields back for display. execute
 * looks up the animation, gets the providers through findAnimationProviders, and leaves through
 * the ran port. readData and writeData persist the same three fields under fixed keys.
 */
package com.synotor.trafficsim.simulation.program.executables.animation;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.client.animation.Animation;
import com.synotor.trafficsim.client.animation.AnimationProvider;
import com.synotor.trafficsim.simulation.data.global.FolderEssentialData;
import com.synotor.trafficsim.simulation.data.global.GlobalDataType;
import com.synotor.trafficsim.simulation.data.global.GlobalSimulationData;
import com.synotor.trafficsim.simulation.program.BlockStackElement;
import com.synotor.trafficsim.simulation.program.ProgramInterpreter;
import com.synotor.trafficsim.simulation.program.executables.ExeMessage;
import com.synotor.trafficsim.simulation.program.executables.ExeResult;
import com.synotor.trafficsim.simulation.program.executables.ExeUIProvider;
import com.synotor.trafficsim.simulation.program.executables.base.PETask;
import com.synotor.trafficsim.util.exceptions.AnimationOverflowError;

import java.util.List;
import java.util.Map;

public abstract class PEPlayAnimation extends PETask implements PEAnimTask {

    private String instance;
    private String animId;
    /**
     * Starts true, so a newly placed block replaces whatever a provider was playing unless the
     * toggle is pressed.
     */
    private boolean clearPreviousAnimations;

    public PEPlayAnimation(int id) {
        super(id);
        this.instance = "";
        this.animId = "";
        this.clearPreviousAnimations = true;

        // Rows are keyed by button index 0 to 3, and the label function below uses the same
        // indices to supply the text for each element built here.
        setupStackedButtonListButtonTextFieldMessageUI((buttonIndex, list) -> {
            if(buttonIndex == 0){
                list.add(new ExeUIProvider.Message("", true));

            } else if(buttonIndex == 1) {
                list.add(new ExeUIProvider.TextField().setResponder(newText -> instance = newText)
                        .setPlaceHolder(getInstanceName()));

            } else if(buttonIndex == 2) {
                list.add(new ExeUIProvider.Button().setPressable(() -> ClientData.SCREEN_MANAGER.openAnimationPickerScreen(ClientHelper.getScreen(),
                        anim -> animId = anim.id,
                        null,
                        anim -> anim.id.equals(animId))));

            } else if(buttonIndex == 3) {
                list.add(new ExeUIProvider.Button().setPressable(() -> clearPreviousAnimations = !clearPreviousAnimations));
            }

        }, i -> 0, (bi, li) -> {
            if(bi == 0){
                return "Play animation";

            } else if(bi == 1){
                return instance;

            } else if(bi == 2){
                // Shows "/" when no animation was picked. When a matching global entry exists, its
                // title replaces the raw id; otherwise the id itself is shown.
                String name = animId.isEmpty() ? "/" : animId;
                FolderEssentialData essentialData = (FolderEssentialData) ClientData.DATA_MANAGER.getGlobalDataEntry(animId, GlobalDataType.ANIMATION);
                if(essentialData != null){
                    name = essentialData.title;
                }
                return "Animation: " + name;
            }else if(bi == 3){
                return "Reset previous animations: " + applyValueColor("" + this.clearPreviousAnimations);
            }

            return "";
        });
    }

    @Override
    public ExeResult execute(BlockStackElement blockStackElement, ProgramInterpreter interpreter) {
        // A null result is tolerated below: providers are still cleared and refreshed, just
        // without anything being added.
        Animation animation = (Animation) GlobalSimulationData.getEntry(null, GlobalDataType.ANIMATION, animId);
        List<AnimationProvider> animationProviders = findAnimationProviders(interpreter.getContext(), instance);

        // With no providers, the block still exits through the ran port and carries the stack data
        // unchanged instead of failing.
        if(animationProviders.isEmpty()){
            return ExeResult.of(ExeMessage.neutral("Did not find any animation providers."), ranOutputPort, blockStackElement.getData());
        }

        for(AnimationProvider animProvider : animationProviders){
            // More than 25 means 26 or more. For example, a provider holding 26 animations is
            // wiped even with clearing off, and after the put it holds 1. With 25 and clearing off
            // it grows to 26, and the next run wipes it.
            boolean overflow = animProvider.getAnimationPlayer().getAnimations().size() > 25;
            if(this.clearPreviousAnimations || overflow){

                if(overflow) {
                    // The error is only created and its stack trace printed; it is never thrown,
                    // so the loop continues with the next provider.
                    new AnimationOverflowError("Found more than 25 animations whilst adding an animation using a program. Clearing all animations from the provider...").printStackTrace();
                }
                animProvider.getAnimationPlayer().clearAnimations();
            }
            if(animation != null) {
                animProvider.getAnimationPlayer().putAnimation(animation);
            }
            // Called for every provider, whether or not anything was cleared or added.
            animProvider.updateAnimations();
        }

        return ExeResult.of(ExeMessage.neutral("Applied the animation to all found providers."), ranOutputPort, blockStackElement.getData());
    }

    @Override
    public void readData(Map<String, String> map) throws Exception {
        // Each key is optional, and a missing one keeps the current value. parseBoolean turns
        // anything except a case-insensitive "true" into false.
        if(map.containsKey("instance")){
            this.instance = map.get("instance");
        }
        if(map.containsKey("anim_id")){
            this.animId = map.get("anim_id");
        }
        if(map.containsKey("clear_animations")){
            this.clearPreviousAnimations = Boolean.parseBoolean(map.get("clear_animations"));
        }
    }

    @Override
    public void writeData(Map<String, String> map) {
        // The keys match readData exactly, and the boolean is written as "true" or "false" so it
        // round-trips through parseBoolean.
        map.put("instance", instance);
        map.put("anim_id", animId);
        map.put("clear_animations", "" + this.clearPreviousAnimations);
    }

    @Override
    public int getHeight() {
        return 52;
    }

    @Override
    protected boolean hasDefaultOutputPort() {
        // Because the success port is disabled and PETask's fail port is off by default, the block
        // exposes only the ran port, which execute always returns through.
        return true;
    }

    @Override
    protected boolean hasSuccessOutputPort() {
        return false;
    }


}
