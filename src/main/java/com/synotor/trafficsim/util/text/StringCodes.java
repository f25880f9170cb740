/*
 * Expands {ID:arg:arg} codes embedded in text into values taken from a ContextProvider. decode and
 * objectsFromCode find each brace pair, and decodeCode splits its content on ':' (a '/' before the
 * colon keeps it literal). It looks up the StringCode whose id matches the first part and passes
 * the rest as arguments. Each StringCode function reads the simulation, world, canvas element or
 * vehicle from the provider; any exception it throws becomes null in StringCode.decode, and
 * decodeCodeString then shows the code text instead. evaluateMathExpression lets index arguments
 * contain arithmetic once letters such as L are replaced by numbers.
 */
package com.synotor.trafficsim.util.text;

import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.world.WrapperWorld;
import com.synotor.trafficsim.simulation.pathing.nodes.Node;
import com.synotor.trafficsim.simulation.pathing.routes.RouteProvider;
import com.synotor.trafficsim.simulation.pathing.routes.tasks.TaskRoute;
import com.synotor.trafficsim.simulation.program.ContextProvider;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

/**
 * Util for implementing replaceable codes in strings.
 */
public final class StringCodes {
    public static final String ARG_SEPARATOR = ":";

    private StringCodes() {
    }

    public enum StringCode {

        MINECRAFT_SPECIFIC_TIME("TIME", "<MC/RL>:<PATTERN>", (cp, args) -> {
            Date date;
            if (args[0].equalsIgnoreCase("RL")) {
                date = new Date();
            } else {
                // Tick 0 maps to 06:00: ticks 6500 gives hours 6+6 = 12 and minutes 500/1000*60 =
                // 30, i.e. 12:30, while ticks 18000 wraps to 00:00.
                int ticks = (int) (cp.getSimulation().getWorld().getTimeOfDay() % 24000L);
                int hours = (int) ((Math.floor(ticks / 1000d) + 6d) % 24d);
                int minutes = (int) Math.floor(((double) (ticks % 1000) / 1000d) * 60d);

                // The date fields are fixed, so only time-of-day patterns give meaningful output
                // here.
                date = new Date(0, 0, 0, hours, minutes);
            }
            // args[1] is a SimpleDateFormat pattern whose colons must be written as "/:" so
            // decodeCode does not split on them, as in {TIME:MC:HH/:mm}. A missing pattern ends in
            // null through StringCode.decode.
            SimpleDateFormat df = new SimpleDateFormat(args[1]);
            return df.format(date);
        }),

        COUNT_PLAYERS("SUMPL", "<C/N>:<FROM-TO>", (cp, args) -> {
            if (args[0].equalsIgnoreCase("C")) {
                return "" + WrapperWorld.getAllOnlinePlayers().size();
            }

            if (args[0].equalsIgnoreCase("N")) {
                int from = 0;
                int to = 10000;

                // "N:2-5" lists the players at indices 2, 3 and 4; without a range the first 10000
                // are listed.
                if (args.length > 1) {
                    from = Integer.parseInt(args[1].split("-")[0]);
                    to = Integer.parseInt(args[1].split("-")[1]);
                }

                List<WrapperPlayer> allOnlinePlayers = WrapperWorld.getAllOnlinePlayers();
                String s = "";
                for (int i = Math.max(0, from); i < allOnlinePlayers.size() && i < to; i++) {
                    s += allOnlinePlayers.get(i).getName();

                    // A comma is added only when another name follows within both limits, so the
                    // list never ends with a separator.
                    if (i + 1 < allOnlinePlayers.size() && i + 1 < to) {
                        s += ", ";
                    }
                }

                return s;
            }

            // Any first argument other than C or N gives null, so decodeCodeString shows the code
            // text instead.
            return null;
        }),

        /**
         * w2 and h2 give half the raw width or height as a float; an unknown key returns null.
         */
        RAW_CANVAS_ELEMENT_STATE("RCES", "<x/y/w/w2/h/h2/r>", (cp, args) -> {
            if (args[0].equalsIgnoreCase("x")) {
                return "" + cp.getCanvasElement().getRawX();
            }
            if (args[0].equalsIgnoreCase("y")) {
                return "" + cp.getCanvasElement().getRawY();
            }
            if (args[0].equalsIgnoreCase("w")) {
                return "" + cp.getCanvasElement().getRawWidth();
            }
            if (args[0].equalsIgnoreCase("h")) {
                return "" + cp.getCanvasElement().getRawHeight();
            }
            if (args[0].equalsIgnoreCase("w2")) {
                return "" + cp.getCanvasElement().getRawWidth() / 2f;
            }
            if (args[0].equalsIgnoreCase("h2")) {
                return "" + cp.getCanvasElement().getRawHeight() / 2f;
            }
            if (args[0].equalsIgnoreCase("r")) {
                return "" + cp.getCanvasElement().getRotationDegrees();
            }
            return null;
        }),

        LAST_EXECUTABLE_RESULT("LERE", "<L(-n)/INDEX>", (cp, args) -> {
            // L becomes the last index of the data list before evaluation, so with 5 entries "L-1"
            // reads index 3. A non-numeric argument makes evaluateMathExpression return null, and
            // the exception that follows becomes null in decode.
            int index = (int) evaluateMathExpression(args[0].replace("L", "" + (cp.getLastBlockStackElement().getData().size() - 1))).doubleValue();

            return cp.getLastBlockStackElement().getData().get(index);
        }),

