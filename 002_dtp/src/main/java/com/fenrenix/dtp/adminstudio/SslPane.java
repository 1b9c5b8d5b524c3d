/*
 * Builds a panel for SSL/TLS settings, with an enable checkbox above keystore and truststore
 * sub-panels that hold filename and encrypted-password fields. Whether the sub-panels can be
 * edited depends on both the pane's enabled state and the checkbox. Both setComponentEnabledState
 * and the checkbox listener route through enableSslCheckBoxAction, which enables the sub-panels
 * only while the box is checked. Setters load stored values and getters return them in the same
 * form, with the SSL flag as YES or NO.
 */
package com.fenrenix.dtp.adminstudio;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;

	public class SslPane extends TitledPanel
	{
		private static final int MINIMUM_PASSWORD_LENGTH = 6;
		private static final int FILENAME_FIELD_LENGTH = 15;
		private static final int PASSWORD_FIELD_LENGTH = 15;
		
		private JCheckBox enableSslCheckbox;
		private TitledPanel keystorePane;
		private FilenamePanel keystoreFilenamePanel;
		private PasswordPanel keystoreFilePasswordPanel;
		private PasswordPanel keyPasswordPanel;
	
		private TitledPanel truststorePane;
		private FilenamePanel truststoreFilenamePanel;
		private PasswordPanel truststoreFilePasswordPanel;
		
		public SslPane()
		{
			super(" SSL/TLS Configuration ");
			
			setPreferredSize(new Dimension(385, 385));
			setLayout(new FlowLayout(FlowLayout.LEFT));
		
			enableSslCheckbox = new JCheckBox("Enable SSL/TLS connection");
			enableSslCheckbox.setFont(FontManager.getPaneLabelFont());
			enableSslCheckbox.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					enableSslCheckBoxAction();
				}
			});
			
			keystorePane = new TitledPanel(" Keystore ", false);
			GridBagLayout gridBag = new GridBagLayout();
			GridBagConstraints c = new GridBagConstraints();
			keystorePane.setLayout(gridBag);
			keystoreFilenamePanel = new FilenamePanel(null, null, FILENAME_FIELD_LENGTH, null, "Select the Keystore File", JFileChooser.FILES_ONLY, keystorePane);
			keystoreFilePasswordPanel = new PasswordPanel(null, null, "File Password:", PASSWORD_FIELD_LENGTH, null, "Change Keystore File Password", MINIMUM_PASSWORD_LENGTH, keystorePane);

			// Spacer between the file password and key password panels; REMAINDER makes it end its
			// grid row and BOTH lets it fill that row.
			Component blankLine = Box.createVerticalStrut(15);
			c.fill = GridBagConstraints.BOTH;
			c.gridwidth = GridBagConstraints.REMAINDER;
			gridBag.setConstraints(blankLine, c);
			keystorePane.add(blankLine);

			keyPasswordPanel = new PasswordPanel(null, "Key Password is different from File Password\n",
				"Key Password:", PASSWORD_FIELD_LENGTH, null, "Change Key Password", MINIMUM_PASSWORD_LENGTH, keystorePane);
			
			truststorePane = new TitledPanel(" Truststore ", false);
			truststorePane.setLayout(new GridBagLayout());
			truststoreFilenamePanel = new FilenamePanel(null, null, FILENAME_FIELD_LENGTH, null, "Select the Trusestore File", JFileChooser.FILES_ONLY, truststorePane);
			truststoreFilePasswordPanel = new PasswordPanel(null, null, "File Password:", PASSWORD_FIELD_LENGTH, null, "Change Truststore File Password", MINIMUM_PASSWORD_LENGTH, truststorePane);

			add(enableSslCheckbox);
			add(Box.createVerticalStrut(20));
			add(keystorePane);
			add(Box.createVerticalStrut(10));
			add(truststorePane);
			
			// Starts fully disabled until the caller enables it.
			setComponentEnabledState(false, false);
		}
		
		/**
		 * A cluster deployment disables the whole pane, checkbox included, whatever enablePanel
		 * says. Otherwise the sub-panels follow the checkbox when the pane is enabled: (true,
		 * false) with the box unchecked leaves keystore and truststore disabled, and (false,
		 * anything) disables everything.
		 */
		public void setComponentEnabledState(boolean enablePanel, boolean clusterDeployment) { 
			enableSslCheckbox.setEnabled(enablePanel && !(clusterDeployment));
			
			if (enablePanel && !clusterDeployment)
				enableSslCheckBoxAction();
			else
				setSubPaneEnabledStates(enablePanel && !clusterDeployment);
				
			setEnabled(enablePanel && !clusterDeployment);	// From TitledPanel
		}
		
		/**
		 * Only the first non-blank character counts, in either case: "yes" or "Y" checks the box,
		 * anything else clears it, and the sub-panels are updated to match. A blank or empty
		 * string throws StringIndexOutOfBoundsException.
		 */
		public void setSslEnabled(String sslEnabled) {
			sslEnabled = sslEnabled.trim().toUpperCase().substring(0, 1);
			enableSslCheckbox.setSelected(sslEnabled.equals("Y"));
			enableSslCheckBoxAction();
		}
		
		public void setKeystoreFilename(String keystoreFilename) {
			keystoreFilenamePanel.setFilename(keystoreFilename);
		}
		
		public void setKeystoreFilePwEncrypted(String keystoreFilePwEncrypted) {
			keystoreFilePasswordPanel.setEncryptedPassword(keystoreFilePwEncrypted);
		}
		
		/**
		 * A non-empty key password means it differs from the file password, so the panel's
		 * checkbox is checked only then; null is treated as empty.
		 */
		public void setKeyPwEncrypted(String keyPwEncrypted) {
			if (keyPwEncrypted == null)
				keyPwEncrypted = "";
			keyPasswordPanel.setCheckboxSelected(keyPwEncrypted.length() > 0);
			keyPasswordPanel.setEncryptedPassword(keyPwEncrypted);
		}
		
		public void setTruststoreFilename(String truststoreFilename) {
			truststoreFilenamePanel.setFilename(truststoreFilename);
		}
		
		public void setTruststoreFilePwEncrypted(String truststoreFilePwEncrypted) {
			truststoreFilePasswordPanel.setEncryptedPassword(truststoreFilePwEncrypted);
		}
		
		/**
		 * Returns YES or NO, which setSslEnabled reads back by its first letter.
		 */
		public String getSslEnabled() {
			if (enableSslCheckbox.isSelected())
				return new String("YES");
			else
				return new String("NO");
		}
		
		public String getKeystoreFilename() {
			return keystoreFilenamePanel.getFilename();
		}
		
		public String getKeystoreFilePwEncrypted() {
			return keystoreFilePasswordPanel.getEncryptedPassword();
		}
		
		public String getKeyPwEncrypted() {
			return keyPasswordPanel.getEncryptedPassword();
		}
		
		public String getTruststoreFilename() {
			return truststoreFilenamePanel.getFilename();
		}
		
		public String getTruststoreFilePwEncrypted() {
			return truststoreFilePasswordPanel.getEncryptedPassword();
		}
		
		private void setSubPaneEnabledStates(boolean enabled) {
			keystorePane.setEnabled(enabled);
			keystoreFilenamePanel.setEnabled(enabled);
			keystoreFilePasswordPanel.setEnabled(enabled);
			keyPasswordPanel.setEnabled(enabled);
			truststorePane.setEnabled(enabled);
			truststoreFilenamePanel.setEnabled(enabled);
			truststoreFilePasswordPanel.setEnabled(enabled);
		}

		/**
		 * Sub-panels can be edited exactly when the SSL checkbox is checked; the checkbox listener
		 * calls this on each click.
		 */
		private void enableSslCheckBoxAction() {
			setSubPaneEnabledStates(enableSslCheckbox.isSelected());
		}
}
