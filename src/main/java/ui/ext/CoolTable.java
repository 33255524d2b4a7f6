/*
 * Extends JTable with striped row colors that fade toward targets, hover highlighting, pulsed and
 * specially colored rows, and sorting by header click. A daemon Timer ticks every 10 ms; on the
 * Swing event thread each tick moves every row's current colors one step toward its targets and
 * repaints, and the renderer paints those current colors. Mouse listeners change only the targets,
 * so a hover fades in. Every model change calls initColors, which rebuilds the color arrays at the
 * row count. Sorting scores each row, then quick-sorts the scores while swapping table rows,
 * origins and special colors in step.
 */
package ui.ext;

import zalneren.AbsTif;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

@SuppressWarnings("serial")
public class CoolTable extends JTable {
	/**
	 * Header clicks sort only while this is true. sortColumn is the column scored, and reverseSort
	 * mirrors the rows after an ascending sort.
	 */
	private boolean sortable = true;
	private int sortColumn = 0;
	private boolean reverseSort = false;

	/**
	 * Maps a row index to the object the row was built from. swapRows moves entries with their
	 * rows so the keys stay right after sorting.
	 */
	private Map<Integer, Object> rowOrigins = new HashMap<>();

	/**
	 * fg and bg are what the renderer paints, targetFG and targetBG are what each tick moves them
	 * toward, and special overrides the background target. initColors sizes the first four to the
	 * row count; special grows on demand.
	 */
	private Color[] fg, bg, targetFG, targetBG, special;

	private Color mouseOverBackground = new Color(100, 100, 255);
	private Color mouseOverForeground = Color.WHITE;

	// swapping between these 2 is known as pulsing
	private Color pulseBackground = new Color(255, 100, 100);
	private Color pulseForeground = Color.WHITE;

	/** index = row index, value = pulsing bool */
	private boolean[] pulsing = new boolean[0];
	/**
	 * pulseRate is added to pulseAngle on every tick.
	 */
	private double pulseAngle = 0;
	private double pulseRate = 0.05;

	/** the fading timer, running while the table is displayable */
	private Timer timer;

	/**
	 * The timer starts here; addNotify starts another only after removeNotify has cancelled this
	 * one.
	 */
	public CoolTable() {
		setRowHeight(25);
		initRenderer();
		initMouseMotionListener();
		initMouseListeners();
		initModelChangeListener();
		initTimer();
		initColors();
	}

	public CoolTable(String[] headers) {
		this(headers, new boolean[headers.length]);
	}

	public CoolTable(String[] headers, boolean[] editable) {
		this();

		final boolean[] fEditable = editable;
		setModel(new DefaultTableModel(new Object[][] {}, headers) {
			@Override
			public boolean isCellEditable(int row, int col) {
				// The one-argument constructor passes all false, so none of its cells can be
				// edited.
				return fEditable[col];
			}
		});
		// setModel replaced the model that this() attached a listener to, so the new model needs
		// its own.
		initModelChangeListener();
	}

	private void initModelChangeListener() {
		// Every change, including each setValueAt in a sort swap, rebuilds all color arrays and
		// resets the fades to the default stripes.
		getModel().addTableModelListener(new TableModelListener() {
			@Override
			public void tableChanged(TableModelEvent e) {
				initColors(); // allow for resizing
			}
		});
	}

