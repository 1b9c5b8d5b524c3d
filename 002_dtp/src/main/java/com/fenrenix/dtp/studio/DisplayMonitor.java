/*
 * A modal dialog that shows either a text file's lines or an array of strings in a monospaced,
 * scrollable text area with a Close button. Both public constructors delegate to the private one,
 * which only builds the UI. Content is loaded when display() is called, which fills the text area,
 * sizes and centres the dialog, then shows it. The Close button hides the dialog through
 * actionPerformed.
 */
package com.fenrenix.dtp.studio;

import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

/**
 * Displays a file, or an array of strings.
 */

public class DisplayMonitor extends JDialog implements ActionListener
{
   AppMain main;
   JPanel buttonPanel;
   JTextArea textArea;
   JButton saveButton, closeButton, helpButton;
   JTabbedPane tabbedPane;
   BufferedReader bufReader;
   File inFile;
   String[] stringArray;
   Container contentPane = getContentPane();

   /**
    * Displays the contents of a file.
    */
   public DisplayMonitor(AppMain main, File inFile)
   {
      this(main, inFile.getName(), inFile, null);
   }

   /**
    * Displays the contents of an array of strings.
    */
   public DisplayMonitor(AppMain main, String[] stringArray)
   {
      // The first array element doubles as the dialog title and is also shown as the first line of
      // text; an empty array throws here.
      this(main, stringArray[0], null, stringArray);
   }

   private DisplayMonitor(AppMain main, String title, File inFile, String[] stringArray)
   {
      // Passing true makes the dialog modal, so setVisible(true) in display() blocks until the
      // dialog is hidden.
      super(main, title, true);
      Trace.enterConstructor(this);
      this.main = main;
      this.inFile = inFile;
      this.stringArray = stringArray;

      buttonPanel = new JPanel();

      closeButton = new JButton(Resource.string("Close"));
      closeButton.addActionListener(this);
      buttonPanel.add(closeButton);

      contentPane.add(buttonPanel, "South");

      textArea = new JTextArea();

      Font fixedFont = new Font("Monospaced", Font.PLAIN, 12);

      if (fixedFont != null)
         textArea.setFont(fixedFont);

      JScrollPane scrollPane = new JScrollPane(textArea);

      contentPane.add(scrollPane, "Center");

      Trace.exitConstructor();
   }

   private void displayFile()
   {
      String line;
      boolean endOfFile = false;
      File theFile = inFile;

      // Open file
      try
      {
         // A missing file just returns, leaving the text area empty with no message shown.
         bufReader = new BufferedReader(new FileReader(inFile));
      }
      catch(FileNotFoundException nfe)
      {
         bufReader = null;
         return;
      }

      // Read the input file.
      do
      {
         try
         {
            line = bufReader.readLine();

            // readLine returns null at end of file; an IOException also stops the loop, keeping
            // the lines appended so far.
            if (line == null)
               endOfFile = true;

            if (!endOfFile)
               textArea.append(line + '\n');
         }
         catch (IOException ioe)
         {
            endOfFile = true;
         }
      }
      while (!endOfFile);

      // Close the files
      try
      {
         if (bufReader != null)
            bufReader.close();
      }
      catch (IOException ioe)
      {
      }
   }

   private void displayStringArray()
   {
      for (int i = 0; i < stringArray.length; i++)
      {
         textArea.append(stringArray[i] + "\n");
      }
   }

   public void display()
   {
      // Each public constructor sets only one of inFile and stringArray, so only one of these
      // branches runs.
      if (inFile != null)
         displayFile();

      if (stringArray != null)
         displayStringArray();

      // Appending leaves the caret at the end, so it is reset to 0 to scroll the view back to the
      // top.
      textArea.setCaretPosition(0);
      setSize(750, 550);
      setLocationRelativeTo(main);
      setVisible(true);
   }

   public void actionPerformed(ActionEvent e)
   {
      JButton source = (JButton) e.getSource();
      String buttonText = source.getText();

      // The button is matched by its label, so this relies on the same Resource string used when
      // closeButton was created.
      if (buttonText.equals(Resource.string("Close")))
      {
         setVisible(false);
      }
   }
}
