/*
 * A read-only version of the program editor that mirrors a program debugger running on the server.
 * It colors and selects blocks from the debugger's block stack, and lists the selected block's
 * delay, data stack, cache and last result in a side text area. Play/pause, step, step into and
 * tick-N requests, as well as restart and stop, are sent as PacketInspection.UpdateProgramDebugger
 * packets. After a send, awaitingControlResponse disables the controls until update() delivers a
 * new State and Control. The RenderType decides which widgets are visible, and auto focus moves
 * the selection, and while paused the view, to the next block to run.
 */
package com.synotor.trafficsim.client.screen;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.render.FontSystem;
import com.synotor.cmf.client.render.RenderSystem;
import com.synotor.cmf.client.screen.widget.WrapperButton;
import com.synotor.cmf.client.screen.widget.WrapperTextArea;
import com.synotor.cmf.client.screen.widget.WrapperTextField;
import com.synotor.cmf.util.Color4f;
import com.synotor.trafficsim.network.TSNetwork;
import com.synotor.trafficsim.network.packets.PacketInspection;
import com.synotor.trafficsim.simulation.inspection.ProgramDebugger;
import com.synotor.trafficsim.simulation.program.Program;
import com.synotor.trafficsim.simulation.program.ProgramBlock;
import com.synotor.trafficsim.simulation.program.Steppable;
import com.synotor.trafficsim.simulation.program.executables.ExeMessage;
import com.synotor.trafficsim.util.math.MathUtil;
import com.synotor.trafficsim.util.text.StringUtil;
import com.synotor.trafficsim.util.text.TSColors;

import java.util.Map;

/** A screen used to inspect a program block by block in real-time. */
public class ProgramDebuggerScreen extends EditProgramScreen
{	
	/**
	 * Returned to the editor superclass through debugRenderType and used in updateWidgetStatus.
	 * ALL shows everything. DEBUG hides Exit, Restart and Stop. DEBUG_BUTTONS also hides the block
	 * text area and the auto-focus toggle. NONE also hides the step controls and the tick field.
	 */
	public static enum RenderType
	{
		ALL("All"),
		DEBUG("Debug"), 
		DEBUG_BUTTONS("Buttons"),
		NONE("None");
		
		final String title;
		
		RenderType(String title)
		{
			this.title = title;
		}
		
		/**
		 * Without shift, cycles in declaration order ALL, DEBUG, DEBUG_BUTTONS, NONE, then back to
		 * ALL. The loop stops one short of the end so i + 1 stays in range, and NONE falls through
		 * to values()[0]. With shift, ALL goes to DEBUG and every other value goes to ALL.
		 */
		private RenderType next(boolean isShiftPressed)
		{
			if (isShiftPressed)
			{
				if (this == ALL) return RenderType.DEBUG;
				return RenderType.ALL;
			}
			else 
			{
				for (int i = 0; i < RenderType.values().length - 1; i++)
				{
					if (RenderType.values()[i] == this)
					{
						return RenderType.values()[i + 1];
					}
				}
				
				return RenderType.values()[0];
			}
		}
	}
	
	/**
	 * super.initialize() runs before the Restart and Stop buttons are created. Any
	 * updateWidgetStatus call made during it would otherwise reach those null fields through
	 * updateControlButtons.
	 */
	private boolean isInitialized = false;
	
	private WrapperTextArea selectedBlockTextArea;
	
	private WrapperButton restartProgramButton;
	private WrapperButton stopProgramButton;
	
	private WrapperButton playPauseButton;
	private WrapperButton nextStepButton;
	private WrapperButton nextTickButton;
	private WrapperButton stepIntoButton;
	
	private WrapperTextField tickTextField;
	/**
	 * Always kept in 1..10000 by the text field responder. It is carried over when a new debugger
	 * screen replaces this one.
	 */
	private int ticksToJump = 1;
	
	private WrapperButton toggleRenderButton;
	private WrapperButton toggleAutoFocusButton;
	
	private RenderType renderType = RenderType.ALL;
	
	/**
	 * Static, so the setting is shared by every debugger screen and persists after one closes.
	 */
	private static boolean autoFocus = true;
	
	private ProgramDebugger.State debuggerState = new ProgramDebugger.State();
	private ProgramDebugger.Control debugControl = new ProgramDebugger.Control();
	
	/**
	 * Starts as true so every control stays disabled until the first update() arrives from the
	 * server.
	 */
	private boolean awaitingControlResponse = true;
	