	private void initRenderer() {
		setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
					boolean hasFocus, int row, int column) {
				Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

				// Rows beyond the color arrays keep the default renderer colors.
				if (bg != null && row < bg.length) {
					c.setBackground(bg[row]);
				}
				if (fg != null && row < fg.length) {
					c.setForeground(fg[row]);
				}

				// Pulsed rows show the pulse colors over the faded ones.
				if (row < pulsing.length && pulsing[row]) {
					c.setBackground(getPulsedColor(c.getBackground(), pulseBackground, column));
					c.setForeground(getPulsedColor(c.getForeground(), pulseForeground, column));
				}
				return c;
			}
		});
	}

	private void initMouseMotionListener() {
		addMouseMotionListener(new MouseMotionListener() {
			@Override
			public void mouseDragged(MouseEvent e) {

			}

			@Override
			public void mouseMoved(MouseEvent e) {
				// rowAtPoint gives -1 off the rows, so every row then fades back to its stripe.
				int row = rowAtPoint(e.getPoint());
				for (int i = 0; i < targetBG.length; i++) {
					if (i == row) {
						targetBG[i] = mouseOverBackground;
						targetFG[i] = mouseOverForeground;
					} else {
						targetBG[i] = getDefaultRowColor(i);
						targetFG[i] = Color.BLACK;
					}
				}
			}
		});
	}

	private void initMouseListeners() {
		getTableHeader().addMouseListener(new MouseListener() {
			@Override
			public void mouseClicked(MouseEvent e) {
				headerClicked(columnAtPoint(e.getPoint()));
			}

			@Override
			public void mousePressed(MouseEvent e) {
			}

			@Override
			public void mouseReleased(MouseEvent e) {
			}

			@Override
			public void mouseEntered(MouseEvent e) {
			}

			@Override
			public void mouseExited(MouseEvent e) {
			}
		});

		this.addMouseListener(new MouseListener() {
			@Override
			public void mouseClicked(MouseEvent e) {
			}

			@Override
			public void mousePressed(MouseEvent e) {
			}

			@Override
			public void mouseReleased(MouseEvent e) {
			}

			@Override
			public void mouseEntered(MouseEvent e) {
			}

			@Override
			public void mouseExited(MouseEvent e) {
				// reset
				for (int i = 0; i < targetBG.length; i++) {
					targetBG[i] = getDefaultRowColor(i);
					targetFG[i] = Color.BLACK;
				}
			}
		});

	}

	private void initTimer() {
		// The Timer's own daemon thread fires every 10 ms after a 10 ms start delay, and hands the
		// work to the Swing event thread, which also replaces the color arrays.
		timer = new Timer(true);
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						shiftRowColors();

						// advance the pulse phase and redraw
						pulseAngle += pulseRate;
						repaint();
					}
				});
			}
		}, 10, 10);
	}

	@Override
	public void addNotify() {
		super.addNotify();
		// a table shown again after removeNotify fades again
		if (timer == null) {
			initTimer();
		}
	}

	@Override
	public void removeNotify() {
		super.removeNotify();
		// a window disposed twice removes its tables twice
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	public void sort() {
		int n = getRowCount();
		double[] scoreArr = new double[n];
		for (int i = 0; i < n; i++) {
			scoreArr[i] = getRowSortScore(i);
		}
		// An empty table has nothing to sort.
		if (n > 0) {
			quickSort(scoreArr, 0, n - 1);
		}

		// Descending order mirrors the ascending rows: for 5 rows, 0 swaps with 4 and 1 with 3,
		// and row 2 stays.
		if (reverseSort) {
			for (int i = 0; i < n / 2; i++) {
				swapRows(i, n - 1 - i);
			}
		}

	}

	/**
	 * Hoare-style partitioning on the scores; each swap is repeated on the table with swapRows, so
	 * the rows end in score order. left and right must be valid indices.
	 */
	private void quickSort(double[] scoreArr, int left, int right) {
		int i = left, j = right;
		double pivot = scoreArr[(left + right) / 2];

		while (i <= j) {
			while (scoreArr[i] < pivot)
				i++;
			while (scoreArr[j] > pivot)
				j--;
			if (i <= j) {
				double tmp = scoreArr[i];
				scoreArr[i] = scoreArr[j];
				scoreArr[j] = tmp;
				swapRows(i, j);
				i++;
				j--;
			}
		}

		if (left < j) {
			quickSort(scoreArr, left, j);
		}

		if (i < right) {
			quickSort(scoreArr, i, right);
		}
	}

	/**
	 * Clicking the current sort column flips the direction; another column changes the column but
	 * keeps the direction. As sortColumn starts at 0, a first click on column 0 sorts descending.
	 */
	protected void headerClicked(int col) {
		if (sortable) {
			if (sortColumn == col) {
				reverseSort = !reverseSort;
			} else {
				setSortColumn(col);
			}
			sort();
		}
	}

	public void setSortable(boolean sortable) {
		this.sortable = sortable;
	}

	public void setSortColumn(int sortColumn) {
		this.sortColumn = sortColumn;
	}

	/**
	 * Uses the stored AbsTif origin if present, else the cell in sortColumn: a parsed double, then
	 * the string's digits as an integer, then its compareTo against a fixed word, else 0. "ab12c3"
	 * scores 123, and "x" scores 55, the gap from 'A'.
	 */
	private double getRowSortScore(int i) {
		// check to see if this has an original object set - if so, take the
		// ATRowScorer
		if (rowOrigins != null && rowOrigins.containsKey(i)
				&& AbsTif.class.isAssignableFrom(rowOrigins.get(i).getClass())) {
			if (AbsTif.class.isAssignableFrom(rowOrigins.get(i).getClass())) {
				return ATRowScorer.getSortScore((AbsTif) rowOrigins.get(i), sortColumn);
			} else if (long.class.isAssignableFrom(rowOrigins.get(i).getClass())) {
				return (Double) rowOrigins.get(i);
			}
		}

		Object cellValue = getValueAt(i, sortColumn);
		try {
			return getDouble(cellValue);
		} catch (Exception e) {
			if (cellValue != null && String.class.isAssignableFrom(cellValue.getClass())) {
				String s = (String) cellValue;
				try {
					// A string with no digits, or only zeros, gives an empty result, which
					// parseInt rejects.
					return Integer.parseInt(onlyNumbers(s));
				} catch (Exception e1) {
					return s.compareTo("AAAAAAA");
				}

			}
		}

		return 0;
	}

	/**
	 * Keeps at most nine digits, so the number fits in an int, then strips leading zeros: "00a45"
	 * gives "45".
	 */
	private String onlyNumbers(String s) {
		String result = "";
		for (char c : s.toCharArray()) {
			try {
				Integer.parseInt(String.valueOf(c));
				result += c;
			} catch (Exception e) {
			}
			if (result.length() > 8) {
				break;
			}
		}

		while (result.startsWith("0")) {
			result = result.substring(1);
		}

		return result;
	}

	private double getDouble(Object obj) throws Exception {
		return Double.parseDouble(obj.toString());
	}

	/**
	 * Swaps every cell of the two rows through the model, which fires a change per cell, then
	 * swaps origins and special colors so they stay with their rows.
	 */
	private void swapRows(int first, int second) {
		int cols = getColumnCount();
		Object[] temp = new Object[cols];
		for (int i = 0; i < cols; i++) {
			temp[i] = getValueAt(first, i);
		}
		for (int i = 0; i < cols; i++) {
			setValueAt(getValueAt(second, i), first, i);
			setValueAt(temp[i], second, i);
		}

		// Origins move only when both rows have one.
		if (rowOrigins.containsKey(first) && rowOrigins.containsKey(second)) {
			Object oTemp = rowOrigins.get(first);
			rowOrigins.put(first, rowOrigins.get(second));
			rowOrigins.put(second, oTemp);
		}

		if (special == null) {
			special = new Color[0];
		}
		// special grows to cover both rows, so a color can swap into a row past its old length.
		if (special.length < first + 1 || special.length < second + 1) {
			special = Arrays.copyOf(special, Math.max(first + 1, second + 1));
		}
		Color cTemp = special[first];
		special[first] = special[second];
		special[second] = cTemp;
	}

	private Color getPulsedColor(Color original, Color max, int column) {
		return max;
	}

	/**
	 * Even rows are light grey and odd rows white, the default stripes.
	 */
	private Color getDefaultRowColor(int row) {
		if (row % 2 == 0) {
			return new Color(220, 220, 220);
		}
		return Color.WHITE;
	}

	/**
	 * The bound keeps indices inside arrays rebuilt at a different size. A special color takes the
	 * place of the background target; a failing row is printed and the rest still shift.
	 */
	private void shiftRowColors() {
		int n = Math.min(this.getRowCount(), targetBG.length);

		for (int i = 0; i < n; i++) {
			try {
				if (special != null && i < special.length && special[i] != null && i < bg.length && bg[i] != null) {
					bg[i] = shiftColor(bg[i], special[i]);
				} else if (bg[i] != null && targetBG[i] != null) {
					bg[i] = shiftColor(bg[i], targetBG[i]);
				}

				if (fg[i] != null && targetFG[i] != null) {
					fg[i] = shiftColor(fg[i], targetFG[i]);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Moves each channel a twentieth of its gap, at least 1, and leaves it when equal. For 220
	 * toward 100 the step is 120 / 20 = 6, giving 214; a gap of 5 steps by 1. A null on either
	 * side gives null.
	 */
	private Color shiftColor(Color current, Color target) {
		if (current == null) {
			return null;
		}
		if (target == null) {
			return null;
		}

		int tr = target.getRed();
		int tg = target.getGreen();
		int tb = target.getBlue();

		int r = current.getRed();
		int g = current.getGreen();
		int b = current.getBlue();

		r += (int) Math.signum(tr - r) * Math.max(1, Math.abs(tr - r) / 20);
		g += (int) Math.signum(tg - g) * Math.max(1, Math.abs(tg - g) / 20);
		b += (int) Math.signum(tb - b) * Math.max(1, Math.abs(tb - b) / 20);

		Color result = new Color(r, g, b);

		return result;
	}

	/**
	 * All four arrays start at the stripe and black, so earlier fades and hover targets are lost.
	 */
	private void initColors() {
		int n = this.getRowCount();
		bg = new Color[n];
		fg = new Color[n];
		targetFG = new Color[n];
		targetBG = new Color[n];

		for (int i = 0; i < n; i++) {
			bg[i] = getDefaultRowColor(i);
			targetBG[i] = bg[i];
			fg[i] = Color.BLACK;
			targetFG[i] = Color.BLACK;
		}
	}

	public Color getMouseOverBackground() {
		return mouseOverBackground;
	}

	public Color getMouseOverForeground() {
		return mouseOverForeground;
	}

	public boolean isPulsed(int row) {
		if (row < pulsing.length) {
			return pulsing[row];
		}
		return false;
	}

	public double getPulseRate() {
		return pulseRate;
	}

	/**
	 * Grows special to reach row; the background fades toward the color rather than switching to
	 * it.
	 */
	public void setSpecialRowColor(int row, Color color) {
		if (special == null) {
			special = new Color[0];
		}
		if (row >= special.length) {
			special = Arrays.copyOf(special, row + 1);
		}
		special[row] = color;
	}

	/**
	 * Dropping the array removes every special color; rows fade back to their targets.
	 */
	public void clearSpecialColors() {
		special = null;
	}

	public void removeSpecialColor(int row) {
		if (special != null && row < special.length) {
			special[row] = null;
		}
	}

	public void setColumnsDraggable(boolean draggable) {
		getTableHeader().setReorderingAllowed(draggable);
	}

	public void setMouseOverColors(Color foreground, Color background) {
		mouseOverBackground = background;
		mouseOverForeground = foreground;
	}

	public void setPulseColors(Color foreground, Color background) {
		pulseForeground = foreground;
		pulseBackground = background;
	}

	/**
	 * Negative rows are ignored; the array grows to reach row, and the row stays pulsed until
	 * unpulsed or cancelled.
	 */
	public void pulseRow(int row) {
		if (row < 0) {
			return;
		}
		if (row >= pulsing.length) {
			pulsing = Arrays.copyOf(pulsing, row + 1);
		}
		pulsing[row] = true;
	}

	public void unpulseRow(int row) {
		if (row < pulsing.length) {
			pulsing[row] = false;
		}
	}

	public void setPulseRate(double rate) {
		pulseRate = rate;
	}

	public void setPulsed(int row, boolean pulsed) {
		if (pulsed) {
			pulseRow(row);
		} else {
			unpulseRow(row);
		}
	}

	public void cancelPulsing() {
		pulsing = new boolean[0];
	}

	public void clearData() {
		((DefaultTableModel) getModel()).setNumRows(0);
		// origins, special colors and pulses belong to the removed rows
		rowOrigins.clear();
		special = null;
		pulsing = new boolean[0];
	}

	/**
	 * The row count before adding is the index the new row gets, so the origin is keyed to it.
	 */
	public void addRowWithOrigin(Object origin, Object[] rowData) {
		// this saves for sorting
		int n = getModel().getRowCount();
		rowOrigins.put(n, origin);
		addRow(rowData);
	}

	/**
	 * Each value is stored as its toString text and nulls stay null, so sorting parses numbers
	 * back out of strings.
	 */
	public void addRow(Object[] rowData) {
		int n = rowData.length;
		String[] sData = new String[n];
		for (int i = 0; i < n; i++) {
			if (rowData[i] != null) {
				sData[i] = rowData[i].toString();
			}
		}
		((DefaultTableModel) getModel()).addRow(sData);
		initColors();
	}

	/**
	 * The loop tests i only before each row of six, so 17 rows are added, the last holding 96 to
	 * 101.
	 */
	public static void main(String[] args) {
		JFrame frame = new JFrame();
		frame.setSize(new Dimension(400, 400));
		frame.setLocationRelativeTo(null);
		frame.setLayout(new BorderLayout());

		for (String s : new String[] { "North", "South", "East", "West" }) {
			frame.add(new JPanel(), s);
		}

		CoolTable test = new CoolTable(new String[] { "h1", "h2", "h3", "h4", "h5", "h6" });
		test.setPulseColors(Color.WHITE, new Color(0, 200, 0));
		int i = 0;
		while (i < 100) {
			test.addRow(new Integer[] { i++, i++, i++, i++, i++, i++ });
		}
		test.setColumnsDraggable(false);
		JScrollPane jsp = new JScrollPane(test);
		frame.add(jsp, BorderLayout.CENTER);

		frame.setVisible(true);
	}
}
