package com.fenrenix.dtp.adminstudio;

import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 *  Implementation of the Advanced Tuning tab 
 *  of the Admin Tool main panel.
 *
 */

public class AdvancedTuningPane extends TitledPanel {

	/**
	 * The transaction table fields are enabled only for non-cluster deployments. The branch table
	 * fields depend only on the tree selection.
	 */
	protected JLabel tctTableInitialSizeLabel;
	protected JTextField tctTableInitialSize;
	
	protected JLabel tctTableAllocIncrementLabel;
	protected JTextField tctTableAllocIncrement;

	protected JLabel tctTableMaximumSizeLabel;
	protected JTextField tctTableMaximumSize;
	
	protected JLabel xbranchTableInitialSizeLabel;
	protected JTextField xbranchTableInitialSize;
	
	protected JLabel xbranchTableAllocIncrementLabel;
	protected JTextField xbranchTableAllocIncrement;

	protected JLabel xbranchTableMaximumSizeLabel;
	protected JTextField xbranchTableMaximumSize;
	
	/**
	 * Constructor
	 * 
	 */
	public AdvancedTuningPane() {

		super(" Advanced Tuning ");
		
		// Same preferred size as the other tabs, so switching tabs keeps the same footprint.
		setPreferredSize( new Dimension(385,385));

		// Overall layout for the advanced tuning pane
		setLayout(new FlowLayout(FlowLayout.LEFT));

		// Labels go in the left column and fields in the right. Rows line up only through the
		// strut gaps: 10 between labels, 5 between fields. A new setting must be added to both
		// columns at the same position.
		Box leftColumn  = Box.createVerticalBox();
		Box rightColumn = Box.createVerticalBox();

		Box contentArea = Box.createHorizontalBox();

		// Internal transaction table settings.
		tctTableInitialSizeLabel = new JLabel("Internal Transaction Table Initial Size: ");
		tctTableInitialSizeLabel.setFont(FontManager.getPaneLabelFont());
		// The 5 sets the display width in columns. It does not limit how many characters can be
		// typed.
		tctTableInitialSize = new JTextField(5); 

		tctTableAllocIncrementLabel = new JLabel("Internal Transaction Table Alloc Increment: ");
		tctTableAllocIncrementLabel.setFont(FontManager.getPaneLabelFont());
		tctTableAllocIncrement = new JTextField(5);
		
		tctTableMaximumSizeLabel = new JLabel("Internal Transaction Table Maximum Size: ");
		tctTableMaximumSizeLabel.setFont(FontManager.getPaneLabelFont());
		tctTableMaximumSize = new JTextField(5);

		// Internal branch table settings.
		xbranchTableInitialSizeLabel = new JLabel("Internal Branch Table Initial Size: ");
		xbranchTableInitialSizeLabel.setFont(FontManager.getPaneLabelFont());
		xbranchTableInitialSize = new JTextField(5);
		
		xbranchTableAllocIncrementLabel = new JLabel("Internal Branch Table Alloc Increment: ");
		xbranchTableAllocIncrementLabel.setFont(FontManager.getPaneLabelFont());
		xbranchTableAllocIncrement = new JTextField(5);
		
		xbranchTableMaximumSizeLabel = new JLabel("Internal Branch Table Maximum Size: ");
		xbranchTableMaximumSizeLabel.setFont(FontManager.getPaneLabelFont());
		xbranchTableMaximumSize = new JTextField(5);
		
		// Assemble the label pane for the left column
		leftColumn.add(Box.createVerticalStrut(5));
		leftColumn.add(tctTableInitialSizeLabel);
		leftColumn.add(Box.createVerticalStrut(10));
		leftColumn.add(tctTableAllocIncrementLabel);
		leftColumn.add(Box.createVerticalStrut(10));
		leftColumn.add(tctTableMaximumSizeLabel);
		leftColumn.add(Box.createVerticalStrut(10));

		leftColumn.add(xbranchTableInitialSizeLabel);
		leftColumn.add(Box.createVerticalStrut(10));
		leftColumn.add(xbranchTableAllocIncrementLabel);
		leftColumn.add(Box.createVerticalStrut(10));
		leftColumn.add(xbranchTableMaximumSizeLabel);
		leftColumn.add(Box.createVerticalStrut(10));
		// The glue takes up any extra height, so the rows stay packed at the top.
		leftColumn.add(Box.createVerticalGlue());
		
		// Assemble the text field pane for the right column
		rightColumn.add(tctTableInitialSize);
		rightColumn.add(Box.createVerticalStrut(5));
		rightColumn.add(tctTableAllocIncrement);
		rightColumn.add(Box.createVerticalStrut(5));
		rightColumn.add(tctTableMaximumSize);
		rightColumn.add(Box.createVerticalStrut(5));
		
		rightColumn.add(xbranchTableInitialSize);
		rightColumn.add(Box.createVerticalStrut(5));
		rightColumn.add(xbranchTableAllocIncrement);
		rightColumn.add(Box.createVerticalStrut(5));
		rightColumn.add(xbranchTableMaximumSize);
		rightColumn.add(Box.createVerticalStrut(5));
		rightColumn.add(Box.createVerticalGlue());
		
		contentArea.add(leftColumn);
		contentArea.add(Box.createHorizontalStrut(15));
		contentArea.add(rightColumn);

		add(contentArea);
		
		// Disable the pane when first displayed.
		setComponentEnabledState(false, false);

	}

