/*
 * Keeps a list of hover tooltips, each tied to a parent rectangle, and draws the ones whose parent
 * contains the mouse. addToolTip builds a tooltip with its parent bounds already set and returns
 * it for chained setters, and reset() drops them all. In render, each visible tooltip is placed 5
 * pixels below its parent plus its own offset unless fixed coordinates override that, sized from
 * its text unless an explicit size is set, and drawn as a border quad, a background quad over it,
 * then the text lines.
 */
package com.synotor.cmf.client.screen;

import com.synotor.cmf.client.render.FontSystem;
import com.synotor.cmf.client.render.RenderMode;
import com.synotor.cmf.client.render.RenderProperties;
import com.synotor.cmf.client.render.RenderSystem;
import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.client.render.TextProperties;
import com.synotor.cmf.client.render.Vertex;
import com.synotor.cmf.client.screen.widget.WrapperWidget;
import com.synotor.cmf.util.Color4f;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

public class ToolTipHandler {

	public class ToolTip {
		/**
		 * Boxed so that null means "not fixed"; a non-null value replaces the computed coordinate
		 * outright, ignoring the parent position and the offset.
		 */
		private Float fixedX;
		private Float fixedY;
		/**
		 * x and y are offsets from the default spot under the parent; a width or height of zero or
		 * less means it is sized from the text.
		 */
		private float x, y, width, height;
		private List<String> message;
		private Color4f backgroundColor, borderColor;
		private Rectangle2D parentBounds;

		private ToolTip() {
			this.message = new ArrayList<>();
			backgroundColor = new Color4f(0, 0, 0, 1.0f);
			borderColor = new Color4f(1.0f, 1.0f, 1.0f, 1.0f);
		}

		public ToolTip setFixedXY(Float fixedX, Float fixedY) {
			this.fixedX = fixedX;
			this.fixedY = fixedY;
			return this;
		}

		public ToolTip setXY(float x, float y) {
			this.x = x;
			this.y = y;
			return this;
		}

		public ToolTip setWidthHeight(float width, float height) {
			this.width = width;
			this.height = height;
			return this;
		}

		public ToolTip setMessage(String... message) {
			this.message.clear();
			for (String m : message) {
				this.message.add(m);
			}
			return this;
		}

		public ToolTip setMessage(List<String> message) {
			// Keeps the caller's list itself, so later changes to it show in the tooltip, and a
			// later varargs setMessage will clear that caller's list.
			this.message = message;
			return this;
		}

		public ToolTip setMessage(TextBuilder... message) {
			this.message.clear();
			for (TextBuilder m : message) {
				// Each builder is flattened to a plain string once, at the time it is set.
				this.message.add(m.toMCString());
			}
			return this;
		}

		public ToolTip setBackgroundColor(Color4f backgroundColor) {
			this.backgroundColor = backgroundColor;
			return this;
		}

		public ToolTip setBorderColor(Color4f borderColor) {
			this.borderColor = borderColor;
			return this;
		}

		public ToolTip setParentBounds(int x, int y, int width, int height) {
			this.parentBounds = new Rectangle2D.Double(x, y, width, height);
			return this;
		}

		public ToolTip setParentBounds(double x, double y, double width, double height) {
			this.parentBounds = new Rectangle2D.Double(x, y, width, height);
			return this;
		}
	}

	private List<ToolTip> toolTips;

	public ToolTipHandler() {
		this.toolTips = new ArrayList<>();
	}

	public void render(WrapperScreen screen, double mouseX, double mouseY) {
		int borderWidth = 2;
		for (ToolTip toolTip : toolTips) {
			// Rectangle2D.contains includes the left and top edges but excludes the right and
			// bottom ones.
			if (!toolTip.parentBounds.contains(mouseX, mouseY)) {
				continue;
			}
			float x = (float) (toolTip.parentBounds.getX() + toolTip.x);
			// Example: a parent at (10, 20) of height 12 with zero offsets puts the tooltip at x
			// 10, y 20 + 12 + 0 + 5 = 37.
			float y = (float) (toolTip.parentBounds.getY() + toolTip.parentBounds.getHeight() + toolTip.y + 5);
			if (toolTip.fixedX != null) {
				x = toolTip.fixedX;
			}
			if (toolTip.fixedY != null) {
				y = toolTip.fixedY;
			}
			int longestLine = 0;
			for (String message : toolTip.message) {
				int length = FontSystem.textWidth(message);
				if (longestLine < length) {
					longestLine = length;
				}
			}
			float width = longestLine + 2;
			float height = 1 + toolTip.message.size() * (FontSystem.textHeight() + 1);
			if (toolTip.width > 0) {
				width = toolTip.width;
			}
			if (toolTip.height > 0) {
				height = toolTip.height;
			}
			RenderSystem.QUADS.begin(screen, RenderMode.COLOR);
			// The border quad extends borderWidth past each side, and the background drawn after
			// it covers the middle, leaving a 2-pixel frame; for the example above it spans (8,
			// 35) to (64, 60).
			RenderSystem.QUADS.draw(screen, RenderMode.COLOR, RenderProperties.of(toolTip.borderColor),
					new Vertex(x - borderWidth, y - borderWidth, 0),
					new Vertex(x - borderWidth, y + height + borderWidth, 0),
					new Vertex(x + width + borderWidth, y + height + borderWidth, 0),
					new Vertex(x + width + borderWidth, y - borderWidth, 0)
			);
			RenderSystem.QUADS.draw(screen, RenderMode.COLOR, RenderProperties.of(toolTip.backgroundColor),
					new Vertex(x, y, 0),
					new Vertex(x, y + height, 0),
					new Vertex(x + width, y + height, 0),
					new Vertex(x + width, y, 0)
			);
			RenderSystem.QUADS.end(screen, RenderMode.COLOR);
			float curX = x + 1;
			float curY = y + 1;
			for (String message : toolTip.message) {
				// The text is pushed forward by 100 on z for each line and moved back right after,
				// so it sits in front of the quads with no net translation left over.
				RenderSystem.translate(screen, 0, 0, 100);
				FontSystem.drawString(screen, TextBuilder.of(message), TextProperties.of(), curX, curY);
				RenderSystem.translate(screen, 0, 0, -100);
				// The line advance matches the per-line term used in the auto height, so
				// auto-sized boxes fit their text exactly.
				curY += FontSystem.textHeight() + 1;
			}
		}
	}

	public ToolTip addToolTip(WrapperWidget widget) {
		return addToolTip(widget.getX(), widget.getY(), widget.getWidth(), widget.getHeight());
	}

	public ToolTip addToolTip(int parentX, int parentY, int parentWidth, int parentHeight) {
		ToolTip toolTip = new ToolTip();
		toolTip.setParentBounds(parentX, parentY, parentWidth, parentHeight);
		toolTips.add(toolTip);
		return toolTip;
	}

	public void reset() {
		toolTips.clear();
	}
}
