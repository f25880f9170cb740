package com.synotor.trafficsim.simulation.program;

import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.util.TextColor;
import com.synotor.cmf.util.tuples.Tuple2d;
import com.synotor.trafficsim.simulation.data.IDProvider;
import com.synotor.trafficsim.simulation.data.IDType;
import com.synotor.trafficsim.simulation.inspection.ProgramDebugger;
import com.synotor.trafficsim.simulation.program.executables.ExeResult;
import com.synotor.trafficsim.simulation.program.executables.ProgramExe;
import com.synotor.trafficsim.simulation.program.executables.ProgramExitCode;
import com.synotor.trafficsim.simulation.program.executables.StepResult;
import com.synotor.trafficsim.simulation.program.executables.internal.PERunProgram;
import com.synotor.trafficsim.util.exceptions.ProgramOverflowError;
import com.synotor.trafficsim.util.exceptions.ProgramRecursionError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

/**
 * Runs a Program one tick at a time as a graph of blocks linked through ports. blockStack holds
 * the blocks still pending. dynamicStack is this tick's work queue, copied from blockStack.
 * ranBlocks keeps any executable id from running twice in one tick.
 */
public class ProgramInterpreter {

	/**
	 * If an output's data list is larger than this, the program ends with FAILURE.
	 */
	public static final int MAX_DATA_SIZE = 96;
	/**
	 * Limit on the total number of entries across all executables, not per executable.
	 */
	public static final int MAX_CACHE_SIZE = 96;

	private final Program program;
	private List<BlockStackElement> blockStack;
	private Map<Integer, Map<Integer, Object>> cache;
	private ContextProvider context;

	private List<Object> terminationData;

	private boolean isTerminated;
	private ProgramExitCode exitCode;
	private Map<Integer, ExeResult> lastResults;

	private final int runtimeId;
	private ProgramDebugger debugger;

	public ProgramInterpreter(Program program, ContextProvider context) {
		this(program, context, new ArrayList<>());
	}

	/**
	 * The given list becomes the block stack itself, and run() clears it.
	 */
	public ProgramInterpreter(Program program, ContextProvider context, List<BlockStackElement> currentExecutables) {
		this.cache = new HashMap<>();
		this.terminationData = new ArrayList<>();
		this.isTerminated = false;
		this.exitCode = null;
		this.debugger = null;
		this.lastResults = new HashMap<>();

		this.program = program;
		this.context = context;
		this.blockStack = currentExecutables;
		this.runtimeId = IDProvider.nextId(IDType.PROGRAM_INTERPRETER);
	}

	/**
	 * Starts the program without any data
	 */
	public void run() {
		run(new ArrayList<>());
	}

	/**
	 * Starts the program with the specified data
	 *
	 * @param arguments The data that will be fed to the program
	 */
	public void run(List<Object> arguments) {
		// Clears per-tick and stepping state so a rerun never resumes a half-finished tick or
		// step.
		this.dynamicStack.clear();
		this.ranBlocks.clear();
		this.stepResult = null;

		this.isTerminated = false;
		this.exitCode = null;

		this.blockStack.clear();

		// Get starting executable and connect data
		List<BlockStackElement> startElements = nextBlocksFromOriginPort(Port.START_PORT.getId());

		// Every start block receives the same arguments list, whereas dealWithOutput gives each
		// block its own copy.
		for (BlockStackElement startElement : startElements) {
			startElement.setData(arguments);
		}

		addBlocksToStack(startElements);
	}

	/**
	 * Adds executables to the stack without checking for duplicates
	 *
	 * @param blocks Executables to add
	 */
	private void addBlocksToStack(List<BlockStackElement> blocks) {
		for (BlockStackElement block : blocks) {
			this.blockStack.add(block);
		}
	}

