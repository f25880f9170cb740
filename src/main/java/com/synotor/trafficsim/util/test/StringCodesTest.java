/*
 * Console checks of StringCodes decoding against a TrafficSimulation. Each test method walks a
 * fixed array of input strings and prints the argument, then either the decoded result or the
 * IllegalArgumentException message, then a separator line. Nothing is asserted, so results must be
 * judged from the printed output. testToString, test2 and testMath decode against the context
 * built by createContext, while test1 uses a fresh ContextProvider for each input.
 */
package com.synotor.trafficsim.util.test;

import com.synotor.trafficsim.simulation.data.TrafficSimulation;
import com.synotor.trafficsim.simulation.program.BlockStackElement;
import com.synotor.trafficsim.simulation.program.ContextProvider;
import com.synotor.trafficsim.util.text.StringCodes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StringCodesTest {

    private TrafficSimulation simulation;

    public StringCodesTest(TrafficSimulation simulation)   {
        this.simulation = simulation;
    }

    public void test1() {
        String[] testArgs = new String[] {"", "[]", "1,2", "[1,2]", "[1,2], [3,4]", "[1,2], 3,4, [5,6]",
                "[[1,2]]", "[[1,2]], [3,4]", "[[1,2]], [[3,4]]", "[1,2], [3,4], [5,6]", "[1,2], 3,4, \\[5,6\\]", "[1,[2,3]]",
                "[{LERE:0}, {LERE:{LERE:1}}]", "-1-[3]"};
        String[] failArgs = new String[] {"[", "]", "[[1,2]", "[[1,2]], [[3,4]", "[1,2], [3,4], [5,6]]", "[[1,2]\\]"};
        for(String arg : testArgs) {
            System.out.println("Arg: '" + arg + "'");
            try {
                // Unlike the other tests, no last block stack element is set on this context.
                List<Object> splitList = StringCodes.decodeInput(arg, new ContextProvider(simulation));
                for(Object s : splitList) {
                    System.out.println("'" + s.toString() + "'");
                }
            }catch (IllegalArgumentException iae)   {
                System.out.println("FAIL: " + iae.getMessage());
            }
            System.out.println("------------------");
        }
    }

    /**
     * Decodes each argument to one string instead of a list. The inputs include escaped
     * separators, a TIME code with escaped colons, and nested D codes.
     */
    public void testToString() {
        ContextProvider context = createContext(0);
        String[] testArgs = new String[] {"Letter: {LERE:0}, List: {LERE:1:0}, {LERE:1:1}, {LERE:1:1}", "{SUMPL:C}", "{SUMPL:{LERE:0}}", "A-B-{LERE:0}",
                "{LERE:0}-Hello-{LERE:0}", "{LERE:1:0}", "{LERE:1:0}.7.10",
                "{LERE:1:{LERE:2}}", "{LERE:0}, {LERE:0}", "{LERE:0} {LERE:0}", "{LERE:0}\\, {LERE:0}", "", "4, [You are cool, You aren't cool]", "[{LERE:0},{LERE:2}]", ", [{LERE:0}, {LERE:2}], 4", " , [{LERE:0}, {LERE:2}], 4",
                "[The world, needs a \\,], No!", "[The world, needs a \\,] No!", "0, 5, [a,b,c], [S-{LERE:0}-E, S-{LERE:2}-E], [a,b,[1,2,3]]",
                "{TIME:RL:dd-MM-yyyy-mm\\:ss}", "[1,2] and \\[]", "{D:3:0}", "{D:{D:1:2}}", "{D:{D:1:2}}-Hello", ""};
        for(String arg : testArgs) {
            System.out.println("Arg: '" + arg + "'");
            try {
                String s = StringCodes.decodeInputToString(arg, context);
                System.out.println("'" + s.toString() + "'");
            }catch (IllegalArgumentException iae)   {
                System.out.println("FAIL: " + iae.getMessage());
            }
            System.out.println("------------------");
        }
    }

    /**
     * Uses the same inputs as testToString, minus its first entry and its trailing TIME, D,
     * escaped-bracket and empty cases. Each input is decoded to a list, so each element prints on
     * its own line.
     */
    public void test2() {
        ContextProvider context =createContext(0);
        String[] testArgs = new String[] {"{SUMPL:C}", "{SUMPL:{LERE:0}}", "A-B-{LERE:0}", "{LERE:0}-Hello-{LERE:0}", "{LERE:1:0}", "{LERE:1:0}.7.10",
                "{LERE:1:{LERE:2}}", "{LERE:0}, {LERE:0}", "{LERE:0} {LERE:0}", "{LERE:0}\\, {LERE:0}", "", "4, [You are cool, You aren't cool]", "[{LERE:0},{LERE:2}]", ", [{LERE:0}, {LERE:2}], 4", " , [{LERE:0}, {LERE:2}], 4",
                "[The world, needs a \\,], No!", "[The world, needs a \\,] No!", "0, 5, [a,b,c], [S-{LERE:0}-E, S-{LERE:2}-E], [a,b,[1,2,3]]"};
        for(String arg : testArgs) {
            System.out.println("Arg: '" + arg + "'");
            try {
                List<Object> s = StringCodes.decodeInput(arg, context);
                for(Object o : s)   {
                    System.out.println("'" + o.toString() + "'");
                }
            }catch (IllegalArgumentException iae)   {
                System.out.println("FAIL: " + iae.getMessage());
            }
            System.out.println("------------------");
        }
    }

    public void testMath()    {
        ContextProvider context = createContext(0);
        System.out.println(" ");
        System.out.println("============Math============");
        System.out.println(" ");
        String[] mathArgs = new String[] {"{SUMPL:C}", "{SUMPL:{LERE:0}}", "A-B-{LERE:0}",
                "{LERE:0}-Hello-{LERE:0}", "{LERE:1:0}", "{LERE:1:0}.7",
                "{LERE:1:{LERE:2}}", "[{LERE:0}, {LERE:2}]", "[{LERE:0},{LERE:2}]",
                ", [{LERE:0}, {LERE:2}], 4", " , [{LERE:0}, {LERE:2}], 4"};
        for(String arg : mathArgs) {
            System.out.println("Arg: '" + arg + "'");
            // This call is not wrapped in a try, so an IllegalArgumentException here ends the
            // whole run.
            Object s = StringCodes.tryDecodeNumber(arg, context);
            // String concatenation prints null for a null result instead of throwing.
            System.out.println("'" + s + "'");
            System.out.println("------------------");
        }
    }

    /**
     * Builds a context whose last block stack element holds four entries. Index 0 is the string C,
     * index 1 is the list [1, 2, 0], index 2 is the integer 0, and index 3 is a list of two
     * strings.
     */
    private ContextProvider createContext(int no) {
        BlockStackElement blockStackElement = new BlockStackElement(null, null);
        List<Object> data = new ArrayList<>();
        data.add("C");
        // The entries are copied into ArrayLists so they can be resized, which the fixed-size
        // Arrays.asList view does not allow.
        data.add(new ArrayList(Arrays.asList(1, 2, 0)));
        data.add(0);
        data.add(new ArrayList(Arrays.asList("1-1-2", "1-3-1")));
        blockStackElement.setData(data);
        // setLastBlockStackElement returns a ContextProvider, so the chained result is what gets
        // returned.
        ContextProvider context = new ContextProvider(simulation).setLastBlockStackElement(blockStackElement);
        return context;
    }
}
