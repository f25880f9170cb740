/*
 * Configures and runs a program block that builds position-and-rotation animations and hands them
 * to animation providers. The UI builder, the text lambda, readData and writeData all share five
 * parallel lists, one entry per animation step: start state text, end state text, rotation point,
 * tick count and motion id. In execute, each provider gets its own context, and the tag regex
 * picks a canvas element when the provider is a TSCanvas. Every step's strings are then decoded
 * and evaluated into Transforms, and the steps are stacked into one Animation that either joins or
 * replaces the provider's existing ones. The subclass side decides which providers an instance
 * name resolves to.
 */
package com.synotor.trafficsim.simulation.program.executables.animation;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.util.Vector3d;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.client.animation.AnimInstruction;
import com.synotor.trafficsim.client.animation.AnimMotion;
import com.synotor.trafficsim.client.animation.AnimMoveInstruction;
import com.synotor.trafficsim.client.animation.AnimStack;
import com.synotor.trafficsim.client.animation.Animation;
import com.synotor.trafficsim.client.animation.AnimationProvider;
import com.synotor.trafficsim.client.screen.CreateLocationScreen;
import com.synotor.trafficsim.simulation.canvas.TSCanvas;
import com.synotor.trafficsim.simulation.canvas.TSCanvasElement;
import com.synotor.trafficsim.simulation.data.IDProvider;
import com.synotor.trafficsim.simulation.data.IDType;
import com.synotor.trafficsim.simulation.program.BlockStackElement;
import com.synotor.trafficsim.simulation.program.ContextProvider;
import com.synotor.trafficsim.simulation.program.ProgramInterpreter;
import com.synotor.trafficsim.simulation.program.executables.ExeMessage;
import com.synotor.trafficsim.simulation.program.executables.ExeResult;
import com.synotor.trafficsim.simulation.program.executables.ExeUIProvider;
import com.synotor.trafficsim.simulation.program.executables.base.PETask;
import com.synotor.trafficsim.util.exceptions.AnimationOverflowError;
import com.synotor.trafficsim.util.math.Transform;
import com.synotor.trafficsim.util.math.Vector3s;
import com.synotor.trafficsim.util.text.StringCodes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Provider lookup and the instance placeholder come from the subclass side, for example
 * PEAnimateVehiclePositions together with PEAnimateVehicle.
 */
public abstract class PEAnimatePositions extends PETask implements PEAnimTask {

    /**
     * Holds the raw, undecoded text of one state; codes and math in it are resolved only in
     * fromStateData, against each provider's own context.
     */
    private class StateData {

        String xyzData, xyzRotationData;

        StateData(String xyzData, String xyzRotationData) {
            this.xyzData = xyzData;
            this.xyzRotationData = xyzRotationData;
        }

    }

    /**
     * startStates, endStates, rotationPoints, animationTicks and animMotion are kept index-aligned
     * by the UI add and remove handlers. Each starts with one default step: empty states, a
     * rotation point at the origin, "20" ticks and linear motion.
     */
    private List<StateData> startStates = new ArrayList<>(Arrays.asList(new StateData("", "")));
    private List<StateData> endStates = new ArrayList<>(Arrays.asList(new StateData("", "")));
    private List<Vector3s> rotationPoints = new ArrayList<>(Arrays.asList(new Vector3s("0", "0", "0")));
    /**
     * Ticks are stored as text so they can hold codes or expressions; they are evaluated per
     * provider in execute.
     */
    private List<String> animationTicks = new ArrayList<>(Arrays.asList("20"));
    /**
     * Stores motion ids rather than AnimMotion values; writeData saves these ids.
     */
    private List<Integer> animMotion = new ArrayList<>(Arrays.asList(AnimMotion.LINEAR.getId()));
    private String instance = "";
    private String tag = "";
    /**
     * Passed to setMaxRepeatTimes. The UI accepts at most 9 digits, so Integer.parseInt cannot
     * overflow: the largest input, 999999999, is below 2147483647. An empty field means 0.
     */
    private int repetitions = 0;
    private boolean clearPreviousAnimations = true;

