package com.fenrenix.dtp.studio;

import com.fenrenix.dtp.xatmi.DtpAlphaNumericField;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Label;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * This class provides an interface that allows the user to view and 
 * modify String field properties.
 */
public class FieldProperties extends JPanel implements ListSelectionListener, ParserConstants {
	
	/**
	 * Panel IDs are matched in getTraceID, itemStateChanged and updateDisplay. Any other ID traces
	 * as its number.
	 */
	public static final int TRIM = 5;
	public static final int TRUNCATION = 6;
	public static final int NULLHANDLING = 7;
	public static final int JUSTIFICATION = 8;
	
	/**
	 * In every value array, index 0 maps to true (or left justification) and index 1 to false (or
	 * right). The order must match the index-to-setting mapping in itemStateChanged and
	 * updateDisplay.
	 */
	private static final String TrimVals[] =
		{	"Trim_White_Space",
			"Retain_White_Space" };

	private static final String TruncateVals[] =
		{	"Truncate_Overflow",
			"Error_on_Overflow"	};

	private static final String NullHandlingVals[] =
		{	"Whitespace_on_Null",
			"Error_on_Null" };

	private static final String JustifyVals[] =
		{	"Justify_Left",
			"Justify_Right"	};
		
	class PropertyPanel extends JPanel implements ItemListener, ListSelectionListener, TableModelListener, Traceable {
		int myID;
		JComboBox comboBox = new JComboBox();
		
		public PropertyPanel(int id, String[] valueKeys, String toolTipKey) {
			// The listener is attached before the items are added, and myID is set only
			// afterwards. The first addItem selects index 0 and fires itemStateChanged. That call
			// returns early because theItem is still null while FieldProperties is being built.
			comboBox.addItemListener(this);
			this.add(comboBox);
			comboBox.setToolTipText(Resource.string(toolTipKey));
			for (int i = 0; i < valueKeys.length; i++) {
				comboBox.addItem(Resource.string(valueKeys[i]));
			}
			constructorCommon(id, comboBox.getPreferredSize());
		}
		
		private void constructorCommon(int id, Dimension componentSize) {
			myID = id;
			// Each panel listens to the table model, so edits made in the table refresh the combo
			// box.
			ftModel.addTableModelListener(this);
			// The extra 8 pixels cover the FlowLayout gap of 4 on each side. For example, a
			// 120-pixel combo box gives a 128-pixel panel.
			this.setPreferredSize(new Dimension(componentSize.width + 8, componentSize.height));
			this.setMaximumSize(new Dimension(componentSize.width + 8, componentSize.height));
			this.setLayout(new FlowLayout(FlowLayout.CENTER, 4, 0));
		}

		/*
		 * Selection 0 sets left justification, any other selection right justification.
		 */
		void updateJustification(int selection) {
			if (selection == 0) {
				alphaNumField().setFieldJustification(LEFT_JUSTIFICATION);
			}
			else {
				alphaNumField().setFieldJustification(RIGHT_JUSTIFICATION);
			}
		}
		
		/*
		 * Map the field justification to the combo box index.
		 */
		int encodeFieldJustification() {
			if (alphaNumField().getFieldJustification() == LEFT_JUSTIFICATION) {
				return 0;
			}
			else {
				return 1;
			}
		}
		
		/* Return a unique ID for the class, used in trace output 
		 */
		public String getTraceID() {
			switch (myID) {
				case TRIM: return "TRIM";
				case TRUNCATION: return "TRUNCATION";
				case NULLHANDLING: return "NULLHANDLING";
				case JUSTIFICATION: return "JUSTIFICATION";
				default: return (myID + "");
			}
		}
		
		/**
		 * alphaNumField casts without checking the field type. It relies on the panels being
		 * visible only for type 2 fields.
		 */
		public void itemStateChanged(ItemEvent e) {
			if (theItem == null) return;

			switch (myID) {
				// Programmatic selection changes from updateDisplay also land here and write back
				// the value that was just read.
				case TRIM: alphaNumField().setTrimAllowed(comboBox.getSelectedIndex() == 0);
					break;
				case TRUNCATION: alphaNumField().setTruncationAllowed(comboBox.getSelectedIndex() == 0);
					break;
				case NULLHANDLING: alphaNumField().setWhiteSpaceWhenNull(comboBox.getSelectedIndex() == 0);
					break;
				case JUSTIFICATION:
					updateJustification(comboBox.getSelectedIndex());
					break;
			}
		}
		
		/**
		 * One of the items in the fieldTable has a new selection status 
		 */
		public void valueChanged(ListSelectionEvent e) {
			updateDisplay();
		}

		/**
		 * One of the items in the fieldTable has been changed by the user
		 */
		public void tableChanged(TableModelEvent e) {
			updateDisplay();
		}
		
