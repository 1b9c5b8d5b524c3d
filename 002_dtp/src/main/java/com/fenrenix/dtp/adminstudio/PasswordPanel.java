/*
 * Shows a read-only password field with a label, a change button and an optional enable checkbox,
 * laid out with GridBagLayout either on this panel or on a container the caller supplies. The
 * field is never editable: it only shows a blank placeholder once an encrypted value is set, and
 * the change button opens a PasswordUpdater for this panel. When the checkbox is present it
 * decides whether the label, field and button are enabled, and getEncryptedPassword returns the
 * stored value only while the field is enabled.
 */
package com.fenrenix.dtp.adminstudio;

import com.fenrenix.dtp.connector.StringUtil;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPasswordField;

public class PasswordPanel extends TitledPanel
{
	private final JCheckBox enabledCheckbox;
    private final JLabel passwordLabel;
    private final JPasswordField password;
    private final JButton changeButton;
    private final String passwordChangeTitle;
    private final int minPasswordLength;

    /**
     * Starts empty rather than null; setEncryptedPassword may replace it with any value, null
     * included.
     */
    private String encryptedPassword = "";

    public PasswordPanel(String borderLabelText, String checkboxLabelText, String passwordLabelText,
                         int passwordFieldSize, String buttonLabelText, String passwordChangeTitle,
                         int minPasswordLength, Container container)
    {
        super(borderLabelText, false);
        boolean twoLines = false;
        if (checkboxLabelText == null)
        {
        	enabledCheckbox = null;
        }
        else
        {
            // A trailing newline puts the checkbox alone on its own row and is stripped from the
            // text, so "Use password\n" shows "Use password" above the password row.
            if (checkboxLabelText.endsWith("\n"))
            {
            	twoLines = true;
            	checkboxLabelText = checkboxLabelText.substring(0, checkboxLabelText.length() - 1);
            }
	    	enabledCheckbox = new JCheckBox(checkboxLabelText);
	    	enabledCheckbox.setFont(FontManager.getPaneLabelFont());
	    	enabledCheckbox.addActionListener (
	    		new ActionListener()
	    		{
	    			public void actionPerformed (ActionEvent evt)
	    			{
	    				enabledCheckBoxAction();
	    			}
	    		});
        }
    	if (passwordLabelText == null)
    	{
    		passwordLabelText = "Password: ";
    	}
    	passwordLabel = new JLabel(passwordLabelText);
    	passwordLabel.setFont(FontManager.getPaneLabelFont());
    	// Every control starts disabled until setEnabled or the checkbox turns it on.
    	passwordLabel.setEnabled(false);
	
        password = new JPasswordField(passwordFieldSize);
        password.setEditable(false);
        password.setEnabled(false);

        if (buttonLabelText == null)
        {
        	buttonLabelText = "Change";
        }
        changeButton = new JButton(buttonLabelText);
        changeButton.setEnabled(false);
        changeButton.addActionListener (
        	new ActionListener()
        	{
        		public void actionPerformed(ActionEvent evt)
        		{
        			changePasswordAction();
        		}
        	});

        // A supplied container must already use GridBagLayout, or the cast below throws; the
        // controls then go into that container instead of this panel.
        if (container == null)
        {
        	container = this;
            // 'this' is a panel, so need to set layout manager
            container.setLayout(new GridBagLayout());
        }
        GridBagLayout gridBag = (GridBagLayout)container.getLayout();
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets (2, 2, 3, 3);
    	c.weightx = 1.0;
        if (enabledCheckbox != null)
        {
        	if (twoLines)
        	{
        		//  end the row after 1 control
        		c.gridwidth = GridBagConstraints.REMAINDER;
        	}
            gridBag.setConstraints (enabledCheckbox, c);
            container.add (enabledCheckbox);
        }
    	// Resets the REMAINDER left by the two-line case. The row is the label in one cell, the
    	// field as RELATIVE (next to last) and the button as REMAINDER ending the row; without the
    	// newline the checkbox is the first cell of this same row.
    	c.gridwidth = 1;
        gridBag.setConstraints (passwordLabel, c);
        container.add (passwordLabel);
    	c.gridwidth = GridBagConstraints.RELATIVE;
        gridBag.setConstraints (password, c);
        container.add (password);
        c.gridwidth = GridBagConstraints.REMAINDER;
        gridBag.setConstraints (changeButton, c);
        container.add (changeButton);
        container.setVisible (true);
        
        this.passwordChangeTitle = passwordChangeTitle;
        this.minPasswordLength = minPasswordLength;
    }
    
    /**
     * Applies the same tooltip to every control, even when they were added to an outside
     * container.
     */
    public void setToolTipText(String text)
    {
    	super.setToolTipText(text);
    	if (enabledCheckbox != null)
    	{
    		enabledCheckbox.setToolTipText(text);
    	}
    	passwordLabel.setToolTipText(text);
    	password.setToolTipText(text);
    	changeButton.setToolTipText(text);
    }

    /**
     * With a checkbox, enabling restores the controls from the checkbox state instead of enabling
     * them outright, so a cleared box keeps the field disabled; disabling always turns them off.
     */
    public void setEnabled (boolean enabled)
    {
    	if (enabledCheckbox == null)
    	{
    		setPasswordEnabled(enabled);
    	}
    	else
    	{
            enabledCheckbox.setEnabled(enabled);
            if (enabled)
            {
            	enabledCheckBoxAction();
            }
            else
            {
            	setPasswordEnabled(enabled);
            }
    	}
    	super.setEnabled(enabled);
    }
    
    /**
     * Has no effect when the panel was built without checkbox text.
     */
    public void setCheckboxSelected(boolean selected)
    {
    	if (enabledCheckbox != null)
        {
    	    enabledCheckbox.setSelected(selected);
    	    enabledCheckBoxAction (); // invoke as if user clicked 
        }
    }
    
    public void setEncryptedPassword(String encryptedPassword)
    {
    	this.encryptedPassword = encryptedPassword;
    	if (encryptedPassword != null && encryptedPassword.length() > 0)
    	{
            // The field shows 500 blank characters as masked dots, never the encrypted text
            // itself; a null or empty value leaves whatever the field already holds.
            String lostOfBlanks = StringUtil.blankString(500);
    		password.setText(lostOfBlanks);
    	}
    }
    
    public String getEncryptedPassword()
    {
    	// Returns null while the field is disabled, that is, when the checkbox is cleared or the
    	// panel is disabled.
    	return password.isEnabled() ? encryptedPassword : null;
    }
    
    private void setPasswordEnabled (boolean enabled)
    {
		passwordLabel.setEnabled(enabled);
		password.setEnabled(enabled);
		changeButton.setEnabled(enabled);
        // Editable is cleared on every call, so enabling never lets the user type into the field.
        password.setEditable(false);
    }
    
    private void enabledCheckBoxAction ()
    {
    	setPasswordEnabled(enabledCheckbox.isSelected());
    }
	
    private void changePasswordAction()
    { 
        try
        {
            // Failures creating or showing the updater are only printed, and the panel is left as
            // it was.
            PasswordUpdater p = PasswordUpdater.getInstance(this, passwordChangeTitle, minPasswordLength);
        	p.setVisible(true);
       }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
