package com.fenrenix.dtp.adminstudio;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/*=========================================================================
 *
 * DESCRIPTION
 *
 *   This is the server name/port number table model.
 *
 *=========================================================================
 */

public class NamePortTableModel extends AbstractTableModel {

	// Declare variables.
	final String[] columnNames = new String[2];
	/**
	 * Every element is an Object[] sized to the column count. getValueAt and setValueAt cast to
	 * that type, so any other kind of element added here throws ClassCastException.
	 */
	final Vector rowData;

	/*-------------------------------------------------------------------------
	 * Name:  NamePortTableModel
	 * Function:  This is the constructor for this class
	 * Input Parameters:  None
	 * Output Parameters:  None
	 * Returns:  None
	 *-------------------------------------------------------------------------
	 */
	public NamePortTableModel () {
		// Column 0 holds the server name and column 1 the port number.
		columnNames[0] = "Server Name";
		columnNames[1] = "Port Number";
		rowData = new Vector();
	}
	
	/*-------------------------------------------------------------------------
	 * Name:  getRowCount
	 * Function:  This method overrides getRowCount() from the Abstract class
	 * Input Parameters:  None
	 * Output Parameters:  None
	 * Returns:  The number of rows
	 *-------------------------------------------------------------------------
	 */
	public int getRowCount () {
		return rowData.size();
	}

	/*-------------------------------------------------------------------------
	 * Name:  getColumnCount
	 * Function:  This method overrides getColumnCount() from the Abstract class
	 * Input Parameters:  None
	 * Output Parameters:  None
	 * Returns:  The number of columns
	 *-------------------------------------------------------------------------
	 */
	public int getColumnCount () {
		return columnNames.length;
	}

	/*-------------------------------------------------------------------------
	 * Name:  getColumnName
	 * Function:  This method overrides getColumnName() from the Abstract class
	 * Input Parameters:  The column number being referenced
	 * Output Parameters:  None
	 * Returns:  The column name as a String object
	 *-------------------------------------------------------------------------
	 */	
	public String getColumnName (int col) {
		return columnNames[col];
	}

	/*-------------------------------------------------------------------------
	 * Name:  isCellEditable
	 * Function:  This method reports whether the cells are editable
	 * Input Parameters:  None
	 * Output Parameters:  None
	 * Returns:  Always return false because this cell should not be editable
	 *-------------------------------------------------------------------------
	 */	
	public boolean isCellEditable (){
		return false;
	}

	/*-------------------------------------------------------------------------
	 * Name:  getValueAt
	 * Function:  This method overrides getValueAt() from the Abstract class
	 * Input Parameters:  The row and column of the cell in question
	 * Output Parameters:  None
	 * Returns:  The object contained at the cell location
	 *-------------------------------------------------------------------------
	 */	
	public Object getValueAt (int row, int col) {
		// A row or column out of range throws ArrayIndexOutOfBoundsException. Unlike setValueAt,
		// nothing is caught here.
		Object[] rowObj = (Object [])rowData.elementAt(row);
		return rowObj[col];
	}

	/*-------------------------------------------------------------------------
	 * Name:  setValueAt
	 * Function:  This method overrides setValueAt() from the Abstract class
	 * Input Parameters:  The object, the row and column of the cell to change.
	 * Output Parameters:  None
	 * Returns:  None
	 *-------------------------------------------------------------------------
	 */	
	public void setValueAt (Object value, int row, int col) {
		// Out-of-range rows or columns are silently ignored. No table event is fired, so a view
		// learns of the change only if the caller fires one.
		try {
			Object[] rowObj = (Object []) rowData.elementAt(row);
			rowObj[col] = value;
		} catch (ArrayIndexOutOfBoundsException e) {
			// Cells that don't exist are ignored.
		}
	}

	/*-------------------------------------------------------------------------
	 * Name:  createNewRow
	 * Function:  This method adds a new row to the table model
	 * Input Parameters:  None
	 * Output Parameters:  None
	 * Returns:  The row number for the table row that was created.
	 *-------------------------------------------------------------------------
	 */	
	public int createNewRow () {
		// Cells of a new row start as null. The index returned is the new last row, so with 3 rows
		// present it returns 3.
		Object[] newRowObj = new Object[columnNames.length];
		rowData.add(newRowObj);
		return rowData.size()-1;
	}	

	/*-------------------------------------------------------------------------
	 * Name:  deleteExistingRow
	 * Function:  This method remove an existing row from the table model
	 * Input Parameters:  The row number to be removed
	 * Output Parameters:  None
	 * Returns:  None
	 *-------------------------------------------------------------------------
	 */	
	public void deleteExistingRow (int row) {
		// Later rows shift down by one, so any row number held elsewhere for them is off by one
		// afterwards. For example, deleting row 1 of 4 makes the old row 2 become row 1. An
		// invalid index throws ArrayIndexOutOfBoundsException, and no table event is fired.
		rowData.remove(row);
	}	

}
