/*
 * Renders a table cell as a toggle button that shows whether the row's image is chosen for a
 * selection column. The image list and selection indices are static, shared by every instance, and
 * must be passed in before the first paint. Each call finds the image whose short name equals the
 * row's column 0, disables the button when that image lacks data for the steady or saturation
 * column, and otherwise disables and colors any cell found in the selection indices.
 */
package ui.ext;

import zalneren.AbsTif;

import java.awt.Component;
import java.util.List;

import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

import ui.UIConstants;

@SuppressWarnings("serial")
public class SelectionButtonRenderer extends JToggleButton implements TableCellRenderer {
	private static List<AbsTif> images;
	private static int[][] selectionIndices;
	private int steadySelectionCol, satSelectionCol;

	public SelectionButtonRenderer(int steady, int sat) {
		setOpaque(true);
		this.steadySelectionCol = steady;
		this.satSelectionCol = sat;
	}

	public static void passImages(List<AbsTif> imgs) {
		images = imgs;
	}

	public static void passSelectionIndices(int[][] si) {
		selectionIndices = si;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		setText(value == null ? "" : value.toString());

		// Falls back to the first image, so the list must hold at least one.
		AbsTif thisImage = images.get(0);
		for (AbsTif at : images) {
			if (at.getShortName().equals(table.getValueAt(row, 0))) {
				thisImage = at;
				break;
			}
		}

		// If a check throws, the cell is drawn enabled as below.
		try {
			// don't show selection if data not yet considered
			if ((column == steadySelectionCol && !thisImage.hasSteadyImage())
					|| (column == satSelectionCol && !thisImage.hasSaturationImage())) {
				setEnabled(false);
				setForeground(table.getForeground());
				setBackground(UIManager.getColor("Button.background"));
				return this;
			}
		} catch (Exception e) {

		}

		setEnabled(true);
		setForeground(table.getForeground());
		setBackground(UIManager.getColor("Button.background"));

		// mark selection
		for (int i = 0; i < selectionIndices.length; i++) {
			// Entry i holds a row and a column offset from steadySelectionCol, and colors that
			// cell with selectionCols[i].
			if (selectionIndices[i][1] + steadySelectionCol == column && row == selectionIndices[i][0]) {
				setEnabled(false);
				setBackground(UIConstants.selectionCols[i]);
			}
		}

		return this;
	}
}
