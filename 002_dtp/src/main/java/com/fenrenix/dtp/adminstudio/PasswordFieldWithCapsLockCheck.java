/*
 * A password field that shows a separate warning component while it has focus and Caps Lock is on,
 * and hides it when focus is lost. The warning is either supplied or a default label; it starts
 * hidden, and the caller must place it in a layout through getCapsLockWarningComponent. The lock
 * state is read again on focus gain and on each key release or typed key.
 */
package com.fenrenix.dtp.adminstudio;

import java.awt.Toolkit;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPasswordField;

public class PasswordFieldWithCapsLockCheck extends JPasswordField
{
    private JComponent capsLockWarningComponent;
	private Toolkit toolkit;
	
	public PasswordFieldWithCapsLockCheck (int columns, JComponent warningComponent)
    {
		super("", columns);
		// A null argument gets a default label in the warning font.
		if (warningComponent == null)
        {
			warningComponent = new JLabel("Warning: Caps Lock is currently on"); 
            warningComponent.setFont(FontManager.getPaneWarningLabelFont());
        }
		
		// hide the warning component
		warningComponent.setVisible(false);
		capsLockWarningComponent = warningComponent;
		
		toolkit = getToolkit();
		
		// Show/Hide the warning component depending on focus state
		addFocusListener (new FocusListener()
        {
			public void focusGained (FocusEvent keyEvent)
            {
				checkCapsLock();
            }
            
			public void focusLost (FocusEvent keyEvent)
            {
				capsLockWarningComponent.setVisible (false);
            }
		});
		
		// Show/Hide the warning component depending when caps lock is toggled
		addKeyListener (new KeyListener()
        {
			public void keyPressed (KeyEvent keyEvent)
            {
            }
            
			public void keyReleased (KeyEvent keyEvent)
            {
				checkCapsLock();
            }
            
			public void keyTyped (KeyEvent keyEvent)
            {
				checkCapsLock();
            }
		});
	}
	
    public JComponent getCapsLockWarningComponent()
    {
        return capsLockWarningComponent;
    }
    
	private void checkCapsLock()
    {
		// getLockingKeyState throws UnsupportedOperationException where the system cannot report
		// the key, and the catch then keeps the warning hidden.
		try
        {
			capsLockWarningComponent.setVisible (
				toolkit.getLockingKeyState (KeyEvent.VK_CAPS_LOCK));
		}
        catch (Exception e)
        {
			capsLockWarningComponent.setVisible (false);
        }
	}
}
