package ui;

import zalneren.AbsCalc;
import zalneren.AbsProcImage;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import support.inlogic.InLogic;

/**
   The CalculationEditor class is a non-modal window that allows
   the user to change the type and the inputs of a calculation.
   <br>
   "Apply" sets the chosen values on the calculation, checks it against
   the calculation rules and updates the parent's calculation area.
   "Cancel" leaves the calculation as it was.
 */
public class CalculationEditor extends JDialog{
	/** the interface whose calculation is edited */
	private AGInterface parent;
	/** the calculation being edited */
	private AbsCalc target;
	/** the choice of the calculation type */
	private JComboBox<String> typeBox;
	/** the choices of the inputs, one per input of the calculation */
	private JComboBox<AbsProcImage>[] inputBoxes;
	
	/**
	  Initializes a CalculationEditor for the given calculation
	  @param parent  the interface whose calculation area shows the calculation
	  @param target  the calculation to be edited
	  @param allPossibleInputs  every processed image that may be chosen as an input
	 */
	@SuppressWarnings("unchecked")
	public CalculationEditor(AGInterface parent, AbsCalc target, List<AbsProcImage> allPossibleInputs){
		super(parent, Dialog.ModalityType.MODELESS);
		this.parent = parent;
		this.target = target;
		setTitle("edit calculation");
		setLayout(new BorderLayout(5, 5));
		
		// one row for the type and one for each input
		int n = target.countInputs();
		JPanel choicePanel = new JPanel(new GridLayout(n + 1, 2, 5, 5));
		typeBox = new JComboBox<String>(AbsCalc.getTypeStringList().toArray(new String[0]));
		typeBox.setSelectedItem(target.getTypeString());
		choicePanel.add(new JLabel("Type"));
		choicePanel.add(typeBox);
		inputBoxes = new JComboBox[n];
		for(int i = 0; i < n; i++){
			inputBoxes[i] = new JComboBox<AbsProcImage>(allPossibleInputs.toArray(new AbsProcImage[0]));
			// processed images are equal by type and origin, so the current input is found among
			// the choices
			inputBoxes[i].setSelectedIndex(allPossibleInputs.indexOf(target.getProcessedInput(i)));
			choicePanel.add(new JLabel("Input " + (i + 1)));
			choicePanel.add(inputBoxes[i]);
		}
		add(choicePanel, BorderLayout.CENTER);
		
		// add buttons to apply or cancel the changes
		JPanel buttonPanel = new JPanel();
		JButton applyButton = new JButton("Apply");
			applyButton.addActionListener(new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent e){
					apply();
				}
			});
			buttonPanel.add(applyButton);
		JButton cancelButton = new JButton("Cancel");
			cancelButton.addActionListener(new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent e){
					dispose();
				}
			});
			buttonPanel.add(cancelButton);
		add(buttonPanel, BorderLayout.SOUTH);
		
		pack();
		setLocationRelativeTo(parent);
	}
	
	/**
	  Sets the chosen type and inputs on the calculation, checks it,
	  updates the parent and closes this CalculationEditor
	 */
	private void apply(){
		try{
			target.setType(AbsCalc.parseType((String) typeBox.getSelectedItem()));
		}catch(Exception e){
			// the choices are the type names, so every choice parses
		}
		for(int i = 0; i < inputBoxes.length; i++){
			AbsProcImage input = (AbsProcImage) inputBoxes[i].getSelectedItem();
			if(input != null){
				target.setInput(i, input);
			}
		}
		InLogic.getInstance().verify(target);
		dispose();
		parent.updateCalculationArea();
	}
}