	/**
	 * Checks whether the stack contains the given executable.
	 *
	 * @param executable Executable
	 * @return Whether the stack contains the executable
	 */
	private boolean isBlockOnStack(BlockStackElement executable) {
		for (BlockStackElement e : blockStack) {
			if (e.getBlock().getExecutable().getId() == executable.getBlock().getExecutable().getId()) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns executables from the output port.
	 *
	 * @param portId Port ID
	 * @return A list of the next executables
	 */
	private List<BlockStackElement> nextBlocksFromOriginPort(String portId) {
		List<BlockStackElement> result = new ArrayList<>();

		// Find correct connection
		for (PortConnection pc : program.getPortConnections()) {
			// The block on the far end of each connection to portId is collected. An unconnected
			// port gives an empty list.
			if (!pc.contains(portId)) {
				continue;
			}

			String executablePortId = pc.getOtherPortId(portId);
			Tuple2d<ProgramBlock, Port> tuple = program.getPortById(executablePortId);

			if (tuple == null) {
				continue;
			}

			result.add(new BlockStackElement(tuple.getFirst(), tuple.getSecond()));
		}

		return result;
	}

	/**
	 * Gets a cache entry from the given executable (key argument)
	 *
	 * @param executable Executable
	 * @param index      Cache entry id
	 * @return The cache entry
	 */
	public Object getCacheEntry(ProgramExe executable, int index) {
		Map<Integer, Object> entries = cache.get(executable.getId());

		// Returns null both for a missing entry and for a stored null.
		if (entries != null && entries.containsKey(index)) {
			return entries.get(index);
		}

		return null;
	}

	public Object putCacheEntry(ProgramExe executable, int index, Object value) {
		Map<Integer, Object> entries = cache.computeIfAbsent(executable.getId(), k -> new HashMap<>());

		return entries.put(index, value);
	}

	/**
	 * Clears the cache from an executable
	 *
	 * @param executable Executable
	 */
	public void clearCache(ProgramExe executable) {
		cache.remove(executable.getId());
	}

	/**
	 * Example: two executables holding 40 and 57 entries give 97, which exceeds MAX_CACHE_SIZE of
	 * 96.
	 */
	public int countCacheEntries() {
		int result = 0;

		for (Map<Integer, Object> map : cache.values()) {
			result += map.values().size();
		}

		return result;
	}

	// Data created per-tick
	private Set<Integer> ranBlocks = new HashSet<>();
	private List<BlockStackElement> dynamicStack = new ArrayList<>();
	private StepResult stepResult = null;

	/**
	 * Executes the next tick of the program.
	 */
	public void tick() {
		// Proceed only if the program shouldn't be terminated
		if (isTerminated) return;

		if (debugger != null && debugger.isFullyPaused()) {
			return;
		}

		// While a step is in progress it takes the whole tick, and nothing else runs until step
		// returns something other than a StepResult. That result is then routed, and a regular
		// tick runs in the same call.
		if (stepResult != null) {
			ExeResult output = stepResult.getSteppable().step(stepResult, this);

			if (output instanceof StepResult res) {
				this.stepResult = res;
				if (debugger != null) {
					debugger.tryOverwriteUpdatePacket(stepResult.getSteppable().createDebuggerUpdatePacket(
							stepResult, this, Steppable.UpdateType.UPDATE
					));
				}
			} else {
				try {
					dealWithOutput(output);
				} catch (Throwable t) {
					manageProgramException(t);
					return;
				}

				StepResult finished = this.stepResult;
				this.stepResult = null;

				if (!isTerminated) {
					doTick();
				}

				if (debugger != null) {
					debugger.tryOverwriteUpdatePacket(finished.getSteppable().createDebuggerUpdatePacket(
							finished, this, Steppable.UpdateType.END
					));
					debugger.hasChanged();
				}
			}

			return;
		}

		doTick();
	}

	/**
	 * While the debugger is paused, a tick runs only by using up one of numberTicks or a requested
	 * step. A step runs a single queue element.
	 */
	private void doTick() {
		boolean doPartialTick = false;

		// Debugger management
		if (debugger != null) {
			if (debugger.getDebugControl().isPaused) {
				if (debugger.getDebugControl().numberTicks > 0) {
					debugger.getDebugControl().numberTicks--;
					debugger.setChanged();
				} else if (debugger.getDebugControl().doNextStep || debugger.getDebugControl().doStepInto) {
					debugger.getDebugControl().doNextStep = false;
					doPartialTick = true;
					debugger.setChanged();
				} else return;
			} else {
				debugger.setChanged();
			}
		}

		// Refresh dynamic stack
		if (dynamicStack.isEmpty()) {
			this.ranBlocks = new HashSet<>();
			this.dynamicStack = new ArrayList<>(blockStack);
		}

		boolean stopNextRun = false;

		while (!dynamicStack.isEmpty() && !stopNextRun) {
			if (doPartialTick) {
				// The loop stops after this element even if it turns out to be skipped or delayed.
				stopNextRun = true;
			}

			// Retrieve the next executable
			BlockStackElement blockStackElement = dynamicStack.remove(0);

			// Skip if already ran executable in this tick
			if (ranBlocks.contains(blockStackElement.getBlock().getExecutable().getId())) {
				continue;
			}

			ProgramBlock block = blockStackElement.getBlock();

			// Add the executable before running so it can't run twice in a tick
			ranBlocks.add(block.getExecutable().getId());

			// Check for delay
			if (blockStackElement.getCurrentExecutionDelayTicks() > 0) {
				blockStackElement.setCurrentExecutionDelayTicks(blockStackElement.getCurrentExecutionDelayTicks() - 1);
				continue;
			}

			// Remove executable from the main executable stack to mark it has ran
			blockStack.remove(blockStackElement);

			context.setLastBlockStackElement(blockStackElement);

			// Check for recursion
			try {
				checkProgramRecursiveCall(block.getExecutable());
			} catch (ProgramRecursionError pre) {
				manageProgramException(pre);
				return;
			}

			// Execute executable
			ExeResult output = block.getExecutable().execute(blockStackElement, this);

			// Update result
			if (debugger != null) {
				lastResults.put(block.getExecutable().getId(), output);
			}

			// Call code for the start tick of step
			if (debugger != null) {
				debugger.getDebugControl().doStepInto = false;

				if (output instanceof StepResult result) {
					this.stepResult = result;
					debugger.tryOverwriteUpdatePacket(stepResult.getSteppable().createDebuggerUpdatePacket(
							stepResult, this, Steppable.UpdateType.BEGIN
					));
					return;
				}
			}

			// Find the next executables to run
			try {
				dealWithOutput(output);
			} catch (Throwable t) {
				manageProgramException(t);
				return;
			}

			// Stops the execution of the program if it has been terminated
			if (isTerminated) {
				break;
			}
		}

		// terminate ignores later calls, so an earlier FAILURE or explicit exit code is kept.
		if (blockStack.isEmpty()) {
			terminate(ProgramExitCode.SUCCESS);
		}
	}

	private void dealWithOutput(ExeResult output) throws Error {
		// Stops the program if it has surpassed the max data limit
		if (output.getData().size() > MAX_DATA_SIZE) {
			terminate(ProgramExitCode.FAILURE);
			throw new ProgramOverflowError("The maximum data size of " + MAX_DATA_SIZE + " has been surpassed! Terminating program " + program.getGlobalDataID());
		}

		// Stops the program if it has surpassed the max cache limit
		if (countCacheEntries() > MAX_CACHE_SIZE) {
			terminate(ProgramExitCode.FAILURE);
			throw new ProgramOverflowError("The maximum cache size of " + MAX_CACHE_SIZE + " has been surpassed! Terminating program " + program.getGlobalDataID());
		}

		// Stop the program if a termination output is queued
		if (output.getExitCode() != null) {
			// An exit code ends the program. Its data becomes the termination data, and no further
			// blocks are connected.
			terminationData = new ArrayList<>(output.getData());
			terminate(output.getExitCode());
			return;
		}

		// Gets the next executables and connects the data
		List<BlockStackElement> nextBlocks = nextBlocksFromOriginPort(output.getPort().getId());

		for (BlockStackElement nextBlock : nextBlocks) {
			// Each block should get its own copy of the data
			nextBlock.setData(new ArrayList<>(output.getData()));
			nextBlock.setCurrentExecutionDelayTicks(output.getDelay());
		}

		// Added to both stacks, so the next blocks can still run in this same tick unless they are
		// already in ranBlocks.
		dynamicStack.addAll(nextBlocks);
		addBlocksToStack(nextBlocks);
	}


	/**
	 * Ends the program with FAILURE and sends the exception class and message to every player in
	 * the simulation's world.
	 */
	private void manageProgramException(Throwable t) {
		terminate(ProgramExitCode.FAILURE);

		for (WrapperPlayer player : context.getSimulation().getWorld().players()) {
			player.sendMessage(TextBuilder.of(TextColor.RED).text("A critical program exception has occurred! (" + t.getClass().getSimpleName() + ")").toMCString());
			player.sendMessage(t.getMessage());
		}

		t.printStackTrace();
	}

	/**
	 * Checks if the given program executable doesn't create a loop with the given program
	 *
	 * @param exe Program executable
	 */
	public void checkProgramRecursiveCall(ProgramExe exe) throws ProgramRecursionError {
		// Only a direct self-call is caught, found by comparing global data ids.
		if (!(exe instanceof PERunProgram runProgramExe)) {
			return;
		}

		if (program.getGlobalDataID().equals(runProgramExe.getProgramId())) {
			throw new ProgramRecursionError("The program " + runProgramExe.getProgramId() + " called itself. Recursion is not supported!");
		}
	}

	/*
	Getters
	 */

	public boolean isDoingPartialTick() {
		// True while a tick is only half done: the queue has not drained, or a step is in
		// progress.
		return !dynamicStack.isEmpty() || stepResult != null;
	}

	public List<BlockStackElement> getDynamicStack() {
		return new ArrayList<>(dynamicStack);
	}

	public void terminate(ProgramExitCode exitCode) {
		if (isTerminated) {
			return;
		}

		this.exitCode = exitCode;
		this.isTerminated = true;
	}

	public boolean isTerminated() {
		return isTerminated;
	}

	public ProgramExitCode getExitCode() {
		return exitCode;
	}

	public List<BlockStackElement> getBlockStack() {
		return new ArrayList<>(blockStack);
	}

	public Program getProgram() {
		return program;
	}

	public ContextProvider getContext() {
		return context;
	}

	public List<Object> getTerminationData() {
		return terminationData;
	}

	/**
	 * Only the outer map is copied, so the per-executable maps are shared.
	 */
	public Map<Integer, Map<Integer, Object>> getCache() {
		return new HashMap<>(cache);
	}

	public void setCache(Map<Integer, Map<Integer, Object>> cache) {
		this.cache = cache;
	}

	public int getRuntimeId() {
		return runtimeId;
	}

	/**
	 * lastResults is filled only while a debugger is attached, so it is reset when the debugger
	 * changes.
	 */
	public void applyDebugger(@Nullable ProgramDebugger debugger) {
		this.debugger = debugger;
		this.lastResults.clear();
	}

	public ProgramDebugger getDebugger() {
		return debugger;
	}

	public Map<Integer, ExeResult> getLastResult() {
		return lastResults;
	}

	@Override
	public String toString() {
		return "Program Interpreter (" + program.getGlobalDataID() + ")";
	}

}
