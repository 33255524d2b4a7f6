package ui;

import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import ui.ext.CoolTable;

/**
   Drives the program's windows from a test: finds windows and components,
   clicks buttons, menu items, table cells and headers on the event thread,
   and builds an experiment folder to load.
 */
public class Gui {
	/** how long to wait for a window, in milliseconds */
	private static final long timeout = 15000;
	/** the status of the last System.exit that was stopped, or null */
	public static volatile Integer exitStatus = null;

	/** runs a task on the event thread and returns its result */
	public static <T> T edt(Callable<T> task) throws Exception{
		if(SwingUtilities.isEventDispatchThread()){
			return task.call();
		}
		AtomicReference<T> result = new AtomicReference<T>();
		AtomicReference<Exception> error = new AtomicReference<Exception>();
		SwingUtilities.invokeAndWait(() -> {
			try{
				result.set(task.call());
			}catch(Exception e){
				error.set(e);
			}
		});
		if(error.get() != null){
			throw error.get();
		}
		return result.get();
	}

	/** runs a task later on the event thread, for actions that may open a modal dialog */
	public static void later(Runnable task){
		SwingUtilities.invokeLater(task);
	}

	/** waits for all pending events to be handled */
	public static void settle() throws Exception{
		Thread.sleep(150);
		edt(() -> null);
	}

	/** the title of a frame or dialog */
	public static String title(Window w){
		if(w instanceof Frame){
			return ((Frame) w).getTitle();
		}
		if(w instanceof Dialog){
			return ((Dialog) w).getTitle();
		}
		return null;
	}

	/** waits for a showing window that matches */
	public static Window waitFor(Predicate<Window> test, String what) throws Exception{
		long end = System.currentTimeMillis() + timeout;
		while(System.currentTimeMillis() < end){
			Window found = edt(() -> {
				for(Window w : Window.getWindows()){
					if(w.isShowing() && test.test(w)){
						return w;
					}
				}
				return null;
			});
			if(found != null){
				settle();
				return found;
			}
			Thread.sleep(50);
		}
		fail("no window: " + what);
		return null;
	}

	/** waits for a showing window with the given title */
	public static Window waitFor(String title) throws Exception{
		return waitFor(w -> title.equals(title(w)), title);
	}

	/** waits for a showing window of the given class */
	public static <T extends Window> T waitFor(Class<T> type) throws Exception{
		return type.cast(waitFor(w -> type.isInstance(w), type.getName()));
	}

	/** the showing windows of a class */
	public static <T extends Window> List<T> showingWindows(Class<T> type) throws Exception{
		return edt(() -> {
			List<T> result = new ArrayList<T>();
			for(Window w : Window.getWindows()){
				if(w.isShowing() && type.isInstance(w)){
					result.add(type.cast(w));
				}
			}
			return result;
		});
	}

	/** all components of a class beneath a container, menus included */
	public static <T extends Component> List<T> all(Container c, Class<T> type){
		List<T> result = new ArrayList<T>();
		collect(c, type, result);
		return result;
	}

	private static <T extends Component> void collect(Component c, Class<T> type, List<T> result){
		if(type.isInstance(c)){
			result.add(type.cast(c));
		}
		if(c instanceof javax.swing.JMenu){
			for(Component child : ((javax.swing.JMenu) c).getMenuComponents()){
				collect(child, type, result);
			}
		}
		if(c instanceof Container){
			for(Component child : ((Container) c).getComponents()){
				collect(child, type, result);
			}
		}
	}

	/** the first component of a class beneath a container that matches */
	public static <T extends Component> T find(Container c, Class<T> type, Predicate<T> test) throws Exception{
		return edt(() -> {
			for(T t : all(c, type)){
				if(test.test(t)){
					return t;
				}
			}
			throw new AssertionError("no " + type.getSimpleName() + " found");
		});
	}

	/** the button or menu item with the given text or tooltip */
	public static AbstractButton button(Container c, String textOrTip) throws Exception{
		return find(c, AbstractButton.class, b -> textOrTip.equals(b.getText()) || textOrTip.equals(b.getToolTipText()));
	}

	/** clicks the button or menu item with the given text or tooltip */
	public static void click(Container c, String textOrTip) throws Exception{
		AbstractButton b = button(c, textOrTip);
		later(() -> b.doClick());
		settle();
	}

	/** clicks a menu item of a window's menu bar */
	public static void menu(Window w, String text) throws Exception{
		JMenuItem item = find(w, JMenuItem.class, m -> text.equals(m.getText()));
		later(() -> item.doClick());
		settle();
	}

	/** types a name into the main window's name field and presses Generate */
	public static void generate(Window main, String name) throws Exception{
		edt(() -> {
			find(main, JTextField.class, f -> true).setText(name);
			return null;
		});
		click(main, "Generate");
	}

	/** the message shown by an option pane dialog */
	public static String message(Window dialog) throws Exception{
		return edt(() -> String.valueOf(all(dialog, JOptionPane.class).get(0).getMessage()));
	}

