package com.synotor.trafficsim.client.screen.lists;

import com.synotor.cmf.client.render.RenderSystem;
import com.synotor.cmf.client.render.Vertex;
import com.synotor.cmf.client.screen.WrapperScreenList;
import com.synotor.cmf.client.screen.WrapperScreenListEntry;
import com.synotor.cmf.util.text.ColoredString;
import com.synotor.cmf.util.text.TextColor;
import com.synotor.trafficsim.client.screen.EditTasksScreen;
import com.synotor.trafficsim.client.screen.widget.TitleTextField;
import com.synotor.trafficsim.simulation.pathing.tasks.VehicleTask;
import com.synotor.trafficsim.util.math.Color4f;

/**
 * Shows the screen's tasks with a custom frame: the default background, top/bottom and selection
 * drawing are switched off and render draws its own.
 */
public class TasksList extends WrapperScreenList {

	private final Color4f black = new Color4f(0, 0, 0, 1);
	private final Color4f white = new Color4f(1, 1, 1, 1);

	private final EditTasksScreen screen;

	public TasksList(EditTasksScreen screen) {
		super(screen);
		this.screen = screen;
	}

	@Override
	public void construct() {
		setRenderBackground(false);
		setRenderTopAndBottom(false);
		setRenderSelection(false);
	}

	@Override
	public void refreshList() {
		clearEntries();
		// Each entry keeps its index so a click maps back to the screen's selected task index.
		for (int i = 0; i < screen.getTasks().size(); i++) {
			addEntry(new TasksListEntry(screen, i, screen.getTasks().get(i)));
		}
	}

	/**
	 * Because we have custom formatting for the list we will need to render the list our self
	 * When we call super.render(...) we will render the entries,
	 * then I've added a Quad as a border around the list for style reasons
	 */
	@Override
	public void render(int mouseX, int mouseY, float partialTicks) {

		// Texture is off only for the two plain colour quads and is turned back on before outlines
		// and text.
		RenderSystem.disableTexture();

		int borderWidth = 3;
		// The white quad sticks out 3 px on every side and the black quad drawn next covers its
		// inside, leaving a 3 px white frame; swapping the order would hide the black fill.
		RenderSystem.renderQuad(screen, white, new Vertex[]{
				new Vertex(getX0() - borderWidth, getY0() - borderWidth, 0), //Top left
				new Vertex(getX0() - borderWidth, getY1() + borderWidth, 0), //Bottom Left
				new Vertex(getX1() + borderWidth, getY1() + borderWidth, 0), //Bottom right
				new Vertex(getX1() + borderWidth, getY0() - borderWidth, 0) //Top right
		});

		RenderSystem.renderQuad(screen, black, new Vertex[]{
				new Vertex(getX0(), getY0(), 0), //Top left
				new Vertex(getX0(), getY1(), 0), //Bottom Left
				new Vertex(getX1(), getY1(), 0), //Bottom right
				new Vertex(getX1(), getY0(), 0) //Top right
		});

		RenderSystem.enableTexture();

		//Render selection here
		for (int i = 0; i < getSize(); i++) {
			// canRender was set by the entry's render on the previous frame, since super.render
			// runs after this loop; it starts false, so no outlines show on the first frame.
			if(((TasksListEntry) getEntry(i)).isCanRender()) {
				// Unselected rows get a black outline, the selected row a dark green one.
				float r = 0.0f,g = 0.0f,b = 0.0f;
				if (isSelectedItem(i)) {
					r = 0.0f;
					g = 0.4f;
					b = 0.0f;
				}
				renderSimpleSelectionOutline(i, 2, r, g, b);
			}
		}

		super.render(mouseX, mouseY, partialTicks);
	}

	@Override
	protected int getScrollbarPosition() {
		return screen.getWidth() - 5;
	}

	@Override
	public int getRowWidth() {
		return this.getWidth() - 30;
	}

	public final class TasksListEntry extends WrapperScreenListEntry {

		private final EditTasksScreen screen;
		private final int index;
		private final VehicleTask task;
		private boolean canRender;

		public TasksListEntry(EditTasksScreen screen, int index, VehicleTask task) {
			this.screen = screen;
			this.index = index;
			this.task = task;
		}

		@Override
		public void render(int yIn, int xIn) {

			//Only draw and place widgets while the entry lies fully inside the list bounds
			if (!(TasksList.this.getY0() + TasksList.this.getHeight() >= yIn + TasksList.this.getItemHeight()
					&& yIn >= TasksList.this.getY0())) {
				// Read by the outline loop in the list's render.
				canRender = false;
				return;
			}

			canRender = true;

			// Only the current task places the shared value fields, side by side 25 px below the
			// row top with 5 px gaps; fields past the task's value count keep their old positions.
			if (screen.getCurrentTask() == task) {
				int currentX = xIn;
				for (int i = 0; i < screen.getTaskValueTextFields().size(); i++) {
					if (i >= task.getNumberValues())
						break;
					TitleTextField textField = screen.getTaskValueTextFields().get(i);
					textField.setX(currentX);
					textField.setY(yIn + 25);
					currentX += (textField.getWidth() + 5);
				}

				if (task.hasCustomEditor()) {
					// The custom editor button follows the last placed field.
					screen.getCustomTaskEditorButton().setX(currentX);
					screen.getCustomTaskEditorButton().setY(yIn + 25);
				}

			} else {
				String s = task.getValuesAsString();

				//Scale the text if it's too long, if the text is really long though we just cut it off at 100
				RenderSystem.drawScaledString(screen, s.substring(0, Math.min(100, s.length())) + ((s.length() > 100) ? "..." : ""), xIn, yIn + 15, TasksList.this.getRowWidth() - 20, false, -1);
			}

			RenderSystem.drawStringShadow(screen, new ColoredString(TextColor.RED).text(task.getTitle()).toMCString(), xIn, yIn + 3, -1);
		}

		@Override
		public boolean mouseClicked() {
			// Clicking the already selected entry deselects it with -1.
			if (screen.getSelectedTaskIndex() != index) {
				screen.setSelectedTask(index);
				screen.updateWidgetStatus();
			} else {
				screen.setSelectedTask(-1);
				screen.updateWidgetStatus();
			}
			return true;
		}

		public boolean isCanRender() {
			return canRender;
		}
	}

}
