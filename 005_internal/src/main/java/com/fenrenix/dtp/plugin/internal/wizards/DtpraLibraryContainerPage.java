/*
 * Wizard page used when a DTPRA library classpath container is added to or edited on a Java build
 * path. setSelection picks the entry that getSelection later returns and chooses the add or edit
 * description, and finish always reports success because the page has nothing to commit.
 * createControl reads the DTPRA version and four jar and Javadoc locations from the shared
 * container, shows each non-empty value as a read-only labelled row, and then adds a separator and
 * a label with the page description. That label reads the description chosen in setSelection, so
 * setSelection is expected to run before createControl.
 */
package com.fenrenix.dtp.plugin.internal.wizards;

import com.fenrenix.dtp.connector.DtpRaBuildLevel;
import com.fenrenix.dtp.plugin.internal.DtpraClasspathContainerInitializer;
import com.fenrenix.dtp.plugin.internal.Messages;
import com.fenrenix.dtp.plugin.internal.dialogfields.StringDialogField;

import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.ui.wizards.IClasspathContainerPage;
import org.eclipse.jdt.ui.wizards.NewTypeWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;

/**
 * Classpath container wizard page for selecting and saving properties of DTPRA library classpath
 * container elements.
 * 
 */
public class DtpraLibraryContainerPage extends NewTypeWizardPage implements IClasspathContainerPage {
    /**
     * Name of this dialog page.
     */
    private static final String PAGE_NAME = "DTPRALibraryContainerPage"; //$NON-NLS-1$

    /**
     * Help context ID for this dialog page.
     */
    private static final String PAGE_HELP_CONTEXT_ID = "com.fenrenix.dtp.plugin.DTPRALibraryContainerPage"; //$NON-NLS-1$

    /**
     * This page's classpath entry.
     */
    private IClasspathEntry pageEntry = null;

    /**
     * DTPRA version information read-only control.
     */
    private StringDialogField fDtpraVersion = null;

    /**
     * Default constructor.
     */
    public DtpraLibraryContainerPage() {
        // The first argument is NewTypeWizardPage's class/interface flag. This page builds its own
        // controls in createControl, so none of the inherited type fields are shown.
        super(false, PAGE_NAME);
        setTitle(Messages.DtpraLibraryContainerPage_wizard_page_title);
    }

    /**
     * @see org.eclipse.jdt.ui.wizards.IClasspathContainerPage#finish()
     */
    public boolean finish() {
        // There is nothing to complete on the add DTPRA library container dialog
        // page, so just return true.
        return true;
    }

    /**
     * @see org.eclipse.jdt.ui.wizards.IClasspathContainerPage#getSelection()
     */
    public IClasspathEntry getSelection() {
        // Returns null until setSelection has been called.
        return pageEntry;
    }

    /**
     * @see org.eclipse.jdt.ui.wizards.IClasspathContainerPage#setSelection(org.eclipse.jdt.core.IClasspathEntry)
     */
    public void setSelection(IClasspathEntry containerEntry) {
        // A null entry means a new container is being added, so the initializer's shared default
        // entry is used. A non-null entry is an existing container being edited and is returned
        // unchanged.
        if (containerEntry == null) {
            pageEntry = DtpraClasspathContainerInitializer.DTPRA_CLASSPATH_ENTRY;
            setDescription(Messages.DtpraLibraryContainerPage_wizard_page_add_description);
        } else {
            pageEntry = containerEntry;
            setDescription(Messages.DtpraLibraryContainerPage_wizard_page_edit_description);
        }
    }

    /**
     * This methods is overridden to assign context-sensitive help for the dialog.
     * 
     * @see org.eclipse.jface.wizard.IWizardPage#createControl(org.eclipse.swt.widgets.Composite)
     */
    public void createControl(Composite parent) {
        // All five values are read before any widget is built. A null or empty value later causes
        // its row to be left out rather than shown blank.
        String dtpraVersionStr = DtpRaBuildLevel.getVersion();
        String dtpraJarLocationStr = DtpraClasspathContainerInitializer.DTPRA_CLASSPATH_CONTAINER
                .getDtpraJarFullPath();
        String dtpraJavadocLocationStr = DtpraClasspathContainerInitializer.DTPRA_CLASSPATH_CONTAINER
                .getDtpraJavadocUrlString();
        String connectorJarLocationStr = DtpraClasspathContainerInitializer.DTPRA_CLASSPATH_CONTAINER
                .getConnectorJarFullPath();
        String connectorJavadocLocationStr = DtpraClasspathContainerInitializer.DTPRA_CLASSPATH_CONTAINER
                .getConnectorJavadocUrlString();

        // Sets up the font metrics that dialog-unit conversions on this page rely on, so it runs
        // before any controls are created.
        initializeDialogUnits(parent);

        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(1, false));

