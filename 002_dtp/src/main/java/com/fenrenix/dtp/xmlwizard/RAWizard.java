/*
 * Launches the wizard window on its own, with no caller dialog to open results.
 */
package com.fenrenix.dtp.xmlwizard;

public class RAWizard 
{
	public static void main(String args[])
	{
		
		new MainWindow(null);
	}

}