	private ProgramBlock selectedBlock;

	public ProgramDebuggerScreen(Program program) 
	{
		super(null, program);
		
		// Use previous render type and tick count
		if (ClientHelper.getScreen() instanceof ProgramDebuggerScreen) 
		{
			ProgramDebuggerScreen prevScreen = (ProgramDebuggerScreen)ClientHelper.getScreen();
			this.renderType = prevScreen.renderType;
			this.ticksToJump = prevScreen.ticksToJump;
		}
		
		// The screen only views the program and must not change it or send it to the server.
		this.setAllowEditing(false);
		this.setSendProgramToServer(false);
	}
	
	@Override
	public void initialize()
	{
		isInitialized = false;
		
		selectedBlockTextArea = this.addTextArea(3, 31, 110, 150, new WrapperTextArea());
		selectedBlockTextArea.setEditable(false);
		
		// Control buttons
		
		playPauseButton = this.addButton(selectedBlockTextArea.getX(), selectedBlockTextArea.getY2() + 3, 20, 20, "", new WrapperButton(), () ->
		{
			pressControlButton(playPauseButton);
		});
		
		stepIntoButton = this.addButton(playPauseButton.getX2() + 3, playPauseButton.getY(), 
				selectedBlockTextArea.getX2() - playPauseButton.getX2() - 3, 20, "Step into", new WrapperButton(), () ->
		{
			pressControlButton(stepIntoButton);
		});
		
		nextStepButton = this.addButton(playPauseButton.getX(), playPauseButton.getY2() + 3,
				(selectedBlockTextArea.getWidth() / 2) - 1, 20, "Step", new WrapperButton(), () -> 
		{
			pressControlButton(nextStepButton);
		});
		
		// The width leaves 28 pixels at the right for the 26-pixel tick field that follows.
		nextTickButton = this.addButton(nextStepButton.getX2() + 3, nextStepButton.getY(), stepIntoButton.getX2() - nextStepButton.getX2() - 3 - 28, 20, "Tick", new WrapperButton(), () -> 
		{
			pressControlButton(nextTickButton);
		});
		
		tickTextField = this.addTextField(nextTickButton.getX2(), nextTickButton.getY() + 1, 26, 18, "", new WrapperTextField());
		tickTextField.setValue("" + ticksToJump);
		tickTextField.setFitTextWhenUnfocused(true);
		tickTextField.setMaxTextLength(5);
		tickTextField.setResponder(text -> 
		{
			// An empty field counts as 1, and non-numeric text keeps the previous value. The clamp
			// then turns "0" into 1 and "99999" (the most 5 characters allow) into 10000.
			int textAsNumber = text.isEmpty() ? 1 : MathUtil.isInteger(text) ? Integer.parseInt(text) : ticksToJump;
			ticksToJump = MathUtil.clamp(textAsNumber, 1, 10000);
		});
		
		toggleRenderButton = this.addButton(this.getWidth() - 83, this.getHeight() - 23, 80, 20, "", new WrapperButton(), () -> 
		{
			renderType = renderType.next(this.isShiftKeyPressed());
			updateWidgetStatus();
		});
		
		toggleAutoFocusButton = this.addButton(toggleRenderButton.getX() - 83, toggleRenderButton.getY(), 80, 20, "", new WrapperButton(), () -> 
		{
			autoFocus = !autoFocus;
			updateWidgetStatus();
		});
		
		
		super.initialize();

		// Placed between titleTextField and saveAndExitButton and referencing both, so it is added
		// after super.initialize(). Stop sits directly beneath it at the same width.
		restartProgramButton = this.addButton(titleTextField.getX2() + 3, saveAndExitButton.getY(), saveAndExitButton.getX() - titleTextField.getX2() - 6, 10, 
				"Restart Program", new WrapperButton(), () -> 
		{
			pressRunStateButton(restartProgramButton);
		});
		
		stopProgramButton = this.addButton(restartProgramButton.getX(), restartProgramButton.getY2(), restartProgramButton.getWidth(), 10, 
				"Stop Program", new WrapperButton(), () -> 
		{
			pressRunStateButton(stopProgramButton);
		});
		
		updateSelectedBlockTextArea();
		
		isInitialized = true;
		
		updateWidgetStatus();
	}
	