    public PEAnimatePositions(int id) {
        super(id);
        // The three lambdas are the element builder, the entry count for the list button
        // (startStates.size()) and the display text for each element. Elements 6 to 12 act on the
        // entry selected in the list button at element 5.
        setupStackedButtonListButtonTextFieldMessageUI((elementIndex, elementProvider) -> {
            // Setup UI elements for the block config screen
            if (elementIndex == 0) {
                elementProvider.add(new ExeUIProvider.Message("", true));
            } else if (elementIndex == 1) {
                // Instance name:
                elementProvider.add(new ExeUIProvider.TextField()
                        .setMaxTextLength(40)
                        .setResponder(text -> instance = text)
                        .setPlaceHolder(getInstanceName())
                        .setFilter(ExeUIProvider.TextField.LENIENT_STRING_FILTER)
                );
            } else if (elementIndex == 2) {
                // Tag name:
                elementProvider.add(new ExeUIProvider.TextField()
                        .setMaxTextLength(40)
                        .setResponder(text -> tag = text)
                        .setPlaceHolder("tag")
                        .setFilter(ExeUIProvider.TextField.LENIENT_STRING_FILTER)
                );
            } else if (elementIndex == 3) {
                // Repetitions:
                elementProvider.add(new ExeUIProvider.TextField()
                        .setMaxTextLength(9)
                        .setResponder(text -> repetitions = text.isEmpty() ? 0 : Integer.parseInt(text))
                        .setTitle("repetitions")
                        .setFilter(text -> text.matches("\\d*"))
                );
            } else if (elementIndex == 4) {
                // Clear previous animations:
                elementProvider.add(new ExeUIProvider.Button()
                        .setPressable(() -> {
                            // Toggles whether execute clears each provider's animations before
                            // adding the new one; element 4's text shows the current value.
                            clearPreviousAnimations = !clearPreviousAnimations;
                        })
                );
                elementProvider.setYBuffer(5);
            } else if (elementIndex == 5) {
                // Animation data:
                elementProvider.add(new ExeUIProvider.ListButton()
                        .setPressable(listIndex -> {
                            // An index equal to the list size is the trailing "Add animation" row.
                            // Pressing it appends one default value to all five lists together so
                            // they stay aligned. Pressing an existing row changes nothing here.
                            if (listIndex == startStates.size()) {
                                startStates.add(new StateData("", ""));
                                endStates.add(new StateData("", ""));
                                rotationPoints.add(new Vector3s("0", "0", "0"));
                                animationTicks.add("20");
                                animMotion.add(AnimMotion.LINEAR.getId());
                            }
                        })
                        .setOnRemove(listIndex -> {
                            // The add row has no data to remove; otherwise the same index is
                            // removed from all five lists. intValue() makes List.remove(int)
                            // remove by position instead of remove(Object) searching for an equal
                            // Integer.
                            if (listIndex >= startStates.size()) {
                                return;
                            }
                            startStates.remove(listIndex.intValue());
                            endStates.remove(listIndex.intValue());
                            rotationPoints.remove(listIndex.intValue());
                            animationTicks.remove(listIndex.intValue());
                            animMotion.remove(listIndex.intValue());
                        })
                );
                elementProvider.setYBuffer(5);
            } else if (elementIndex == 6) {
                elementProvider.add(new ExeUIProvider.TextField()
                        .setResponder(text -> {
                            // The selected entry is looked up each time the text changes. The
                            // bound check skips the write while the add row is selected, since
                            // that row has no state yet.
                            int listIndex = getUIProvider().getListButtonIndex(5);
                            if (listIndex >= startStates.size()) {
                                return;
                            }
                            // Stored verbatim; parsing is deferred to fromStateData at execute
                            // time.
                            startStates.get(listIndex).xyzData = text;
                        })
                        .setPlaceHolder("start x, y, z")
                        .setFilter(ExeUIProvider.TextField.LENIENT_STRING_FILTER)
                );
            } else if (elementIndex == 7) {
                elementProvider.add(new ExeUIProvider.TextField()
                        .setResponder(text -> {
                            int listIndex = getUIProvider().getListButtonIndex(5);
                            if (listIndex >= startStates.size()) {
                                return;
                            }
                            startStates.get(listIndex).xyzRotationData = text;
                        })
                        .setPlaceHolder("start x, y, z rotation")
                        .setFilter(ExeUIProvider.TextField.LENIENT_STRING_FILTER)
                );
                elementProvider.setYBuffer(5);
            } else if (elementIndex == 8) {
                elementProvider.add(new ExeUIProvider.TextField()
                        .setResponder(text -> {
                            int listIndex = getUIProvider().getListButtonIndex(5);
                            if (listIndex >= endStates.size()) {
                                return;
                            }
                            endStates.get(listIndex).xyzData = text;
                        })
                        .setPlaceHolder("end x, y, z")
                        .setFilter(ExeUIProvider.TextField.LENIENT_STRING_FILTER)
                );
            } else if (elementIndex == 9) {
                elementProvider.add(new ExeUIProvider.TextField()
                        .setResponder(text -> {
                            int listIndex = getUIProvider().getListButtonIndex(5);
                            if (listIndex >= endStates.size()) {
                                return;
                            }
                            endStates.get(listIndex).xyzRotationData = text;
                        })
                        .setPlaceHolder("end x, y, z rotation")
                        .setFilter(ExeUIProvider.TextField.LENIENT_STRING_FILTER)
                );
                elementProvider.setYBuffer(5);
            } else if (elementIndex == 10) {
                elementProvider.add(new ExeUIProvider.Button()
                        .setPressable(() -> {
                            // listIndex is captured when the button is pressed, so the chosen
                            // point goes to that entry even if the selection changes while the
                            // location screen is open.
                            int listIndex = getUIProvider().getListButtonIndex(5);
                            // Open screen to create rotation point:
                            ClientHelper.setScreen(new CreateLocationScreen<>(ClientHelper.getScreen(),
                                    listIndex < rotationPoints.size() ? rotationPoints.get(listIndex) : new Vector3s("0", "0", "0"),
                                    pos -> {
                                        // Guards against an index that is no longer in the list by
                                        // the time the position arrives.
                                        if (listIndex >= rotationPoints.size()) {
                                            return;
                                        }
                                        rotationPoints.set(listIndex, pos);
                                    }
                            ));
                        })
                );
                elementProvider.setYBuffer(5);
            } else if (elementIndex == 11) {
                elementProvider.add(new ExeUIProvider.TextField()
                        .setResponder(text -> {
                            int listIndex = getUIProvider().getListButtonIndex(5);
                            if (listIndex >= animationTicks.size()) {
                                return;
                            }
                            // Ticks text is replaced whole and is not checked here, so it may hold
                            // codes or expressions.
                            animationTicks.set(listIndex, text);
                        })
                        .setTitle("ticks")
                        .setFilter(ExeUIProvider.TextField.LENIENT_STRING_FILTER)
                );
            } else if (elementIndex == 12) {
                elementProvider.add(new ExeUIProvider.Button()
                        .setPressable(() -> {
                            int listIndex = getUIProvider().getListButtonIndex(5);
                            // The add row has no motion to pick, so no picker opens for it.
                            if (listIndex >= animMotion.size()) {
                                return;
                            }
                            // The first callback stores the picked motion's id; the last argument
                            // tests each motion against the entry's current one.
                            ClientData.SCREEN_MANAGER.openAnimMotionPickerScreen(ClientHelper.getScreen(),
                                    am -> animMotion.set(listIndex, am.getId()),
                                    null,
                                    am -> am == getAnimMotionFromIndex(listIndex)
                            );
                        })
                );
            }
        }, elementIndex -> startStates.size(), (elementIndex, listIndexIn) -> {
            // Elements 6 to 12 read the entry selected at element 5, while element 5 itself uses
            // listIndexIn, the row being labelled.
            int listIndex = getUIProvider().getListButtonIndex(5);
            if (elementIndex == 0) {
                return "Animate object with tag:";
            } else if (elementIndex == 1) {
                return instance;
            } else if (elementIndex == 2) {
                return tag;
            } else if (elementIndex == 3) {
                return "" + repetitions;
            } else if (elementIndex == 4) {
                return "Reset previous animations: " + applyValueColor("" + clearPreviousAnimations);
            } else if (elementIndex == 5) {
                // Rows are labelled from 1, so listIndexIn 0 shows "Animation: 1". A listIndexIn
                // equal to the size is the extra "Add animation" row.
                return listIndexIn < startStates.size() ? "Animation: " + applyValueColor((listIndexIn + 1) + "") : "Add animation";
            }
            // Start states
            else if (elementIndex == 6) {
                // When the add row is selected, these fields fall through to the final empty
                // string.
                if (listIndex < startStates.size()) {
                    return startStates.get(listIndex).xyzData;
                }
            } else if (elementIndex == 7) {
                if (listIndex < startStates.size()) {
                    return startStates.get(listIndex).xyzRotationData;
                }
            }
            // End states
            else if (elementIndex == 8) {
                if (listIndex < endStates.size()) {
                    return endStates.get(listIndex).xyzData;
                }
            } else if (elementIndex == 9) {
                if (listIndex < endStates.size()) {
                    return endStates.get(listIndex).xyzRotationData;
                }
            }
            // Rotation point
            else if (elementIndex == 10) {
                return "Rotation Point";
            }
            // Animation ticks
            else if (elementIndex == 11) {
                if (listIndex < animationTicks.size()) {
                    return animationTicks.get(listIndex);
                }
            } else if (elementIndex == 12) {
                // getAnimMotionFromIndex falls back to LINEAR for the add row, so the label still
                // gets a title.
                return "Motion: " + applyValueColor(getAnimMotionFromIndex(listIndex).getTitle());
            }

            // Fallback for out-of-range selections and for element indices without their own text.
            return "";
        });
    }