	/**
	 * Set whether the pane components are enabled.
	 * @param treeEnabled Whether the controlling component is selected.
	 * @param clusterDeployment Whether the cluster deployment is enabled or not.
	 * 
	 */
	public void setComponentEnabledState(boolean treeEnabled, boolean clusterDeployment) {
	
		// Only enable TCT table sizes for non-cluster deployments.
		tctTableInitialSizeLabel.setEnabled(treeEnabled  && !clusterDeployment);
		// Example: (true, true) enables only the branch table fields; (true, false) enables all
		// six; treeEnabled false disables everything.
		tctTableInitialSize.setEnabled(treeEnabled && !clusterDeployment);
		
		tctTableAllocIncrementLabel.setEnabled(treeEnabled && !clusterDeployment);
		tctTableAllocIncrement.setEnabled(treeEnabled && !clusterDeployment);
		
		tctTableMaximumSizeLabel.setEnabled(treeEnabled && !clusterDeployment);
		tctTableMaximumSize.setEnabled(treeEnabled && !clusterDeployment);
		
		xbranchTableInitialSizeLabel.setEnabled(treeEnabled);
		xbranchTableInitialSize.setEnabled(treeEnabled);
		
		xbranchTableAllocIncrementLabel.setEnabled(treeEnabled);
		xbranchTableAllocIncrement.setEnabled(treeEnabled);
		
		xbranchTableMaximumSizeLabel.setEnabled(treeEnabled);
		xbranchTableMaximumSize.setEnabled(treeEnabled);
		
		// Disabling a Swing container does not disable its children, which is why each child is
		// set individually above.
		setEnabled(treeEnabled);
	}
	
	/**
	 * Set the Internal Transaction Table Initial Size value.
	 * @param size Internal Transaction Table Initial Size value
	 */
	public void setTctTableInitialSize(String size) {
		// The text is stored as given. No numeric check is made here.
		tctTableInitialSize.setText(size);
	}

	/**
	 * @return Returns the Internal Transaction Table Initial Size value.
	 */
	public String getTctTableInitialSize() {
		// Returns the raw field text, which may be empty or non-numeric. The other getters behave
		// the same way.
		return tctTableInitialSize.getText();
	}

	/**
	 * Set the Internal Transaction Table Alloc Increment value.
	 * @param inc Internal Transaction Table Alloc Increment value
	 */
	public void setTctTableAllocIncrement(String inc) {
		tctTableAllocIncrement.setText(inc);
	}

	/**
	 * Get the Internal Transaction Table Alloc Increment value.
	 * @return Internal Transaction Table Alloc Increment value.
	 */
	public String getTctTableAllocIncrement() {
		return tctTableAllocIncrement.getText();
	}

	/**
	 * Set the Internal Transaction Table Maximum Size value.
	 * @param max Internal Transaction Table Maximum Size value
	 */
	public void setTctTableMaximumSize(String max) {
		tctTableMaximumSize.setText(max);
	}

	/**
	 * Get the Internal Transaction Table Maximum Size value.
	 * @return Internal Transaction Table Maximum Size value
	 */
	public String getTctTableMaximumSize() {
		return tctTableMaximumSize.getText();
	}

	/**
	 * Set the Internal Branch Table Initial Size value.
	 * @param size Internal Branch Table Initial Size value
	 */
	public void setXbranchTableInitialSize(String size) {
		xbranchTableInitialSize.setText(size);
	}

	/**
	 * @return Returns the Internal Branch Table Initial Size value.
	 */
	public String getXbranchTableInitialSize() {
		return xbranchTableInitialSize.getText();
	}

	/**
	 * Set the Internal Branch Table Alloc Increment value.
	 * @param inc Internal Branch Table Alloc Increment value
	 */
	public void setXbranchTableAllocIncrement(String inc) {
		xbranchTableAllocIncrement.setText(inc);
	}

	/**
	 * Get the Internal Branch Table Alloc Increment value.
	 * @return Internal Branch Table Alloc Increment value.
	 */
	public String getXbranchTableAllocIncrement() {
		return xbranchTableAllocIncrement.getText();
	}

	/**
	 * Set the Internal Branch Table Maximum Size value.
	 * @param max Internal Branch Table Maximum Size value
	 */
	public void setXbranchTableMaximumSize(String max) {
		xbranchTableMaximumSize.setText(max);
	}

	/**
	 * Get the Internal Branch Table Maximum Size value.
	 * @return Internal Branch Table Maximum Size value
	 */
	public String getXbranchTableMaximumSize() {
			return xbranchTableMaximumSize.getText();
	}
}
