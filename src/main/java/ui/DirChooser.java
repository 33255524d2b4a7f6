package ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
   The DirChooser class is a JDialog that allows
   the user to choose a directory (including subdirectories)
   from a list of all directories beneath a root.
   <br>
   To create a new DirChooser, use one of the constructors:
   <br>
   <br>
   DirChooser(String initPath);
   <br>
   DirChooser(String initPath, String dialogTitle);
   <br>
   DirChooser(String initPath, String dialogTitle, Window parent);
   <br>
   <br>
   Once the instance is constructed, it may be shown with setVisible(true).  If the user hits "cancel" or otherwise aborts,
   the getSelection method will return null.
   <br><br>
   If the user selects an option, this option may be retrieved by the getSelection method.
 */
public class DirChooser extends JDialog{
	/** the default size of this DirChooser */
	private static final Dimension defaultSize = new Dimension(400, 400);
	/** the pane that allows the selection of an actual directory */
	private DirTreePane treePane;
	/** the view of the current selection to the user */
	private JTextField pathView;
	/** whether this DirChooser has been aborted */
	private boolean cancelled = false;
	
	/**
	  Initializes a DirChooser with the given root directory
	  @param initPath  the root directory for this DirChooser
	 */
	public DirChooser(String initPath){
		// Delegates with a null parent, so the dialog is centred on the screen rather than over a
		// window.
		this(initPath, "select a directory", null);
	}
	
	/**
	  Initializes a DirChooser with the given root directory and window title
	  @param initPath  the root directory for this DirChooser
	  @param dialogTitle  the title of this Dialog
	 */
	public DirChooser(String initPath, String dialogTitle){
		this(initPath, dialogTitle, null);
	}
	