	@Override
	public void tick() 
	{
		super.tick();
		
		selectedBlockTextArea.tick();
		tickTextField.tick();
	}
	
	@Override
	protected void updateWidgetStatus()
	{
		if (!isInitialized) return;
		
		super.updateWidgetStatus();
		
		// Options are hidden and the save button is relabelled Exit, since the debugger never
		// saves.
		optionsButton.setVisible(false);
		
		saveAndExitButton.setMessage("Exit");
		saveAndExitButton.setVisible(renderType == RenderType.ALL);
		
		toggleRenderButton.setMessage("Show: " + renderType.title);
		toggleAutoFocusButton.setMessage("Auto focus: " + (autoFocus ? "On" : "Off"));
		toggleAutoFocusButton.setVisible(renderType == RenderType.ALL || renderType == RenderType.DEBUG);
		selectedBlockTextArea.setVisible(renderType == RenderType.ALL || renderType == RenderType.DEBUG);
		
		updateControlButtons();
	}
	
	private void updateControlButtons()
	{
		playPauseButton.setActive(!debuggerState.isTerminated() && !awaitingControlResponse);
		
		// Stepping is allowed only while paused, not terminated and not waiting for the server. It
		// is also blocked while the current Control still holds an unfinished step, tick count or
		// step-into request.
		boolean canStep = !debuggerState.isTerminated() && !awaitingControlResponse && debugControl.isPaused && !debugControl.doNextStep && 
				debugControl.numberTicks == 0 && !debugControl.doStepInto;
		
		restartProgramButton.setVisible(renderType == RenderType.ALL);
		restartProgramButton.setActive(!awaitingControlResponse);
		
		stopProgramButton.setVisible(renderType == RenderType.ALL);
		stopProgramButton.setActive(!awaitingControlResponse && !debuggerState.isTerminated());
		
		nextStepButton.setActive(canStep);
		nextTickButton.setActive(canStep);
		// Step into also requires the next block to be Steppable with no remaining delay.
		stepIntoButton.setActive(canStepIntoNextBlock() && canStep);

		// Shows the pause symbol while running and the play symbol while paused.
		playPauseButton.setMessage(!debugControl.isPaused ? "\u23f8" : "\u23f5");
		playPauseButton.setVisible(renderType != RenderType.NONE);
		
		nextStepButton.setVisible(renderType != RenderType.NONE);
		nextTickButton.setVisible(renderType != RenderType.NONE);
		stepIntoButton.setVisible(renderType != RenderType.NONE);
		tickTextField.setVisible(renderType != RenderType.NONE);
	}
	
	/** Button controls that make the server restart or stop the program. */
	private void pressRunStateButton(WrapperButton button)
	{
		// Only one request may be outstanding; update() clears the flag.
		if (awaitingControlResponse) return;
		
		awaitingControlResponse = true;
		
		if (button == restartProgramButton)
		{
			// The packet's three flags are used here as (first, restart, stop); closeGui sends the
			// first one.
			TSNetwork.sendToServer(new PacketInspection.UpdateProgramDebugger(false, true, false));
		}
		else if (button == stopProgramButton)
		{
			TSNetwork.sendToServer(new PacketInspection.UpdateProgramDebugger(false, false, true));
		}
		
		updateControlButtons();
	}

	/** Playback/execution step controls that are ran on the server */ 
	private void pressControlButton(WrapperButton button)
	{
		if (awaitingControlResponse) return;

		// Reset happens before the pressed button's field is set, and then the whole Control
		// object is sent. Play/pause toggles isPaused relative to its value after the reset.
		debugControl.reset();
		
		if (button == playPauseButton)
		{
			debugControl.isPaused = !debugControl.isPaused;
		}
		else if (button == nextStepButton)
		{
			debugControl.doNextStep = true;
		} 
		else if (button == nextTickButton)
		{
			debugControl.numberTicks = this.ticksToJump;
		} 
		else if (button == stepIntoButton)
		{
			debugControl.doStepInto = true;
		}
		
		// Controls are disabled before sending so a second click cannot queue another request.
		awaitingControlResponse = true;
		
		updateControlButtons();
		
		TSNetwork.sendToServer(new PacketInspection.UpdateProgramDebugger(debugControl));
	}
	