        Group propertiesGroup = new Group(composite, SWT.SHADOW_NONE);
        GridData propertiesGridData = new GridData(SWT.FILL, SWT.FILL, true, false);
        propertiesGridData.horizontalSpan = 1;
        // A preferred width in pixels, so long jar paths and Javadoc URLs have room without
        // forcing the wizard wider.
        propertiesGridData.widthHint = 720;
        propertiesGroup.setLayoutData(propertiesGridData);
        // Two columns hold a label and its text field; each doFillIntoGrid call below spans both,
        // giving one row per property.
        propertiesGroup.setLayout(new GridLayout(2, false));
        propertiesGroup.setText(Messages.DtpraLibraryContainerPage_DTPRA_Library_Properties_label);

        // fDtpraVersion is the only row kept in a field, because setFocus needs it. It stays null
        // when no version string is available.
        if ((dtpraVersionStr != null) && (dtpraVersionStr.length() > 0)) {
            fDtpraVersion = new StringDialogField();
            fDtpraVersion
                    .setLabelText(Messages.DtpraLibraryContainerPage_DTPRA_Version_label);
            fDtpraVersion.setText(dtpraVersionStr);
            fDtpraVersion.doFillIntoGrid(propertiesGroup, 2);
            // The value is shown for viewing and copying only; the page saves nothing back, so
            // editing is blocked.
            fDtpraVersion.getTextControl(null).setEditable(false);
        }

        // The location rows are local objects. Nothing reads them again after the controls are
        // built.
        if ((dtpraJarLocationStr != null) && (dtpraJarLocationStr.length() > 0)) {
            StringDialogField dtpraJarLocation = new StringDialogField();
            dtpraJarLocation
                    .setLabelText(Messages.DtpraLibraryContainerPage_DTPRA_JAR_Location_label);
            dtpraJarLocation.setText(dtpraJarLocationStr);
            dtpraJarLocation.doFillIntoGrid(propertiesGroup, 2);
            dtpraJarLocation.getTextControl(null).setEditable(false);
        }

        if ((dtpraJavadocLocationStr != null) && (dtpraJavadocLocationStr.length() > 0)) {
            StringDialogField dtpraJavadocLocation = new StringDialogField();
            dtpraJavadocLocation
                    .setLabelText(Messages.DtpraLibraryContainerPage_DTPRA_Javadoc_Location_label);
            dtpraJavadocLocation.setText(dtpraJavadocLocationStr);
            dtpraJavadocLocation.doFillIntoGrid(propertiesGroup, 2);
            dtpraJavadocLocation.getTextControl(null).setEditable(false);
        }

        if ((connectorJarLocationStr != null) && (connectorJarLocationStr.length() > 0)) {
            StringDialogField connectorJarLocation = new StringDialogField();
            connectorJarLocation
                    .setLabelText(Messages.DtpraLibraryContainerPage_Connector_JAR_Location_label);
            connectorJarLocation.setText(connectorJarLocationStr);
            connectorJarLocation.doFillIntoGrid(propertiesGroup, 2);
            connectorJarLocation.getTextControl(null).setEditable(false);
        }

        if ((connectorJavadocLocationStr != null) && (connectorJavadocLocationStr.length() > 0)) {
            StringDialogField connectorJavadocLocation = new StringDialogField();
            connectorJavadocLocation
                    .setLabelText(Messages.DtpraLibraryContainerPage_Connector_Javadoc_Location_label);
            connectorJavadocLocation.setText(connectorJavadocLocationStr);
            connectorJavadocLocation.doFillIntoGrid(propertiesGroup, 2);
            connectorJavadocLocation.getTextControl(null).setEditable(false);
        }

        // Spans the composite's single column, dividing the properties group from the description
        // below.
        createSeparator(composite, 1);

        Label description = new Label(composite, SWT.LEFT | SWT.WRAP);
        GridData descriptionGridData = new GridData(SWT.LEFT, SWT.TOP, false, false);
        descriptionGridData.horizontalSpan = 1;
        // Repeats the add or edit text that setSelection stored with setDescription.
        description.setText(getDescription());
        description.setLayoutData(descriptionGridData);

        // Registers the composite as this page's control so the wizard container can show it. Help
        // is then attached to that same composite.
        setControl(composite);

        // Get the help system and attach context-sensitive help for this dialog
        PlatformUI.getWorkbench().getHelpSystem().setHelp(composite, PAGE_HELP_CONTEXT_ID);
    }

    /**
     * Invoked when this page's visibility is made visible or invisible.
     * 
     * @see org.eclipse.jface.wizard.WizardPage#setVisible(boolean)
     */
    public void setVisible(boolean visible) {
        super.setVisible(visible);

        // Focus is moved only when the page becomes visible, not when it is hidden.
        if (visible) {
            setFocus();
        }
    }

    /**
     * Sets the focus to the DTPRA version control widget if it exists and is enabled, or defers to
     * the superclass otherwise.
     * 
     * @see NewElementWizardPage#setFocus()
     */
    protected void setFocus() {
        // The version row exists only when a version string was found in createControl. Without
        // it, or if it is disabled, the superclass chooses the focus target.
        if ((fDtpraVersion != null) && fDtpraVersion.isEnabled()) {
            fDtpraVersion.setFocus();
        }
        else {
            super.setFocus();
        }
    }
}