	/** waits for a dialog, returns its message and answers it with the given button */
	public static String answer(String title, String buttonText) throws Exception{
		Window w = waitFor(title);
		String msg = message(w);
		click(w, buttonText);
		return msg;
	}

	/** presses and releases the mouse on a table cell, as a click does */
	public static void clickCell(JTable table, int row, int col) throws Exception{
		Rectangle r = edt(() -> table.getCellRect(row, col, true));
		Point p = new Point(r.x + r.width / 2, r.y + r.height / 2);
		later(() -> {
			for(int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED}){
				table.dispatchEvent(new MouseEvent(table, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, p.x, p.y, 1, false, MouseEvent.BUTTON1));
			}
		});
		settle();
	}

	/** clicks a column header of a table */
	public static void clickHeader(JTable table, int col) throws Exception{
		Rectangle r = edt(() -> table.getTableHeader().getHeaderRect(col));
		later(() -> table.getTableHeader().dispatchEvent(new MouseEvent(table.getTableHeader(), MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, r.x + r.width / 2, r.y + r.height / 2, 1, false, MouseEvent.BUTTON1)));
		settle();
	}

	/** moves the mouse over a table row and returns the tooltip that the table then shows */
	public static String hover(JTable table, int row) throws Exception{
		Rectangle r = edt(() -> table.getCellRect(row, 1, true));
		return edt(() -> {
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0, r.x + 2, r.y + 2, 0, false));
			return ((JComponent) table).getToolTipText();
		});
	}

	/** the main window's image table (eight columns) or calculation table (two) */
	public static CoolTable table(Window w, int columns) throws Exception{
		return find(w, CoolTable.class, t -> t.getColumnCount() == columns);
	}

	/** the text of every cell of a table column */
	public static List<String> column(JTable table, int col) throws Exception{
		return edt(() -> {
			List<String> result = new ArrayList<String>();
			for(int r = 0; r < table.getRowCount(); r++){
				result.add((String) table.getValueAt(r, col));
			}
			return result;
		});
	}

	/** selects the named folder beneath the root of an open image-folder chooser and presses select */
	public static void chooseFolder(String name) throws Exception{
		Window chooser = waitFor(w -> w instanceof DirChooser, "image folder chooser");
		JTree tree = find(chooser, JTree.class, t -> true);
		edt(() -> {
			Object root = tree.getModel().getRoot();
			for(int i = 0; i < tree.getModel().getChildCount(root); i++){
				Object child = tree.getModel().getChild(root, i);
				if(child.toString().equals(name)){
					tree.setSelectionPath(new TreePath(new Object[] {root, child}));
				}
			}
			return null;
		});
		click(chooser, "select");
	}

	/** starts the program as a user does, in the background */
	public static void start(String... args){
		new Thread(() -> AGInterface.main(args)).start();
	}

	/** starts the program with an input, picks the "images" folder and returns the main window */
	public static AGInterface load(String ijPath, File input) throws Exception{
		start(ijPath, input.getAbsolutePath());
		chooseFolder("images");
		return waitFor(AGInterface.class);
	}

	/**
	  Builds an experiment folder: the test resource of the given name as its input,
	  and an "images" folder with a tif file for each name, oldest first
	 */
	public static File experiment(File dir, String resource, String... tifNames) throws Exception{
		File images = new File(dir, "images");
		images.mkdirs();
		long time = 1000000000000L;
		for(String name : tifNames){
			File tif = new File(images, name);
			tif.createNewFile();
			tif.setLastModified(time += 60000);
		}
		File input = new File(dir, resource);
		Files.copy(Gui.class.getResourceAsStream("/" + resource), input.toPath());
		return input;
	}

	/** the tif names that experiment.xml refers to */
	public static final String[] xmlTifs = {"leaf01_cam_0.tif", "leaf02_cam_0.tif", "leaf03_cam_0.tif", "leaf04_cam_0.tif", "leaf05_cam_0.tif"};

	/** stops System.exit, recording its status in exitStatus */
	public static void trapExit(){
		exitStatus = null;
		System.setSecurityManager(new SecurityManager(){
			@Override
			public void checkPermission(Permission perm){}
			@Override
			public void checkPermission(Permission perm, Object context){}
			@Override
			public void checkExit(int status){
				// a frame that exits on close asks the same question when it is set up
				for(StackTraceElement e : Thread.currentThread().getStackTrace()){
					if(e.getMethodName().equals("setDefaultCloseOperation")){
						return;
					}
				}
				exitStatus = status;
				throw new SecurityException("exit " + status);
			}
		});
	}

	/** lets System.exit work again and closes every window */
	public static void cleanUp() throws Exception{
		System.setSecurityManager(null);
		edt(() -> {
			for(Window w : Window.getWindows()){
				w.dispose();
			}
			return null;
		});
		settle();
	}
}