	private void updateSelectedBlockTextArea()
	{
		selectedBlockTextArea.clearColorHighlights();
		// The text is rebuilt from scratch on every update, so the scroll position is saved here
		// and restored at the end to stop it jumping to the top.
		float prevScroll = selectedBlockTextArea.getScrollAmount();
		
		String text = ""; int prevSize = 0;
		
		if (selectedBlock != null)
		{
			text += "Block " + selectedBlock.getExecutable().getId() + ":\n";
			// Highlights use character offsets into text, and prevSize marks where each appended
			// section starts. For example, "Block 7:\n" highlights characters 0 to 9.
			selectedBlockTextArea.addColorHighLight(0, text.length(), TSColors.DARK_GREEN, true);
			
			// Add the debugging info
			
			ProgramDebugger.DebugBlockStackElement element = getDebugElementFrom(selectedBlock);
			
			if (element != null)
			{
				text += "Delay: " + element.executionDelay + " ticks\n";
				text += "\n";
				
				// Add the current data stack
				
				if (!element.data.isEmpty())
				{
					prevSize = text.length();
					text += "Data Stack:\n";
					selectedBlockTextArea.addColorHighLight(prevSize, text.length(), TSColors.DARK_GREEN, true);
					
					for (int i = 0; i < element.data.size(); i++)
					{
						// Only the index prefix is highlighted; for entry 0 that is the 2
						// characters "0)".
						String prefix = i + ")";
						prevSize = text.length();
						text += prefix + " " + element.data.get(i) + "\n";
						
						selectedBlockTextArea.addColorHighLight(prevSize, prevSize + prefix.length(), TSColors.DARK_GREEN, false);
					}
				}
				
				// Show cached data
				
				if (debuggerState.getCache().get(selectedBlock.getExecutable().getId()) != null)
				{
					Map<Integer, String> cacheMap = debuggerState.getCache().get(selectedBlock.getExecutable().getId());

					prevSize = text.length();
					text += "Cache:\n";
					selectedBlockTextArea.addColorHighLight(prevSize, text.length(), TSColors.DARK_GREEN, true);
					
					for (int cacheIndex : cacheMap.keySet())
					{
						String prefix = cacheIndex + ")";
						prevSize = text.length();
						
						text += prefix + " " + cacheMap.get(cacheIndex) + "\n";
						
						selectedBlockTextArea.addColorHighLight(prevSize, prevSize + prefix.length(), TSColors.DARK_GREEN, false);
					}
					
				}
			}
			
			// Add the resulting message of executing the block if it exists
			
			if (debuggerState.getLastResults().containsKey(selectedBlock.getExecutable().getId()))
			{
				ExeMessage msg = debuggerState.getLastResults().get(selectedBlock.getExecutable().getId());
				
				prevSize = text.length();
				text += "Last result:\n";
				selectedBlockTextArea.addColorHighLight(prevSize, text.length(), TSColors.DARK_GREEN, true);
				
				prevSize = text.length();
				// Wraps the message to the text area's maximum line width, measured with the font.
				// A red highlight then covers the whole wrapped message when it is an exception.
				text += StringUtil.applyLineBrakes(StringUtil.splitStringKeepAllCharsKeepWords(msg.getMessage() + "\n", 
						s -> FontSystem.textWidth(s), selectedBlockTextArea.getMaxLineWidth()));
				
				if (msg.getType() == ExeMessage.Type.EXCEPTION)
					selectedBlockTextArea.addColorHighLight(prevSize, text.length(), TSColors.CHRISTMAS_RED, false);
			}
		}
		
		selectedBlockTextArea.setValue(text);
		
		selectedBlockTextArea.setScrollAmount(prevScroll);
	}
	
	/**
	 * Entry point for new debugger state from the server. It rebuilds the block text, replaces the
	 * Control, re-enables the controls and then applies auto focus.
	 */
	public void update(ProgramDebugger.State state, ProgramDebugger.Control debugControl)
	{
		this.debuggerState = state;
		
		updateSelectedBlockTextArea();
		
		this.debugControl = debugControl;
		this.awaitingControlResponse = false;
		updateControlButtons();
		
		tryAutoFocus();
	}
	
	private void selectBlock(ProgramBlock block)
	{
		selectedBlock = block;
		updateSelectedBlockTextArea();
	}
	
	private boolean canStepIntoNextBlock()
	{
		ProgramBlock nextBlock = getNextProgramBlock();
		
		if (nextBlock != null && nextBlock.getExecutable() instanceof Steppable)
		{
			ProgramDebugger.DebugBlockStackElement element = getDebugElementFrom(nextBlock);
			return element != null && element.executionDelay == 0;
		}
		return false;
	}
	