    @Override
    public ExeResult execute(BlockStackElement blockStackElement, ProgramInterpreter interpreter) {
        // The subclass resolves targets from the instance text; if there is nothing to animate,
        // the result is neutral and no provider is changed.
        List<AnimationProvider> animationProviders = findAnimationProviders(interpreter.getContext(), instance);
        if (animationProviders.isEmpty()) {
            return ExeResult.of(ExeMessage.neutral("No animation providers found."), ranOutputPort, blockStackElement.getData());
        }

        // The stored tag is decoded against the interpreter context and treated as a regex; this
        // local shadows the field.
        String tag = StringCodes.decode(this.tag, interpreter.getContext());
        try {
            // Compiled only to validate it, so an invalid pattern is reported before any
            // provider's animations are touched.
            Pattern.compile(tag);
        } catch (PatternSyntaxException e) {
            return ExeResult.of(ExeMessage.exception("The tag regex '" + tag + "' is invalid: " + e.getDescription()), ranOutputPort, blockStackElement.getData());
        }

        // Each provider gets its own child context, so state strings and ticks are decoded with
        // that provider set as the animation provider.
        for (AnimationProvider animProvider : animationProviders) {

            // Build a new context:
            ContextProvider animObjectContext = new ContextProvider(interpreter.getContext())
                    .setAnimationProvider(animProvider);
            // Check for the canvas element:
            if (animProvider instanceof TSCanvas) {
                // Only the first element whose whole tag matches is set, because matches() needs a
                // full match: "car" does not match "car2", but "car.*" does. If nothing matches,
                // or the provider is not a TSCanvas, no element is set.
                for (TSCanvasElement element : ((TSCanvas) animProvider).getElements()) {
                    if (!element.getTag().matches(tag)) {
                        continue;
                    }
                    animObjectContext.setCanvasElement(element);
                    break;
                }
            }

            List<AnimInstruction> animInstructions = new ArrayList<>();
            // Builds one move instruction per step, in list order. The loop runs over startStates,
            // and rotation points, ticks and motions beyond their list length fall back to
            // defaults.
            for (int i = 0; i < startStates.size(); i++) {
                // Compile states:
                Transform start = fromStateData(startStates.get(i), animObjectContext);
                Transform end = fromStateData(endStates.get(i), animObjectContext);
                // The pivot defaults to the origin and is kept unless the stored point converts to
                // a Vector3d.
                Vector3d rotationPoint = new Vector3d(0, 0, 0);
                // Update rotation point:
                if (i < rotationPoints.size()) {
                    // Check if the rotation point is vector3d:
                    Vector3s v3s = rotationPoints.get(i);
                    if (v3s.isVector3d()) {
                        rotationPoint = v3s.toVector3d();
                    }
                }

                // Ticks are decoded, then evaluated as math; with no entry or no value back, the
                // step lasts 40 ticks.
                Double durationDecoded = animationTicks.size() > i ? StringCodes.evaluateMathExpression(StringCodes.decode(animationTicks.get(i), animObjectContext)) : null;

                // The cast truncates toward zero: "20" gives 20, and an evaluated 7.9 gives 7.
                int duration = durationDecoded != null ? (int) (double) durationDecoded : 40;

                // Update the instruction
                AnimMoveInstruction instruction = new AnimMoveInstruction(start, end, duration, getAnimMotionFromIndex(i));
                instruction.setRotationPoint(rotationPoint);
                // Every instruction gets the decoded tag regex, not the matched element's own tag.
                instruction.setTag(tag);
                animInstructions.add(instruction);
            }
            // Setup the animation:
            Animation animation = new Animation("T_" + IDProvider.nextId(IDType.TEMP_ANIMATION), new AnimStack(animInstructions)).setMaxRepeatTimes(repetitions);
            // Start the animation:
            if (clearPreviousAnimations || animProvider.getAnimationPlayer().getAnimations().size() > 25) {
                new AnimationOverflowError("Found more than 25 animations whilst adding an animation using a program. Clearing all animations from the provider...")
                        .printStackTrace();
                animProvider.getAnimationPlayer().clearAnimations();
            }
            // Added after any clearing so the new animation is not removed by it; updateAnimations
            // then runs on the provider.
            animProvider.getAnimationPlayer().putAnimation(animation);
            // Update animations:
            animProvider.updateAnimations();
        }

        // Reached once every provider is processed; each result of execute leaves through
        // ranOutputPort.
        return ExeResult.of(ExeMessage.finalResult("The animations were passed on to the animation provider."), ranOutputPort, blockStackElement.getData());
    }

