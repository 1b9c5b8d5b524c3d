/*
 * Collects a new password twice in a small Swing window, checks that the two entries match and
 * meet a minimum length, then encrypts it with a shared TextEncrypter and hands the result to the
 * owning PasswordPanel. Callers get the window through getInstance, which builds the encrypter
 * from the static key bytes on first use. encryptPassword lets other code encrypt a string without
 * showing a window. OK, Cancel and the window's close box all end in disposeWindow, which clears
 * the fields and zeroes the held character arrays before the frame is disposed.
 */
package com.fenrenix.dtp.adminstudio;

import com.fenrenix.dtp.connector.TextEncrypter;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Implements WindowListener itself so that closing the frame is routed to handleCancel rather than
 * left to a default close action.
 */
public class PasswordUpdater extends JFrame implements WindowListener
   {
   // key material for the password encrypter; zeroed once the encrypter is built
   private static byte[] lookupTable =
     { (byte)0,(byte)0,(byte)0,(byte)0,(byte)0,
     (byte)0,(byte)0,(byte)0,(byte)0,(byte)0,
     (byte)0,(byte)0,(byte)0,(byte)0,(byte)0,
     (byte)0,(byte)0,(byte)0,(byte)0,(byte)0,
     (byte)0,(byte)0,(byte)0,(byte)0 };

   /**
    * Built lazily and shared by every instance. Once set it is never rebuilt, which matters
    * because the key bytes it was made from are wiped right after construction.
    */
   private static TextEncrypter encrypter = null;


   private final JLabel passwordLabel;
   private final PasswordFieldWithCapsLockCheck password;
   private final JLabel confirmPasswordLabel;
   private final PasswordFieldWithCapsLockCheck confirmPassword;
   private final JComponent capsLockWarningComponent;
   private final JButton okButton;
   private final JButton cancelButton;

   /**
    * Compared against the length of the entered password in handleOk; a value of 1 selects the
    * wording about a blank password.
    */
   private final int minPasswordLength;

   /**
    * Held in fields rather than locals so that resetPasswords can zero them on every exit path
    * from handleOk and on cancel.
    */
   private char[] passwordCharArray;
   private char[] confirmPasswordCharArray;

   /**
    * Receives the encrypted result through setEncryptedPassword and is also the component the
    * window is positioned against.
    */
   private PasswordPanel passwordPanel;


   /**
    * Builds the shared encrypter before constructing the window, so handleOk can use it without a
    * null check. Any failure while building it propagates as the declared Exception and no window
    * is created.
    */
   protected static PasswordUpdater getInstance(PasswordPanel passwordPanel,
     String title, int minPasswordLength)
     throws Exception
      {
      PasswordUpdater.initEncrypter();
      return new PasswordUpdater(passwordPanel, title, minPasswordLength);
      } // end getInstance()


   protected static String encryptPassword(String password)
     throws Exception
      {
      PasswordUpdater.initEncrypter();

      return encrypter.encrypt(password.toCharArray());
      } // end encryptPassword()


   private static void initEncrypter() throws Exception
      {
      // The null check keeps repeated calls cheap and stops the key bytes from being read again
      // after they have been wiped.
      if (encrypter == null)
         {
         encrypter = new TextEncrypter(lookupTable);
         // From here on lookupTable can no longer produce the same encrypter, so the encrypter
         // field must never be set back to null.
         TextEncrypter.zeroArray(lookupTable);
         }
      }


   private PasswordUpdater(PasswordPanel passwordPanel, String title,
     int minPasswordLength)
      {
      this.passwordPanel = passwordPanel;
      this.minPasswordLength = minPasswordLength;

      // build layout

      JPanel contentPane = new JPanel();
      JPanel warningPane = new JPanel();
      JPanel buttonPane = new JPanel();
      Box leftColumn = Box.createVerticalBox();
      Box rightColumn = Box.createVerticalBox();
      Box contentArea = Box.createHorizontalBox();

      contentPane.setLayout(new FlowLayout(FlowLayout.LEFT));
      warningPane.setLayout(new FlowLayout(FlowLayout.CENTER));
      buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));

      // prepare content

      passwordLabel = new JLabel("Password: ");
      passwordLabel.setFont(FontManager.getPaneLabelFont());

      // The confirm field below is given this field's warning component, so both fields report
      // into the one component placed in the warning pane.
      password = new PasswordFieldWithCapsLockCheck(20, null);
      capsLockWarningComponent = password.getCapsLockWarningComponent();
      confirmPasswordLabel = new JLabel("Confirm password: ");
      confirmPasswordLabel.setFont(FontManager.getPaneLabelFont());

      confirmPassword
        = new PasswordFieldWithCapsLockCheck(20, capsLockWarningComponent);

      okButton = new JButton("OK");
      okButton.setFont(FontManager.getPaneLabelFont());
      okButton.addActionListener
        (new ActionListener()
         {
         public void actionPerformed(ActionEvent aE)
            {
            handleOk();
            }
         });

      cancelButton = new JButton("Cancel");
      cancelButton.setFont(FontManager.getPaneLabelFont());
      cancelButton.addActionListener
        (new ActionListener()
         {
         public void actionPerformed(ActionEvent aE)
            {
            handleCancel();
            }
         });

      // assemble the content

      leftColumn.add(passwordLabel);
      leftColumn.add(Box.createVerticalStrut(15));
      leftColumn.add(confirmPasswordLabel);
      rightColumn.add(password);
      rightColumn.add(Box.createVerticalStrut(10));
      rightColumn.add(confirmPassword);
      contentArea.add(leftColumn);
      contentArea.add(Box.createHorizontalStrut(15));
      contentArea.add(rightColumn);
      contentPane.add(contentArea);
      warningPane.add(capsLockWarningComponent);
      buttonPane.add(okButton);
      buttonPane.add(cancelButton);

      Toolkit tk = getToolkit();
      tk.getScreenSize();

      setSize(400, 160);
      setLocationByPlatform(true);
      // Runs after setLocationByPlatform, so centering on the password panel overrides the
      // platform's placement.
      setLocationRelativeTo(passwordPanel);
      setTitle(title);
      setIconImage(tk.createImage(getClass().getResource("frameicon.gif")));
      // The close box does nothing by itself; windowClosing routes it to handleCancel so the
      // fields are still cleared.
      setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
      getContentPane().add(contentPane, BorderLayout.NORTH);
      getContentPane().add(warningPane, BorderLayout.CENTER);
      getContentPane().add(buttonPane, BorderLayout.SOUTH);
      addWindowListener(this);
      } // end PasswordUpdater() constructor


   /*
    * WindowListener interface methods.
    */

   public void windowActivated(WindowEvent e) { }

   public void windowClosed(WindowEvent e) { }

   public void windowClosing(WindowEvent e) { handleCancel(); }

   public void windowDeactivated(WindowEvent e) { }

   public void windowDeiconified(WindowEvent e) { }

   public void windowIconified(WindowEvent e) { }

   public void windowOpened(WindowEvent e) { }


   // dispose of the window

   private void disposeWindow()
      {
      // Clearing happens before the frame is hidden and disposed, so no password text remains in
      // its components afterwards.
      resetPasswords();
      setVisible(false);
      dispose();
      }


   /**
    * Each failed check shows an error dialog, clears both fields and returns, leaving the window
    * open for another try; only a successful encryption closes it.
    */
   private void handleOk()
      {
      // check whether the two password fields match

      passwordCharArray = null;
      confirmPasswordCharArray = null;

      try
         {
         passwordCharArray = password.getPassword();
         }
      catch (Exception e) { }

      try
         {
         confirmPasswordCharArray = confirmPassword.getPassword();
         }
      catch (Exception e) { }

      // For example, "abc" and "abd" have equal lengths but differ at index 2, so the mismatch
      // dialog is shown.
      if (!charArraysEqual(passwordCharArray, confirmPasswordCharArray))
         {
         JOptionPane.showMessageDialog(this,
           "Password and Confirm password do not match; please reenter the password.",
           "Password Mismatch",
           JOptionPane.ERROR_MESSAGE);
         resetPasswords();
         return;
         } // end if


      // enforce minimum password length

      if (passwordCharArray.length < minPasswordLength)
         {
         String message;

         // With a minimum of 1 only an empty entry fails, so the message speaks of a blank
         // password instead of a character count.
         if (minPasswordLength == 1)
            {
            message = "Password cannot be blank; please enter the password";
            }
         else
            {
            message = "Password must be at least " + minPasswordLength +
              " characters long; please reenter the password.";
            } // end if

         JOptionPane.showMessageDialog(this,
           message,
           "Password Too Short",
           JOptionPane.ERROR_MESSAGE);
         resetPasswords();
         return;
         } // end if


      // encrypt the password (and make it available to the calling panel)

      try
         {
         // The encrypter exists here because getInstance built it before the constructor ran.
         String encryptedPassword = encrypter.encrypt(passwordCharArray);
         passwordPanel.setEncryptedPassword(encryptedPassword);
         }
      catch (Exception e)
         {
         e.printStackTrace();

         JOptionPane.showMessageDialog(this,
           "An unexpected error occurred while encrypting the password.",
           "Unexpected Encryption Error",
           JOptionPane.ERROR_MESSAGE);

         resetPasswords();
         return;
         }


      // close the window

      disposeWindow();
      } // end handleOk()


   //  clear the password fields

   private void resetPasswords()
      {
      if (password != null)
         {
         password.setText("");
         } // end if

      if (confirmPassword != null)
         {
         confirmPassword.setText("");
         } // end if

      // Overwrites the typed characters in memory before the references are dropped.
      TextEncrypter.zeroArray(passwordCharArray);
      passwordCharArray = null;

      TextEncrypter.zeroArray(confirmPasswordCharArray);
      confirmPasswordCharArray = null;
      } // end resetPasswords


   /**
    * Compares two char[]s to determine if they have the same length
    * and the same content.
    **/

   private static boolean charArraysEqual(char[] charArray1,
     char[] charArray2)
      {
      // Two null arrays count as equal, while a null array and a non-null array do not.
      if (charArray1 == null)
         {
         return (charArray2 == null);
         } // end if

      if (charArray2 == null)
         {
         return false;
         } // end if

      if (charArray1.length != charArray2.length)
         {
         return false;
         } // end if

      for (int i = 0; i < charArray1.length; i++)
         {
         if (charArray1[i] != charArray2[i])
            {
            return false;
            } // end if
         } // end for

      return true;
      } // end charArraysEqual()


   /**
    * Sets no encrypted password on the panel; it only clears the fields and closes the window.
    */
   private void handleCancel()
      {
      disposeWindow();
      } // end handleCancel()

   } // end PasswordUpdater class