	@Override
	public boolean mouseReleased(double mouseX, double mouseY, int button) 
	{
		if (super.mouseReleased(mouseX, mouseY, button)) 
			return true;
		
		// Counts as a click only if released within 2 units of where the press started, so
		// dragging across the program does not change the selection.
		if (lastMouseClickLocation.distanceTo(mouseX, mouseY, 0) <= 2.0f)
		{
			ProgramBlock block = this.getProgramBlockAt(mouseX, mouseY);
			
			if (block != null)
			{
				selectBlock(block);
			}
		}
		return false;
	}
	
	@Override
	public void render(int mouseX, int mouseY, float partialTicks) 
	{
		super.render(mouseX, mouseY, partialTicks);
		
		// The z offset of 100 draws the text area and tick field above the program blocks rendered
		// by super.render.
		RenderSystem.translate(this, 0, 0, 100);
		
		selectedBlockTextArea.render(this, mouseX, mouseY, partialTicks);
		tickTextField.render(this, mouseX, mouseY, partialTicks);
		
		RenderSystem.translate(this, 0, 0, -100);
	}
	
	private ProgramBlock getNextProgramBlock()
	{
		// The first dynamic stack entry is an executable id and takes precedence. Otherwise the
		// first block stack element is matched to a block by its input port id. If both stacks are
		// empty, there is no next block.
		if (!debuggerState.getDynamicStack().isEmpty())
		{
			for (ProgramBlock block : this.getProgram().getProgramBlocks())
			{
				if (block.getExecutable().getId() == debuggerState.getDynamicStack().get(0))
					return block;
			}
		}
		else if (!debuggerState.getBlockStack().isEmpty())
		{
			ProgramDebugger.DebugBlockStackElement element = debuggerState.getBlockStack().get(0);
			
			for (ProgramBlock block : this.getProgram().getProgramBlocks())
			{
				if (block.getExecutable().getPortById(element.inputPortId) != null) 
					return block;
			}
		}
		
		return null;
	}
	
	/** Tries to auto focus the screen onto the next block if allowed. */
	private void tryAutoFocus()
	{
		if (!autoFocus) return;
		
		ProgramBlock nextBlock = getNextProgramBlock();
		
		// The selection follows the next block even while running, and a null next block clears
		// it. The view is recentered only while paused.
		if (selectedBlock != nextBlock)
			selectBlock(nextBlock);
		
		if (!debugControl.isPaused) return;
		
		if (nextBlock == null) return;
		
		// centerX and centerY are the inherited view center, set here to the middle of the block.
		centerX = nextBlock.getX() + nextBlock.getWidth() / 2;
		centerY = nextBlock.getY() + nextBlock.getHeight() / 2;
	}
	
	@Override
	protected Color4f getProgramBlockBackgroundColor(ProgramBlock programBlock)
	{
		ProgramDebugger.DebugBlockStackElement element = getDebugElementFrom(programBlock);
		
		if (element != null) 
		{
			// The next block shows red when it can run now and yellow while its delay is still
			// counting. Other blocks on the stack show blue.
			if (this.getNextProgramBlock() == programBlock)
				return element.executionDelay > 0 ? TSColors.DARK_YELLOW : TSColors.CHRISTMAS_RED;
			else 
				return TSColors.OCEAN_BLUE;
		}
		
		return super.getProgramBlockBackgroundColor(programBlock);
	}
	
	@Override
	protected boolean isProgramBlockFocused(ProgramBlock programBlock)
	{
		return programBlock == selectedBlock;
	}
	
	private ProgramDebugger.DebugBlockStackElement getDebugElementFrom(ProgramBlock programBlock)
	{
		// Returns the first block stack element whose input port belongs to this block's
		// executable, or null if none does.
		for (ProgramDebugger.DebugBlockStackElement element : debuggerState.getBlockStack())
		{
			if (programBlock.getExecutable().getPortById(element.inputPortId) == null)
				continue;
			
			return element;
		}
		
		return null;
	}

	@Override
	public void closeGui() 
	{	
		// Sends the packet with only its first flag set before the screen closes.
		TSNetwork.sendToServer(new PacketInspection.UpdateProgramDebugger(true, false, false));
		super.closeGui();
	}

	@Override
	protected RenderType debugRenderType() 
	{
		return renderType;
	}
}