    /**
     * Out-of-range indices, such as the add row in the UI, map to LINEAR; in-range ids are
     * resolved by AnimMotion.byId.
     */
    private AnimMotion getAnimMotionFromIndex(int listIndex) {
        if (listIndex < animMotion.size()) {
            return AnimMotion.byId(animMotion.get(listIndex));
        }
        return AnimMotion.LINEAR;
    }

    /**
     * Decodes both strings, removes all whitespace, splits each into parts and evaluates the first
     * three. Components that are absent or evaluate to null keep the value a new Transform starts
     * with. Example: "1 + 1, 5" sets xOffset to 2 and yOffset to 5 and leaves zOffset untouched.
     */
    private Transform fromStateData(StateData stateData, ContextProvider context) {
        Transform state = new Transform();

        String decodedXYZ = StringCodes.decode(stateData.xyzData, context).replaceAll("\\s", "");
        String decodedXYZRotation = StringCodes.decode(stateData.xyzRotationData, context).replaceAll("\\s", "");

        Double newX = null, newY = null, newZ = null;
        Double newXRot = null, newYRot = null, newZRot = null;

        // String.split returns an empty array when the input is only commas, so index 0 is checked too.
        String[] xyzString = splitAndClean(decodedXYZ);
        String[] xyzRotString = splitAndClean(decodedXYZRotation);

        if (xyzString.length > 0) {
            newX = StringCodes.evaluateMathExpression(xyzString[0]);
        }
        if (xyzString.length > 1) {
            newY = StringCodes.evaluateMathExpression(xyzString[1]);
        }
        if (xyzString.length > 2) {
            newZ = StringCodes.evaluateMathExpression(xyzString[2]);
        }

        if (xyzRotString.length > 0) {
            newXRot = StringCodes.evaluateMathExpression(xyzRotString[0]);
        }
        if (xyzRotString.length > 1) {
            newYRot = StringCodes.evaluateMathExpression(xyzRotString[1]);
        }
        if (xyzRotString.length > 2) {
            newZRot = StringCodes.evaluateMathExpression(xyzRotString[2]);
        }

        if (newX != null) {
            state.xOffset = newX.floatValue();
        }
        if (newY != null) {
            state.yOffset = newY.floatValue();
        }
        if (newZ != null) {
            state.zOffset = newZ.floatValue();
        }

        if (newXRot != null) {
            state.xRotation = newXRot.floatValue();
        }
        if (newYRot != null) {
            state.yRotation = newYRot.floatValue();
        }
        if (newZRot != null) {
            state.zRotation = newZRot.floatValue();
        }

        return state;
    }