	/**
	  Initializes a DirChooser with the given root directory, window title, and parent
	  @param initPath  the root directory for this DirChooser
	  @param dialogTitle  the title of this Dialog
	  @param parent  this DirChooser's parent (to assist with location on screen)
	 */
	public DirChooser(String initPath, String dialogTitle, Window parent){
		// Application-modal, so setVisible(true) blocks the caller until the dialog is hidden, and
		// getSelection can be read right after it returns.
		super(parent, Dialog.ModalityType.APPLICATION_MODAL);
		setTitle(dialogTitle);
		setSize(defaultSize);
		setBackground(new Color(240, 240, 240));
		// Closing the window goes through close() so it counts as an abort; hiding the dialog
		// without setting cancelled would count as a selection.
		addWindowListener(new WindowAdapter(){
			@Override
			public void windowClosing(WindowEvent e){
				close();
			}
		});
		BorderLayout layout = new BorderLayout();
		setLayout(layout);
		// create the content pane
		JPanel cPanel = new JPanel();
		BorderLayout cLayout = new BorderLayout();
		cLayout.setHgap(5);
		cLayout.setVgap(5);
		cPanel.setLayout(cLayout);
		add(cPanel, BorderLayout.CENTER);
		// add the four border areas
		add(new JPanel(), BorderLayout.EAST);
		add(new JPanel(), BorderLayout.WEST);
		add(new JPanel(), BorderLayout.NORTH);
		add(new JPanel(), BorderLayout.SOUTH);
		
		// add a section to indicate the selected directory
		pathView = new JTextField();
			pathView.setText("< nothing selected >");
			pathView.setOpaque(false);
			pathView.setEditable(false);
		cPanel.add(pathView, BorderLayout.NORTH);
		// add the tree selection pane
		treePane = new DirTreePane(initPath, false);
			// The path view is refreshed on every property change the tree pane reports, not only
			// on selection changes.
			treePane.addPropertyChangeListener(new PropertyChangeListener(){
				@Override
				public void propertyChange(PropertyChangeEvent evt){
					try{
						pathView.setText(getSelection());
					}catch(Exception e){
						pathView.setText("< nothing selected >");
					}
				}
			});
		cPanel.add(treePane, BorderLayout.CENTER);
		treePane.getTree().addMouseListener(new MouseAdapter(){
			@Override
			public void mouseClicked(MouseEvent evt){
				// Any double-click on the tree ends the dialog as a selection, since cancelled
				// stays false, even when nothing is selected.
				if(evt.getClickCount() >= 2){
					DirChooser.this.setVisible(false); // indicate finished selection on double-click
				}
			}
		});
		// add buttons to indicate complete selection or abort
		JPanel dbPanel = new JPanel();
		// Each panel gets its own layout with the same gaps, because a BorderLayout records which
		// component sits in each region and cannot be shared between containers.
		BorderLayout dbLayout = clone(cLayout);
		dbPanel.setLayout(dbLayout);
		cPanel.add(dbPanel, BorderLayout.SOUTH);
		JPanel innerPanel = new JPanel();
		BorderLayout iLayout = clone(cLayout);
		innerPanel.setLayout(iLayout);
		dbPanel.add(innerPanel, BorderLayout.CENTER);
		dbPanel.add(new JPanel(), BorderLayout.EAST);
		dbPanel.add(new JPanel(), BorderLayout.WEST);
		
		JButton doneButton = new JButton("select");
			doneButton.addActionListener(new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent e){
					// Hiding without setting cancelled marks a completed selection.
					DirChooser.this.setVisible(false);
				}
			});
			innerPanel.add(doneButton, BorderLayout.EAST);
		JButton cancelButton = new JButton("cancel");
			cancelButton.addActionListener(new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent e){
					close();
				}
			});
			innerPanel.add(cancelButton, BorderLayout.WEST);
		
		// Placed after setSize so the position is computed from the final size.
		setLocationRelativeTo(parent);
		
		// Must stay the last step: it only walks components already added, so anything added
		// afterwards would not react to Enter.
		supportReturnKey(this);
	}
	
	/**
	  Adds keyListener to c and any components it contains such that
	  when <i>return</i> is pressed, this DirChooser will indicate
	  that it is finished
	  @param c  a Component
	 */
	private void supportReturnKey(Component c){
		c.addKeyListener(new KeyAdapter(){
			@Override
			public void keyPressed(KeyEvent e){
				if(e.getKeyCode() == KeyEvent.VK_ENTER){
					DirChooser.this.setVisible(false);
				}
			}
			@Override
			public void keyReleased(KeyEvent e){}
			@Override
			public void keyTyped(KeyEvent e){}
		});
		// Recurses into every container, so the focused child at any depth receives the listener.
		if(Container.class.isAssignableFrom(c.getClass())){
			for(Component child : ((Container)c).getComponents()){
				supportReturnKey(child);
			}
		}
	}
	
	/**
	  Constructs and returns a new BorderLayout with the same hgap and vgap as {@code other}
	  @param other  another BorderLayout, whose gaps to match
	  @return a new BorderLayout with gaps matching {@code other}
	 */
	private BorderLayout clone(BorderLayout other){
		BorderLayout result = new BorderLayout();
		result.setHgap(other.getHgap());
		result.setVgap(other.getVgap());
		return result;
	}
	
	/**
	  Aborts this DirChooser
	 */
	private void close(){
		// The flag is set before hiding, so getSelection already reports null when the blocked
		// setVisible(true) returns.
		cancelled = true;
		setVisible(false);
	}
	
	/**
	  Returns this DirChooser's selection, or indicates that it was aborted
	  @return this DirChooser's selection, or null if it was aborted or has not
	  yet been used properly
	 */
	public String getSelection(){
		// cancelled is never reset, so once aborted this instance returns null even if shown
		// again.
		if(!cancelled){
			try{
				// Any failure from the tree pane, such as having no selection, is reported as
				// null.
				return treePane.getSelectedPath();
			}catch(Exception e){
				return null;
			}
		}
		return null;
	}
}