		void updateDisplay() {
			Trace.enterMethod(this, "updateDisplay");
			// Only ALPHA_NUMERIC_FIELD items are shown; for any other item the combo box keeps its previous
			// selection.
			if (theItem != null && theItem.getFieldType() == ALPHA_NUMERIC_FIELD) {
				switch (myID) {
					case TRIM:
						comboBox.setSelectedIndex(alphaNumField().getTrimAllowed() ? 0 : 1);
						break;
					case TRUNCATION:
						comboBox.setSelectedIndex(alphaNumField().getTruncationAllowed() ? 0 : 1);
						break;
					case NULLHANDLING:
						comboBox.setSelectedIndex(alphaNumField().getWhiteSpaceWhenNull() ? 0 : 1);
						break;
					case JUSTIFICATION:
						comboBox.setSelectedIndex(encodeFieldJustification());
						// disable the combo box if necessary
						Record record = ftModel.theRecord;
						// Justification cannot be changed for COBOL records.
						if (record != null && record.type == Record.COBOL) {
							comboBox.setEnabled(false);
						}
						else {
							comboBox.setEnabled(true);
						}
						break;
				}
			}
			Trace.exitMethod();
		}
	} // PropertyPanel
	
	private JTable fieldTable = null;
	private FieldTableModel ftModel = null;
	private DataItem theItem = null;
	private LinkedList listeners = new LinkedList();

	/**
	 * Constructor stores table for reference and adds listener
	 */
	
	public FieldProperties(JTable fTable) {
		super();

		// use one row layout
		this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

		// store table and table model for reference
		fieldTable = fTable;
		// The table's model must be a FieldTableModel; otherwise this cast throws.
		ftModel = (FieldTableModel)fieldTable.getModel();
		fieldTable.getSelectionModel().addListSelectionListener(this);

        // super.add is used because the private add overload only accepts PropertyPanel.
        super.add(new Label(Resource.string("String_Properties")));

		this.add(new PropertyPanel(TRIM, TrimVals, "Tool_Tip_Trim"));
		this.add(new PropertyPanel(TRUNCATION, TruncateVals, "Tool_Tip_Truncation"));
		this.add(new PropertyPanel(NULLHANDLING, NullHandlingVals, "Tool_Tip_NullHandling"));
		this.add(new PropertyPanel(JUSTIFICATION, JustifyVals, "Tool_Tip_Justification"));
		
		this.add(Box.createHorizontalGlue());

		this.setVisible(false);
	}
	
	/**
	 * Besides adding the panel, this registers it to receive forwarded selection events.
	 */
	private void add(PropertyPanel pPanel) {
		super.add(pPanel);
		addListSelectionListener(pPanel);
	}

	private void addListSelectionListener(Component comp) {
		listeners.add(comp);
	}
	
	/**
	 * The selected item's field, viewed as an alphanumeric field
	 */
	 
	DtpAlphaNumericField alphaNumField() {
		return (DtpAlphaNumericField)theItem.getField();
	}

	/**
	 * The DTP data type of the selected item's field, or 0 if it can't be determined
	 */
	 
	int getDTPDataType() {
		int dtpDataType = 0;
		try{
			// Any exception, including a null theItem, leaves the result at 0.
			dtpDataType = theItem.getField().getDTPDataType();
		}
		catch (Exception ex) {
		}
		return dtpDataType;
	}

	/**
	 * One of the items in the fieldTable has a new selection status. If the FT Model 
	 * indicates that the selection is single, show the properties panel but only if they
	 * are appropriate for the selected data item
	 */
	 
	public void valueChanged(ListSelectionEvent e) {
		Trace.enterMethod(this, "valueChanged",Utils.listSelectionInfo(e));
		if (ftModel.selectionStatus() == AbstractTableModelExtension.SINGLE) {
			// theItem is set before the event is forwarded, so the panels display the newly
			// selected item.
			theItem = ftModel.getItem(fieldTable.getSelectedRow());
			if (theItem == null || theItem.getFieldType() != ALPHA_NUMERIC_FIELD) {
				this.setVisible(false);
			}
			else {
				this.setVisible(true);
			}
			// Forwarded even when the panel is hidden; updateDisplay itself skips items that are
			// not type 2.
			ListIterator list = listeners.listIterator();
			while (list.hasNext()) {
				ListSelectionListener listener = (ListSelectionListener)list.next();
				listener.valueChanged(e);
			}
		}
		else { // in all other cases, hide the properties panel
			this.setVisible(false);
		}
		Trace.exitMethod();
	}

	/** Return a unique ID for the class, used in trace output */
	public String getTraceID() {
		return null;
	}
	
	private static String[] getValuesFromKeys(String[] valueKeys) {
		// Values keep the order of the keys, so indexes line up with the combo box entries.
		String[] values = new String[valueKeys.length];
		for (int i = 0; i < values.length; i++) {
			values[i] = Resource.string(valueKeys[i]);
		}
		return values;
	}
	
	public static String[] getTrimValues() {
		return getValuesFromKeys(TrimVals);
	}
	
	public static String getTrimToolTip() {
		return Resource.string("Tool_Tip_Trim");
	}
	
	public static String[] getTruncationValues() {
		return getValuesFromKeys(TruncateVals);
	}
	
	public static String getTruncationToolTip() {
		return Resource.string("Tool_Tip_Truncation");
	}
	
	public static String[] getNullHandlingValues() {
		return getValuesFromKeys(NullHandlingVals);
	}
	
	public static String getNullHandlingToolTip() {
		return Resource.string("Tool_Tip_NullHandling");
	}
	
	public static String[] getJustificationValues() {
		return getValuesFromKeys(JustifyVals);
	}
	
	public static String getJustificationToolTip() {
		return Resource.string("Tool_Tip_Justification");
	}
}