    private String[] splitAndClean(String s) {
        // Splits on commas not preceded by a slash, then turns "/," back into a plain comma, so an
        // escaped comma stays inside one part: "1,a/,b" gives "1" and "a,b". String.split drops
        // trailing empty parts, so "1,2," gives two parts.
        String[] split = s.split("(?<!/),");
        for (int i = 0; i < split.length; i++) {
            split[i] = split[i].replace("/,", ",");
        }
        return split;
    }

    @Override
    public void readData(Map<String, String> data) throws Exception {
        // Each key is optional, and a missing key keeps the current list. The lists are read
        // independently, so they may end up with different lengths.
        if (data.containsKey("rotation_points")) {
            rotationPoints = readList("rotation_points", data, s -> vector3sFromString(s));
        }
        if (data.containsKey("start_states")) {
            startStates = readList("start_states", data, s -> {
                // A state is stored as position and rotation joined by ";~": "1,2,3;~0,90,0" gives
                // "1,2,3" and "0,90,0". "1,2,3;~" yields a single part, since trailing empty parts
                // are dropped, so the rotation becomes empty.
                String[] split = s.split(";~");
                return new StateData(split.length > 0 ? split[0] : "", split.length > 1 ? split[1] : "");
            });
        }
        if (data.containsKey("end_states")) {
            endStates = readList("end_states", data, s -> {
                String[] split = s.split(";~");
                return new StateData(split.length > 0 ? split[0] : "", split.length > 1 ? split[1] : "");
            });
        }
        if (data.containsKey("duration_ticks")) {
            animationTicks = readList("duration_ticks", data, s -> s);
        }
        if (data.containsKey("anim_motion")) {
            // A non-numeric id throws NumberFormatException, which readData passes on to its
            // caller, as it also does for repetitions.
            animMotion = readList("anim_motion", data, s -> Integer.parseInt(s));
        }
        if (data.containsKey("instance")) {
            instance = data.get("instance");
        }
        if (data.containsKey("tag")) {
            tag = data.get("tag");
        }
        if (data.containsKey("repetitions")) {
            repetitions = Integer.parseInt(data.get("repetitions"));
        }
        if (data.containsKey("clear_animations")) {
            // Boolean.parseBoolean yields false for any text other than "true", ignoring case.
            clearPreviousAnimations = Boolean.parseBoolean(data.get("clear_animations"));
        }
    }

    @Override
    public void writeData(Map<String, String> data) {
        // Writes every key on each call, using the same encodings that readData parses.
        writeList("rotation_points", rotationPoints, data, v3s -> vector3sToString(v3s));
        writeList("start_states", startStates, data, sd -> sd.xyzData + ";~" + sd.xyzRotationData);
        writeList("end_states", endStates, data, sd -> sd.xyzData + ";~" + sd.xyzRotationData);
        writeList("duration_ticks", animationTicks, data, d -> d);
        writeList("anim_motion", animMotion, data, m -> "" + m);
        data.put("instance", instance);
        data.put("tag", tag);
        data.put("repetitions", "" + repetitions);
        data.put("clear_animations", "" + clearPreviousAnimations);
    }

    @Override
    public int getHeight() {
        return 205;
    }

    @Override
    protected boolean hasDefaultOutputPort() {
        // All returns from execute use ranOutputPort, the default port; no separate success port
        // is offered.
        return true;
    }

    @Override
    protected boolean hasSuccessOutputPort() {
        return false;
    }
}