        CURRENT_VEHICLE_ROUTE("CVRO", "<N/C(+-n)/L(-n)/INDEX>", (cp, args) -> {
            // Each branch that finds nothing returns an empty string rather than null, so the code
            // disappears from the text instead of being shown.
            if (cp.getVehicle().getRoute() == null) {
                return "";
            }

            if (args[0].equalsIgnoreCase("N")) {
                RouteProvider curProvider = cp.getVehicle().getJourney().getCurrentRouteProvider();

                if (!(curProvider instanceof TaskRoute)) {
                    return "";
                }

                return ((TaskRoute) curProvider).getName();
            }

            List<Optional<Node>> stops = cp.getVehicle().getVehicleStopNodes();

            String replacedString = args[0];
            // Only one of L or C is substituted. L becomes the last stop index, and C the index of
            // the first stop equal to the route's end node, or -1 when none matches; with the
            // current stop at 2, "C+1" evaluates to 3.
            if (replacedString.contains("L")) {
                replacedString = replacedString.replace("L", "" + (stops.size() - 1));
            } else if (replacedString.contains("C")) {
                int curIndex = -1;
                for (int i = 0; i < stops.size(); i++) {
                    if (stops.get(i).isPresent() && cp.getVehicle().getRoute().getEndNode().equals(stops.get(i).get())) {
                        curIndex = i;
                        break;
                    }
                }

                replacedString = replacedString.replace("C", "" + curIndex);
            }

            int index = (int) evaluateMathExpression(replacedString).doubleValue();

            // Out-of-range indices, including -1 from an unmatched C, give an empty string.
            if (index < 0 || index >= stops.size()) {
                return "";
            }

            return stops.get(index).isPresent() ? stops.get(index).get().getName() : "";
        });

        /**
         * The id is the first part inside the braces; the signature only describes the arguments,
         * for fullSignature.
         */
        private final String id;
        private final String signature;
        private final BiFunction<ContextProvider, String[], Object> function;

        StringCode(String id, String signature, BiFunction<ContextProvider, String[], Object> function) {
            this.id = id;
            this.signature = signature;
            this.function = function;
        }

        public String fullSignature() {
            // For example, "SUMPL:<C/N>:<FROM-TO>".
            return signature.isEmpty() ? id : id + ":" + signature;
        }

        /**
         * Matching is exact and case-sensitive; an unknown id gives null.
         */
        public static StringCode of(String codeId) {
            for (StringCode code : values()) {
                if (code.id.equals(codeId)) {
                    return code;
                }
            }
            return null;
        }

        @Nullable
        public Object decode(ContextProvider contextProvider, String[] args) {
            // Catching every exception here turns missing arguments, bad numbers and absent
            // context objects into a null result.
            try {
                return function.apply(contextProvider, args);
            } catch (Exception e) {
                return null;
            }
        }
    }

    public static List<Object> objectsFromCode(String rawString, ContextProvider contextProvider) {
        List<Object> result = new ArrayList<>();
        // The non-greedy pattern ends each match at the first '}'. Results follow the order of
        // appearance and may be null, or the raw code text when the id is unknown.
        Matcher matcher = Pattern.compile("(\\{.*?})").matcher(rawString);

        while (matcher.find()) {
            String rawCode = matcher.group(1);
            String code = rawCode.substring(1, rawCode.length() - 1);
            result.add(decodeCode(contextProvider, code));
        }

        return result;
    }

    public static String decode(String rawString, ContextProvider contextProvider) {
        String result = rawString;
        Matcher matcher = Pattern.compile("(\\{.*?})").matcher(rawString);

        while (matcher.find()) {
            String rawCode = matcher.group(1);
            String code = rawCode.substring(1, rawCode.length() - 1);
            // Each match replaces the first remaining literal occurrence in result, so repeated
            // identical codes are replaced one at a time in order. quoteReplacement keeps any '$'
            // or '\' in the value literal. The braces are dropped even for unknown codes, so
            // "{FOO}" becomes "FOO".
            result = Pattern.compile("{" + code + "}", Pattern.LITERAL).matcher(result).replaceFirst(Matcher.quoteReplacement(decodeCodeString(contextProvider, code)));
        }

        return result;
    }

    public static String decodeCodeString(ContextProvider contextProvider, String code) {
        Object result = decodeCode(contextProvider, code);
        // A null result falls back to the code text without its braces.
        return result != null ? result.toString() : code;
    }

    public static Object decodeCode(ContextProvider contextProvider, String code) {
        // The lookbehind splits only at a ':' that follows a character other than '/', and "/:" is
        // then turned back into ':' in every part, so "TIME:MC:HH/:mm" gives TIME, MC and HH:mm.
        String[] split = code.split("(?<=[^/])" + ARG_SEPARATOR);
        for (int i = 0; i < split.length; i++) {
            split[i] = split[i].replace("/" + ARG_SEPARATOR, ARG_SEPARATOR);
        }

        StringCode stringCode = StringCode.of(split[0]);

        if (stringCode != null) {
            String[] args = new String[split.length - 1];
            for (int i = 1; i < split.length; i++) {
                args[i - 1] = split[i];
            }

            Object result = stringCode.decode(contextProvider, args);

            return result;
        }

        // An unknown id returns the code itself, not null.
        return code;
    }

    public static Double evaluateMathExpression(String expression) {
        // Returns null for empty or unparsable input, so a caller that calls doubleValue() on the
        // result throws; inside a StringCode function that exception is caught by
        // StringCode.decode.
        if (expression.isEmpty()) {
            return null;
        }

        try {
            return ExpressionReader.readDoubleExpression(expression);
        } catch (Exception ignored) {
        }

        return null;
    }
}
