/*
 * Task block that writes text into every text element, on any display, whose tag matches a regular
 * expression. The tag is decoded with StringCodes and compiled to check it. It is then matched
 * against each element's whole tag across all canvases of the context's display provider,
 * collecting matching elements and the names of their displays. Each TextCanvasElement among them
 * gets the text, decoded with a context bound to that element, and the affected displays are
 * flagged for sending to clients. Every return in execute, including the one for an invalid regex,
 * uses ranOutputPort.
 */
package com.synotor.trafficsim.simulation.program.executables.simulation.display;

import com.synotor.trafficsim.simulation.canvas.TSCanvas;
import com.synotor.trafficsim.simulation.canvas.TSCanvasElement;
import com.synotor.trafficsim.simulation.canvas.TextCanvasElement;
import com.synotor.trafficsim.simulation.program.BlockStackElement;
import com.synotor.trafficsim.simulation.program.ContextProvider;
import com.synotor.trafficsim.simulation.program.ProgramInterpreter;
import com.synotor.trafficsim.simulation.program.executables.ExeMessage;
import com.synotor.trafficsim.simulation.program.executables.ExeResult;
import com.synotor.trafficsim.simulation.program.executables.ExeUIProvider;
import com.synotor.trafficsim.simulation.program.executables.ProgramExeType;
import com.synotor.trafficsim.simulation.program.executables.base.PETask;
import com.synotor.trafficsim.util.text.StringCodes;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class PESetDisplayText extends PETask {

	/**
	 * Used as a regex that must match the whole element tag, so an empty pattern matches only
	 * elements whose tag is empty.
	 */
	private String tag = "";
	/**
	 * Decoded separately for each element, so codes in it can resolve differently per element.
	 */
	private String text = "";

	public PESetDisplayText(int id) {
		super(id);

		// Row 0 is the title message, row 1 the tag field and row 2 the text field; each responder
		// writes straight into its field.
		setupStackedButtonListButtonTextFieldMessageUI((elementIndex, elementProvider) -> {
			if (elementIndex == 0) {
				elementProvider.add(new ExeUIProvider.Message("", true));
			} else if (elementIndex == 1) {
				elementProvider.add(new ExeUIProvider.TextField()
						.setResponder(text -> tag = text)
						.setPlaceHolder("tag"));
			} else if (elementIndex == 2) {
				elementProvider.add(new ExeUIProvider.TextField()
						.setResponder(text -> this.text = text)
						.setPlaceHolder("text"));
			}
		}, elementIndex -> 0, (elementIndex, listIndex) -> {
			// Rows 1 and 2 echo the current tag and text, so the fields show the saved values.
			if (elementIndex == 0) {
				return "Set element text";
			} else if (elementIndex == 1) {
				return tag;
			} else if (elementIndex == 2) {
				return text;
			}else {
				return "";
			}
		});
	}

	@Override
	public ExeResult execute(BlockStackElement blockStackElement, ProgramInterpreter interpreter) {
		List<TSCanvasElement> elementsToAnimate = new ArrayList<>();
		// A set, so a display with several matching elements is flagged only once.
		Set<String> affectedDisplays = new HashSet<>();

		String tag = StringCodes.decode(this.tag, interpreter.getContext());
		// Compiling once up front turns a bad pattern into a readable exception message; without
		// it the matches call in the loop would throw PatternSyntaxException instead.
		try {
			Pattern.compile(tag);
		} catch (PatternSyntaxException e) {
			return ExeResult.of(ExeMessage.exception("The tag regex '" + tag + "' is invalid: " + e.getDescription()), ranOutputPort, blockStackElement.getData());
		}

		Map<String, TSCanvas> canvasMap = interpreter.getContext().getDisplayProvider().getCanvasMap();

		for (String display : canvasMap.keySet()) {
			TSCanvas canvas = canvasMap.get(display);

			for (TSCanvasElement element : canvas.getElements()) {
				if (!element.getTag().matches(tag))
					continue;

				elementsToAnimate.add(element);
				affectedDisplays.add(display);
			}
		}

		// Non-text elements count toward this check, so if only non-text elements match, the loop
		// below changes nothing, yet the displays are flagged and success is reported.
		if (elementsToAnimate.isEmpty())
			return ExeResult.of(ExeMessage.neutral("There exist no elements that can be animated."), ranOutputPort, blockStackElement.getData());

		for (TSCanvasElement e : elementsToAnimate) {
			if (!(e instanceof TextCanvasElement textElement))
				continue;

			// A new ContextProvider built from the interpreter's context, with the current element
			// set, is used for decoding, so codes can refer to that element.
			textElement.setRawText(StringCodes.decode(text, new ContextProvider(interpreter.getContext())
					.setCanvasElement(e)));
		}

		// Only displays that held at least one matching element are flagged for sending to
		// clients.
		interpreter.getContext().getDisplayProvider().setDisplaysShouldUpdateToClient(affectedDisplays);

		return ExeResult.of(ExeMessage.finalResult("Applied the text to all applicable elements."), ranOutputPort, blockStackElement.getData());
	}

	@Override
	public void readData(Map<String, String> data) throws Exception {
		if (data.containsKey("tag"))
			tag = data.get("tag");
		if (data.containsKey("text"))
			text = data.get("text");
	}

	@Override
	public void writeData(Map<String, String> data) {
		data.put("tag", tag);
		data.put("text", text);
	}

	@Override
	public int getHeight() {
		return super.getHeight() - 20;
	}

	@Override
	protected boolean hasDefaultOutputPort() {
		return true;
	}

	@Override
	protected boolean hasSuccessOutputPort() {
		return false;
	}

	@Override
	public ProgramExeType getType() {
		return ProgramExeType.SET_DISPLAY_TEXT;
	}

}
