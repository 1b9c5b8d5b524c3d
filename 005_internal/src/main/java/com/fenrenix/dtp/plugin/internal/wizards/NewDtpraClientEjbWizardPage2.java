package com.fenrenix.dtp.plugin.internal.wizards;

import com.fenrenix.dtp.plugin.internal.DtpraPlugin;
import com.fenrenix.dtp.plugin.internal.Messages;
import com.fenrenix.dtp.plugin.internal.dialogfields.ComboDialogField;
import com.fenrenix.dtp.plugin.internal.dialogfields.DialogField;
import com.fenrenix.dtp.plugin.internal.dialogfields.IDialogFieldListener;
import com.fenrenix.dtp.plugin.internal.dialogfields.SelectionButtonDialogField;
import com.fenrenix.dtp.plugin.internal.dialogfields.StatusInfo;
import com.fenrenix.dtp.plugin.internal.dialogfields.StringDialogField;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaConventions;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.PlatformUI;

/**
 * This page is part of the new client EJB wizard. It allows the user to set
 * the component interfaces, the transaction properties and the JNDI names.
 * 
 */
public class NewDtpraClientEjbWizardPage2 extends DtpraWizardPage {

    /**
     * The name of this page. This is the page name used for dialog settings.
     * 
     */
    private static final String PAGE_NAME = "NewDtpraClientEjbWizardPage2"; //$NON-NLS-1$

    /**
     * The name of the DTPRA JNDI field. Used to keep track of the last field
     * changed, if any. Only fields that are part of the DTPRA JNDI frame are
     * included.
     * 
     */
    private static final String DTPRA_JNDI_NAME = PAGE_NAME + ".dtpraJndiName"; //$NON-NLS-1$

    /**
     * The name of the DTPRA resource reference field. Used to keep track of the
     * last field changed, if any. Only fields that are part of the DTPRA JNDI
     * frame are included.
     * 
     */
    private static final String DTPRA_RES_REF_NAME = PAGE_NAME + ".dtpraResRefName"; //$NON-NLS-1$

    /**
     * The name of the local home field. Used to keep track of the last field
     * changed, if any. Only fields that are part of the interfaces frame are
     * included.
     * 
     */
    private static final String LOCAL_HOME_INTERFACE = PAGE_NAME + ".localHomeInterface"; //$NON-NLS-1$

    /**
     * The name of the local field. Used to keep track of the last field
     * changed, if any. Only fields that are part of the interfaces frame are
     * included.
     * 
     */
    private static final String LOCAL_INTERFACE = PAGE_NAME + ".localInterface"; //$NON-NLS-1$

    /**
     * The ID of the context-sensitive help available for this page.
     * 
     */
    private static final String PAGE_HELP_CONTEXT_ID = "com.fenrenix.dtp.plugin.NewDtpraClientEjbWizardPage2"; //$NON-NLS-1$

    /**
     * The name of the remote home field. Used to keep track of the last field
     * changed, if any. Only fields that are part of the interfaces frame are
     * included.
     * 
     */
    private static final String REMOTE_HOME_INTERFACE = PAGE_NAME + ".remoteHomeInterface"; //$NON-NLS-1$;

    /**
     * The name of the remote field. Used to keep track of the last field
     * changed, if any. Only fields that are part of the interfaces frame are
     * included.
     * 
     */
    private static final String REMOTE_INTERFACE = PAGE_NAME + ".remoteInterface"; //$NON-NLS-1$

    /**
     * The index of the "Required" transaction attribute in the transaction
     * attribute combo-box (the first is "Mandatory", the second is
     * "Required", etc.). Used as the default setting of the combo-box.
     * 
     */
    private static final int REQUIRED_TRANSACTION_ATTRIBUTE_INDEX = 1;

    /**
     * The key used to when the value of the local checkbox is stored in, or
     * retrieved from, the dialog settings.
     * 
     */
    private static final String SETTINGS_LOCAL_CHECKBOX = "localCheckbox"; //$NON-NLS-1$

    /**
     * The key used to when the value of the remote checkbox is stored in, or
     * retrieved from, the dialog settings.
     * 
     */
    private static final String SETTINGS_REMOTE_CHECKBOX = "remoteCheckbox"; //$NON-NLS-1$

    /**
     * The key used when the type of transactions is stored in, or retrieved on
     * from, the dialog settings. The setting is one of
     * TRANSACTION_TYPE_CONTAINER_MANAGED,
     * TRANSACTION_TYPE_BEAN_MANAGED_XA, and
     * TRANSACTION_TYPE_BEAN_MANAGED_NON_XA.
     * 
     */
    private static final String SETTINGS_TRANSACTION_TYPE = "transactionType"; //$NON-NLS-1$

    /**
     * The key used when the required transaction attribute is stored in, or
     * retrieved from, the dialog settings. The setting is the selection index
     * of the transaction attribute combo-box.
     * 
     */
    private static final String SETTINGS_TRANSACTION_ATTRIBUTE = "transactionAttribute"; //$NON-NLS-1$

    /**
     * This page's default setting for the transaction type. This is an integer
     * value that indicates the type of transaction selected for this EJB: the
     * default values are TRANSACTION_TYPE_CONTAINER_MANAGED,
     * TRANSACTION_TYPE_BEAN_MANAGED_XA, or TRANSACTION_TYPE_BEAN_MANAGED_NON_XA
     * (other values are allowed, but they will be interpreted as constituting a
     * setting of TRANSACTION_TYPE_CONTAINER_MANAGED).
     * 
     */
    private int fDefaultSettingForTransactionType = TRANSACTION_TYPE_CONTAINER_MANAGED;

    /**
     * The constant integer that represents the bean-managed non-XA transaction
     * type. This is a possible setting for the fDefaultSettingForTransactionType
     * parameter.
     * 
     */
    private static final int TRANSACTION_TYPE_BEAN_MANAGED_NON_XA = 2;

    /**
     * The constant integer that represents the bean-managed XA transaction type.
     * This is a possible setting for the fDefaultSettingForTransactionType
     * parameter.
     * 
     */
    private static final int TRANSACTION_TYPE_BEAN_MANAGED_XA = 1;

    /**
     * The constant integer that represents the container-managed transaction
     * type. This is a possible setting for the fDefaultSettingForTransactionType
     * parameter.
     * 
     */
    private static final int TRANSACTION_TYPE_CONTAINER_MANAGED = 0;

    /**
     * This page's default setting for the local checkbox. The setting is true
     * if the page should come up with the local checkbox checked, and false if
     * the page should come up with the box unchecked.
     * 
     */
    private boolean fDefaultSettingForLocalCheckbox = true;

    /**
     * This page's default setting for the remote checkbox. The setting is true
     * if the page should come up with the remote checkbox checked, and false if
     * the page should come up with the box unchecked.
     * 
     */
    private boolean fDefaultSettingForRemoteCheckbox = false;

    /**
     * This page's default selection index for the transaction attribute
     * combo-box.
     * 
     */
    private int fDefaultSettingForTransactionAttribute = REQUIRED_TRANSACTION_ATTRIBUTE_INDEX;

    /**
     * The state of the radio button indicating whether the new client EJB component will
     * use bean-managed non-XA transactions, or not.
     * 
     */
    private SelectionButtonDialogField fBeanManagedNonXaRadioDialogField;

    /**
     * The state of the radio button indicating whether the new client EJB component will
     * use bean-managed XA transactions, or not.
     * 
     */
    private SelectionButtonDialogField fBeanManagedXaRadioDialogField;

    /**
     * The state of the radio button indicating whether the new client EJB
     * component will use container-managed transactions, or not.
     * 
     */
    private SelectionButtonDialogField fContainerManagedRadioDialogField;

    /**
     * The value of the DTPRA JNDI name field.
     * 
     */
    private StringDialogField fDtpraJndiNameDialogField;

    /**
     * Keeps track of the status of the DTPRA JNDI name field.
     * 
     */
    private IStatus fDtpraJndiNameStatus = new StatusInfo();

    /**
     * The value of the DTPRA resource reference name field.
     * 
     */
    private StringDialogField fDtpraResRefNameDialogField;

    /**
     * Keeps track of the status of the DTPRA resource reference name field.
     * 
     */
    private IStatus fDtpraResRefNameStatus = new StatusInfo();

    /**
     * The object used to keep track of the area dedicated to interfaces.
     * 
     */
    private Group fInterfaceGroup;

    /**
     * The value of the local checkbox.
     * 
     */
    private SelectionButtonDialogField fLocalCheckboxDialogField;

    /**
     * The value of the local home field.
     * 
     */
    private StringDialogField fLocalHomeInterfaceDialogField;

    /**
     * The dialog field that controls the horizontal spacing of the local home
     * field after it.
     * 
     */
    private DialogField fLocalHomeInterfaceDialogFieldPostSpacer;

    /**
     * The dialog field that controls the horizontal spacing of the local home
     * field before it.
     * 
     */
    private DialogField fLocalHomeInterfaceDialogFieldPreSpacer;

    /**
     * Keeps track of the status of the local home field. The general
     * infrastructure relies upon this object to call getSeverity, so it must
     * never be null.
     * 
     */
    private IStatus fLocalHomeStatus = new StatusInfo();

    /**
     * The value of the local field.
     * 
     */
    private StringDialogField fLocalInterfaceDialogField;

    /**
     * Keeps track of the status of the local field. The general infrastructure
     * relies upon this object to call getSeverity, so it must never be null.
     * 
     */
    private IStatus fLocalStatus = new StatusInfo();

    /**
     * The EJB creation page just before this page. This page gets information
     * directly from the EJB creation page, which holds this information as well
     * as information common to multiple pages.
     * 
     */
    private NewDtpraClientEjbWizardPage1 fPage1;

    /**
     * The value of the remote checkbox.
     * 
     */
    private SelectionButtonDialogField fRemoteCheckboxDialogField;

    /**
     * The value of the remote home field.
     * 
     */
    private StringDialogField fRemoteHomeInterfaceDialogField;

    /**
     * The dialog field that controls the horizontal spacing of the remote home
     * field after it.
     * 
     */
    private DialogField fRemoteHomeInterfaceDialogFieldPostSpacer;

    /**
     * The dialog field that controls the horizontal spacing of the remote home
     * field before it.
     * 
     */
    private DialogField fRemoteHomeInterfaceDialogFieldPreSpacer;

    /**
     * Keeps track of the status of the remote home field. The general
     * infrastructure relies upon this object to call getSeverity, so it must
     * never be null.
     * 
     */
    private IStatus fRemoteHomeStatus = new StatusInfo();

    /**
     * The value of the remote field.
     * 
     */
    private StringDialogField fRemoteInterfaceDialogField;

    /**
     * Keeps track of the status of the remote field. The general infrastructure
     * relies upon this object to call getSeverity, so it must never be null.
     * 
     */
    private IStatus fRemoteStatus = new StatusInfo();

    /**
     * The value of the transaction attribute combo-box field.
     * 
     */
    private ComboDialogField fTransactionAttributeDialogField;

    /**
     * The names of the transaction attributes used to populate the transaction
     * attribute combo-box field.
     * 
     */
    private String[] fTransactionAttributes = { "Mandatory", "Required", "RequiresNew", "Supports", "NotSupported", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
        "Never" //$NON-NLS-1$
    };

    /**
     * The names of the transaction attribute annotations, in the same order as
     * the transaction attributes of the combo-box field.
     * 
     */
    private String[] fTransactionAttributesAnnotations = { "MANDATORY", "REQUIRED", "REQUIRES_NEW", "SUPPORTS", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        "NOT_SUPPORTED", "NEVER" //$NON-NLS-1$ //$NON-NLS-2$
    };

    /**
     * The fully qualified type names generated from this page (the EJB class
     * and the interfaces). A set is used so that duplicate names can be
     * detected.
     * 
     */
    private Set<String> fTypeNameSet;
    {
        /*
         * this is refilled every time a field changes.
         */
        fTypeNameSet = new HashSet<String>();
    }

    /**
     * Building a new NewDtpraClientEjbWizardPage2 will instantiate a new empty
     * DTPRA interfaces wizard page and set the default page name to "NewDtpraClientEjbWizardPage2".
     * 
     */
    public NewDtpraClientEjbWizardPage2() {
        this(PAGE_NAME);
    }

    /**
     * Building a new NewDtpraClientEjbWizardPage2 will instantiate a new empty
     * DTPRA interfaces wizard page with the given name.
     * 
     * @param pageName
     *            The name of the interfaces wizard page.
     */
    public NewDtpraClientEjbWizardPage2(String pageName) {
        super(pageName);

        setTitle(Messages.NewDtpraClientEjbWizardPage2_wizard_page_title);
        setDescription(Messages.NewDtpraClientEjbWizardPage2_wizard_page_description);
    }

    /**
     * Causes this page's interactive user interface to be built and sets
     * context-sensitive help for all components on the page to the
     * help-context-identifier indicated by the constant PAGE_HELP_CONTEXT_ID.
     * 
     * @param parent
     *            The widget that is to be the new component's parent.
     */
    public void createControl(final Composite parent) {
        final int nColumns = 2;

        // Dialog units must be initialized before any width conversion, including the one in
        // getMaxFieldWidth.
        initializeDialogUnits(parent);

        Composite composite = new Composite(parent, SWT.NONE);
        GridData gd = new GridData(SWT.FILL, SWT.TOP, true, false);
        composite.setLayoutData(gd);
        composite.setLayout(new GridLayout(nColumns, false));

        // The groups are created top to bottom in this order. createInterfacesGroup needs fPage1
        // to be set already.
        createInterfacesGroup(composite, nColumns);
        createSeparator(composite, nColumns);

        createTransactionGroup(composite, nColumns);
        createSeparator(composite, nColumns);

        createJndiFields(composite, nColumns);

        // setControl runs only after all groups exist, so getControl returns null while they are
        // being built.
        setControl(composite);

        // register the context help for the new window
        PlatformUI.getWorkbench().getHelpSystem().setHelp(composite, PAGE_HELP_CONTEXT_ID);
    }

    /**
     * Gets the value of the DTPRA JNDI name field.
     * 
     * @return The content of the DTPRA JNDI name field.
     */
    public String getDtpraJndiName() {
        // Returns "" before the controls exist, so validation then reports an empty name.
        if (fDtpraJndiNameDialogField != null) {
            return fDtpraJndiNameDialogField.getText();
        } else {
            return ""; //$NON-NLS-1$
        }
    }

    /**
     * Gets the value of the DTPRA resource reference name field.
     * 
     * @return The content of the DTPRA resource reference name field.
     */
    public String getDtpraResRefName() {
        if (fDtpraResRefNameDialogField != null) {
            return fDtpraResRefNameDialogField.getText();
        } else {
            return ""; //$NON-NLS-1$
        }
    }

    /**
     * Gets the value of the local home field. Returns null if the local home
     * field is not enabled or not visible.
     * 
     * @return The content of the local home field, if shown and enabled;
     *         otherwise, null.
     */
    public String getLocalHomeInterface() {
        // Returns null when the field is disabled by its checkbox or hidden for a newer EJB.
        // Validation and storeDialogSettings both rely on that null.
        if (fLocalHomeInterfaceDialogField != null && fLocalHomeInterfaceDialogField.isEnabled()
                && fLocalHomeInterfaceDialogField.isVisible()) {
            return fLocalHomeInterfaceDialogField.getText();
        } else {
            return null;
        }
    }

    /**
     * Gets the value of the local field. Returns null if the local field is not
     * enabled or not visible.
     * 
     * @return The content of the local field, if shown and enabled; otherwise,
     *         null.
     */
    public String getLocalInterface() {
        if (fLocalInterfaceDialogField != null && fLocalInterfaceDialogField.isEnabled()
                && fLocalInterfaceDialogField.isVisible()) {
            return fLocalInterfaceDialogField.getText();
        } else {
            return null;
        }
    }

    /**
     * Gets the value of the remote home field. Returns null if the remote home
     * field is not enabled or not visible.
     * 
     * @return The content of the remote home field, if shown and enabled;
     *         otherwise, null.
     */
    public String getRemoteHomeInterface() {
        if (fRemoteHomeInterfaceDialogField != null && fRemoteHomeInterfaceDialogField.isEnabled()
                && fRemoteHomeInterfaceDialogField.isVisible()) {
            return fRemoteHomeInterfaceDialogField.getText();
        } else {
            return null;
        }
    }

    /**
     * Gets the value of the remote field. Returns null if the remote field is
     * not enabled or not visible.
     * 
     * @return The content of the remote field, if shown and enabled; otherwise,
     *         null.
     */
    public String getRemoteInterface() {
        if (fRemoteInterfaceDialogField != null && fRemoteInterfaceDialogField.isEnabled()
                && fRemoteInterfaceDialogField.isVisible()) {
            return fRemoteInterfaceDialogField.getText();
        } else {
            return null;
        }
    }

    /**
     * Gets the "simplest" name for the value of the local field: the
     * unqualified name if the interface is in the given package, otherwise the
     * fully qualified name.
     * 
     * @param currentPackageName
     *            The fully qualified name of the package that will contain the
     *            interface.
     * @return The simplest content for the local field.
     */
    public String getSimplestLocalInterface(String currentPackageName) {
        String localInterface = getLocalInterface();

        // Use the unqualified name if the local interface is in the current
        // package.
        String localInterfacePackageName = DtpraPlugin.getPackageFromFullyQualifiedTypeName(localInterface);
        // Only an exact package match drops the qualifier. With currentPackageName p, p.FooLocal
        // becomes FooLocal, while p.sub.FooLocal stays fully qualified.
        if (localInterfacePackageName.equals(currentPackageName)) {
            localInterface = DtpraPlugin.getTypeFromFullyQualifiedTypeName(localInterface);
        }

        return localInterface;
    }

    /**
     * Gets the "simplest" name for the value of the remote field: the
     * unqualified name if the interface is in the given package, otherwise the
     * fully qualified name.
     * 
     * @param currentPackageName
     *            The fully qualified name of the package that will contain the
     *            interface.
     * @return The simplest content for the remote field.
     */
    public String getSimplestRemoteInterface(String currentPackageName) {
        String remoteInterface = getRemoteInterface();

        // Use the unqualified name if the remote interface is in the current
        // package.
        String remoteInterfacePackageName = DtpraPlugin.getPackageFromFullyQualifiedTypeName(remoteInterface);
        if (remoteInterfacePackageName.equals(currentPackageName)) {
            remoteInterface = DtpraPlugin.getTypeFromFullyQualifiedTypeName(remoteInterface);
        }

        return remoteInterface;
    }

    /**
     * Gets the required transaction attribute value. Returns null if the
     * required transaction attribute is not enabled. For old EJBs the
     * deployment descriptor name is returned, otherwise the annotation name.
     * 
     * @return The content of the required transaction attribute, if enabled;
     *         otherwise, null.
     */
    public String getTransactionAttribute() {
        // -1 marks a missing or disabled combo.
        int selectedIndex = -1;
        if (fTransactionAttributeDialogField != null && fTransactionAttributeDialogField.isEnabled()) {
            selectedIndex = fTransactionAttributeDialogField.getSelectionIndex();
        }

        // selectedIndex stays -1 when the combo is missing or disabled, which gives null. The two
        // name arrays are parallel, so they must keep the same length and order. fPage1 must be
        // set whenever a valid index exists, because isOldEjb is called without a null check.
        if (selectedIndex >= 0 && selectedIndex < fTransactionAttributes.length) {
            if (fPage1.isOldEjb()) {
                return fTransactionAttributes[selectedIndex];
            }
            return fTransactionAttributesAnnotations[selectedIndex];
        }

        return null;
    }

    /**
     * Checks whether bean-managed non-XA transactions are chosen for the new client EJB
     * component.
     * 
     * @return Returns true if bean-managed non-XA transactions are chosen for the new client EJB
     * component, otherwise returns false.
     * 
     */
    public boolean isBeanManagedNonXaTransaction() {
        if (fBeanManagedNonXaRadioDialogField != null) {
            return fBeanManagedNonXaRadioDialogField.isSelected();
        } else {
            return false;
        }
    }

    /**
     * Checks whether bean-managed XA transactions are chosen for the new client EJB
     * component.
     * 
     * @return Returns true if bean-managed XA transactions are chosen for the new client EJB
     * component, otherwise returns false.
     * 
     */
    public boolean isBeanManagedXaTransaction() {
        if (fBeanManagedXaRadioDialogField != null) {
            return fBeanManagedXaRadioDialogField.isSelected();
        } else {
            return false;
        }
    }

    /**
     * Checks whether container-managed transactions are chosen for the new client EJB
     * component.
     * 
     * @return Returns true if container-managed transactions are chosen for the
     *         new client EJB component, otherwise returns false.
     */
    public boolean isContainerManagedTransaction() {
        if (fContainerManagedRadioDialogField != null) {
            return fContainerManagedRadioDialogField.isSelected();
        } else {
            return false;
        }
    }

    /**
     * Set the state of the local checkbox.
     * 
     * @param selectedState
     *            The state for the checkbox. Passing true will check the
     *            checkbox, and passing false will uncheck the checkbox.
     */
    public void setLocalCheckBoxState(boolean selectedState) {
        if (fLocalCheckboxDialogField != null) {
            fLocalCheckboxDialogField.setSelection(selectedState);
        }
    }

    /**
     * Sets the value of the local home field.
     * 
     * @param localHomeInterface
     *            The name of the local home interface.
     */
    public void setLocalHomeInterface(String localHomeInterface) {
        if (fLocalHomeInterfaceDialogField != null) {
            fLocalHomeInterfaceDialogField.setText(localHomeInterface);
        }
    }

    /**
     * Sets the value of the local field.
     * 
     * @param localInterface
     *            The name of the local interface.
     */
    public void setLocalInterface(String localInterface) {
        if (fLocalInterfaceDialogField != null) {
            fLocalInterfaceDialogField.setText(localInterface);
        }
    }

    /**
     * Set the state of the remote checkbox.
     * 
     * @param selectedState
     *            The state for the checkbox. Passing true will check the
     *            checkbox, and passing false will uncheck the checkbox.
     */
    public void setRemoteCheckBoxState(boolean selectedState) {
        if (fRemoteCheckboxDialogField != null) {
            fRemoteCheckboxDialogField.setSelection(selectedState);
        }
    }

    /**
     * Sets the value of the remote home field.
     * 
     * @param remoteHomeInterface
     *            The name of the remote home interface.
     */
    public void setRemoteHomeInterface(String remoteHomeInterface) {
        if (fRemoteHomeInterfaceDialogField != null) {
            fRemoteHomeInterfaceDialogField.setText(remoteHomeInterface);
        }
    }

    /**
     * Sets the value of the remote field.
     * 
     * @param remoteInterface
     *            The name of the remote interface.
     */
    public void setRemoteInterface(String remoteInterface) {
        if (fRemoteInterfaceDialogField != null) {
            fRemoteInterfaceDialogField.setText(remoteInterface);
        }
    }

    /**
     * Set the state of the bean-managed non-XA transactions radio button.
     * 
     * @param selectedState
     *            The state for the button. Passing true will select the button,
     *            and passing false will deselect the box.
     * 
     */
    public void setBeanManagedNonXaState(boolean selectedState) {
        if (fBeanManagedNonXaRadioDialogField != null) {
            fBeanManagedNonXaRadioDialogField.setSelection(selectedState);
        }
    }

    /**
     * Set the state of the bean-managed XA transactions radio button.
     * 
     * @param selectedState
     *            The state for the button. Passing true will select the button,
     *            and passing false will deselect the box.
     * 
     */
    public void setBeanManagedXaState(boolean selectedState) {
        if (fBeanManagedXaRadioDialogField != null) {
            fBeanManagedXaRadioDialogField.setSelection(selectedState);
        }
    }

    /**
     * Set the state of the container-managed transactions radio button.
     * 
     * @param selectedState
     *            The state for the button. Passing true will select the button,
     *            and passing false will deselect the box.
     */
    public void setContainerManagedState(boolean selectedState) {
        if (fContainerManagedRadioDialogField != null) {
            fContainerManagedRadioDialogField.setSelection(selectedState);
        }
    }

    /**
     * Sets the required transaction attribute combo-box widget selection. This
     * also sets the text and the index appropriately.
     * 
     * @param transactionAttribute
     *            The new required transaction attribute value.
     */
    public void setTransactionAttributeValue(String transactionAttribute) {
        if (fTransactionAttributeDialogField != null) {
            fTransactionAttributeDialogField.selectItem(transactionAttribute);
        }
    }

    /**
     * Sets the value of the DTPRA resource reference name field.
     * 
     * @param dtpraResRefName
     *            The DTPRA resource reference name.
     */
    public void setDtpraResRefName(String dtpraResRefName) {
        if (fDtpraResRefNameDialogField != null) {
            fDtpraResRefNameDialogField.setText(dtpraResRefName);
        }
    }

    /**
     * Sets the value of the DTPRA JNDI name field.
     * 
     * @param dtpraJndiName
     *            The DTPRA JNDI name.
     */
    public void setDtpraJndiName(String dtpraJndiName) {
        if (fDtpraJndiNameDialogField != null) {
            fDtpraJndiNameDialogField.setText(dtpraJndiName);
        }
    }

    /**
     * Shows or hides this page and then updates the status of the page.
     * 
     * @param visible
     *            The visibility state of the page.
     */
    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        // Redisplays the stored statuses without revalidating them; revalidation happens only in
        // handleFieldChanged.
        doStatusUpdate();
    }

    /**
     * The listener method for the value "dtpraJndiName". This method may be
     * called even if no change occurred.
     * 
     */
    protected void dtpraJndiNameDialogFieldChanged() {
        handleFieldChanged(DTPRA_JNDI_NAME);
    }

    /**
     * The listener method for the value "dtpraResRefName". This method may be
     * called even if no change occurred.
     * 
     */
    protected void dtpraResRefNameDialogFieldChanged() {
        // This runs first so that fDtpraResRefNameStatus, tested below, reflects the current text
        // and not the previous pass.
        handleFieldChanged(DTPRA_RES_REF_NAME);

        /* copy the resource reference name to the DTPRA JNDI name, if it is valid */
        if ((fDtpraResRefNameStatus.getSeverity() != IStatus.ERROR)
            && (fDtpraResRefNameStatus.getSeverity() != IStatus.CANCEL) && (fDtpraJndiNameDialogField != null)) {
            // An empty name has ERROR status and is not copied, so the JNDI field keeps its
            // previous value. Any other status, a warning included, copies the name and overwrites
            // whatever the user typed in the JNDI field.
            String resRefName = getDtpraResRefName();
            fDtpraJndiNameDialogField.setText(resRefName);
        }
    }

    protected String getContainerLabel() {
        return Messages.NewDtpraClientEjbWizardPage2_Interface_source_folder_label;
    }

    @Override
    protected String getSourceFolderSelectionHelpId() {
        return "com.fenrenix.dtp.plugin.interface_source_folder_selection_dialog_context"; //$NON-NLS-1$
    }

    @Override
    protected String getSourceFolderSelectionMsg() {
        return Messages.NewDtpraClientEjbWizardPage2_Source_folder_selection_msg;
    }

    @Override
    protected String getSourceFolderSelectionTitle() {
        return Messages.NewDtpraClientEjbWizardPage2_Source_folder_selection_title;
    }

    /**
     * Returns the maximum width for a text widget, 70 characters wide.
     * 
     * @return The maximum field width.
     */
    protected int getMaxFieldWidth() {
        final int nCharsInWidth = 70;
        // 70 average character widths of the dialog font, converted to pixels.
        return convertWidthInCharsToPixels(nCharsInWidth);
    }

    /**
     * Handles a status change in this page. Calls the base class's
     * handleFieldChanged and then revalidates all fields of this page.
     * 
     * @param fieldName
     *            The name of the field that changed, or null if none.
     */
    @Override
    protected void handleFieldChanged(String fieldName) {
        super.handleFieldChanged(fieldName);

        // The set is rebuilt from nothing on every change, so a duplicate error clears as soon as
        // either clashing field is edited. The EJB class name is added before any interface name,
        // so an interface can never take the class name.
        fTypeNameSet.clear();

        /*
         * The EJB class name must be set first, so that the interface names
         * are checked against it.
         */
        fTypeNameSet.add(getFullyQualifiedEjbClassName());

        // The validators run in a fixed order: remote, remote home, local, local home. Each one
        // adds the name it accepts to fTypeNameSet, so when two fields hold the same name, only
        // the later field in this order gets the duplicate error. Example: with EJB class p.Foo, a
        // remote name of p.Foo is a duplicate of the class. If remote and local both hold p.FooX,
        // only the local field reports it.
        fRemoteStatus = remoteChanged();
        fRemoteHomeStatus = remoteHomeChanged();
        fLocalStatus = localChanged();
        fLocalHomeStatus = localHomeChanged();
        fDtpraResRefNameStatus = dtpraResRefNameChanged();
        fDtpraJndiNameStatus = dtpraJndiNameChanged();

        // All field statuses are recomputed before display, including those of fields that did not
        // change.
        doStatusUpdate();
    }

    /**
     * The listener method for the value "localHomeInterface". This method may
     * be called even if no change occurred.
     * 
     */
    protected void localHomeInterfaceDialogFieldChanged() {
        handleFieldChanged(LOCAL_HOME_INTERFACE);
    }

    /**
     * The listener method for the value "localInterface". This method may be
     * called even if no change occurred.
     * 
     */
    protected void localInterfaceDialogFieldChanged() {
        handleFieldChanged(LOCAL_INTERFACE);
    }

    /**
     * The listener method for the value "remoteHomeInterface". This method may
     * be called even if no change occurred.
     * 
     */
    protected void remoteHomeInterfaceDialogFieldChanged() {
        handleFieldChanged(REMOTE_HOME_INTERFACE);
    }

    /**
     * The listener method for the value "remoteInterface". This method may be
     * called even if no change occurred.
     * 
     */
    protected void remoteInterfaceDialogFieldChanged() {
        handleFieldChanged(REMOTE_INTERFACE);
    }

    /**
     * Restore local checkbox, remote checkbox, and transaction settings.
     * 
     * @param section
     *            The dialog settings to be used.
     * @see #storeDialogSettings(IDialogSettings)
     */
    @Override
    protected void restoreDialogSettings(IDialogSettings section) {
        super.restoreDialogSettings(section);

        // A missing local key keeps its default (on); getBoolean yields false for a missing remote
        // key, which is its default. These values take effect only if restored before
        // createControl, because they are read only while the controls are built.
        fDefaultSettingForLocalCheckbox = section.get(SETTINGS_LOCAL_CHECKBOX) == null ? fDefaultSettingForLocalCheckbox : section.getBoolean(SETTINGS_LOCAL_CHECKBOX);
        fDefaultSettingForRemoteCheckbox = section.getBoolean(SETTINGS_REMOTE_CHECKBOX);

        try {
            // getInt throws NumberFormatException for a missing or non-numeric entry, and then the
            // field keeps its default. The stored type is not range-checked here;
            // createTransactionGroup treats any unknown value as container-managed.
            fDefaultSettingForTransactionType = section.getInt(SETTINGS_TRANSACTION_TYPE);
        } catch (NumberFormatException e) {
            /* Use default if the setting is missing or invalid. */
        }

        try {
            // The stored index is not range-checked either. It goes straight to selectItem in
            // createTransactionGroup.
            fDefaultSettingForTransactionAttribute = section.getInt(SETTINGS_TRANSACTION_ATTRIBUTE);
        } catch (NumberFormatException e) {
            /* Use default if the setting is missing or invalid. */
        }
    }

    /**
     * Sets the focus on the first enabled interface field, or else on the
     * DTPRA resource reference name field.
     * 
     */
    @Override
    protected void setFocus() {
        // There are no null checks, so this must run after createControl. Focus goes to local,
        // then remote, and otherwise always to the resource reference name field.
        if (fLocalInterfaceDialogField.isEnabled()) {
            fLocalInterfaceDialogField.setFocus();
        } else if (fRemoteInterfaceDialogField.isEnabled()) {
            fRemoteInterfaceDialogField.setFocus();
        } else {
            fDtpraResRefNameDialogField.setFocus();
        }
    }

    /**
     * Set the NewDtpraClientEjbWizardPage1 wizard page from which this page obtains
     * the EJB settings.
     * 
     * @param page1
     *            The new client ejb wizard page from which to get the EJB
     *            information.
     */
    protected void setPage1(NewDtpraClientEjbWizardPage1 page1) {
        fPage1 = page1;
    }

    /**
     * Save local checkbox, remote checkbox, and transaction settings.
     * 
     * @param section
     *            The dialog settings to be stored.
     * @see #restoreDialogSettings(IDialogSettings)
     */
    @Override
    protected void storeDialogSettings(IDialogSettings section) {
        super.storeDialogSettings(section);

        /* remember the state of the local checkbox */
        String localInterfaceName = getLocalInterface();
        // The local checkbox is saved as checked only when getLocalInterface is non-null, meaning
        // the local field is enabled and visible. The checkbox selection itself is not read.
        boolean storedSetting = (localInterfaceName != null);
        section.put(SETTINGS_LOCAL_CHECKBOX, storedSetting);

        /* remember the state of the remote checkbox */
        String remoteInterfaceName = getRemoteInterface();
        storedSetting = (remoteInterfaceName != null);
        section.put(SETTINGS_REMOTE_CHECKBOX, storedSetting);

        /* remember the state of the transaction type group */
        int storedIntegerSetting;
        // Non-XA is tested before XA, and anything else is saved as container-managed. The
        // integers written are the ones the switch in createTransactionGroup matches, so changing
        // a TRANSACTION_TYPE_* value changes what earlier stored settings mean.
        if (isBeanManagedNonXaTransaction()) {
            storedIntegerSetting = TRANSACTION_TYPE_BEAN_MANAGED_NON_XA;
        } else if (isBeanManagedXaTransaction()) {
            storedIntegerSetting = TRANSACTION_TYPE_BEAN_MANAGED_XA;
        } else {
            /* container-managed is the default */
            storedIntegerSetting = TRANSACTION_TYPE_CONTAINER_MANAGED;
        }
        section.put(SETTINGS_TRANSACTION_TYPE, storedIntegerSetting);

        /* remember the transaction attribute */
        if (fTransactionAttributeDialogField == null) {
            // If the page was never built, the Required index 1 is saved, which matches the field
            // default.
            section.put(SETTINGS_TRANSACTION_ATTRIBUTE, REQUIRED_TRANSACTION_ATTRIBUTE_INDEX);
        } else {
            // The saved value is a position in fTransactionAttributes. Reordering that array
            // changes which attribute a stored setting selects.
            section.put(SETTINGS_TRANSACTION_ATTRIBUTE, fTransactionAttributeDialogField.getSelectionIndex());
        }
    }

    /**
     * Updates the client interface container when the EJB container changes.
     * If the client java project is the EJB java project, the EJB package
     * fragment root is used; otherwise the client java project is used.
     * 
     */
    protected void updateInterfaceGroupForEjbContainerChange() {

        /* get the EJB java project and package fragment root, if known */
        final IJavaProject ejbJavaProject;
        final IPackageFragmentRoot ejbPackageFragmentRoot;
        if (fPage1 != null) {
            ejbJavaProject = fPage1.getJavaProject();
            ejbPackageFragmentRoot = fPage1.getPackageFragmentRoot();
        } else {
            ejbJavaProject = null;
            ejbPackageFragmentRoot = null;
        }
        // The projects are compared by identity. When the client project is the EJB project, page
        // 1's source folder is reused; otherwise only the client project is passed on. Without
        // page 1, both EJB values are null.
        final IJavaProject clientJavaProject = DtpraPlugin.getClientJavaProject(ejbJavaProject);

        /* change the client container, depending on which java project to use */
        if (clientJavaProject == ejbJavaProject) {
            initContainerPage(ejbPackageFragmentRoot);
        } else {
            // The client container is enabled only while the local or remote checkbox is checked.
            initContainerPage(clientJavaProject);
        }

        /* set the enabled status */
        setPackageFragmentRoot(getPackageFragmentRoot(), getClientContainerEnabledStatus());
    }

    /**
     * Updates the component interface names when the current EJB class name
     * changes. This is called every time the EJB class name changes, even if
     * the name changes as a result of user input.
     * 
     */
    protected void updateInterfaceGroupForEjbClassChange() {

        // Any interface names the user edited are overwritten. Example: EJB class p.Foo gives
        // p.FooRemote, p.FooRemoteHome, p.FooLocal and p.FooLocalHome. There are no null checks,
        // so call this only after createControl. Without page 1 the class name is empty, giving
        // bare names such as "Remote", which fail the package check.
        final String fullEjbClassName = getFullyQualifiedEjbClassName();
        fRemoteInterfaceDialogField.setText(fullEjbClassName + "Remote"); //$NON-NLS-1$
        fRemoteHomeInterfaceDialogField.setText(fullEjbClassName + "RemoteHome"); //$NON-NLS-1$
        fLocalInterfaceDialogField.setText(fullEjbClassName + "Local"); //$NON-NLS-1$
        fLocalHomeInterfaceDialogField.setText(fullEjbClassName + "LocalHome"); //$NON-NLS-1$
    }

    /**
     * Updates the status and visibility in the interfaces area. This is called
     * every time the EJB version changes.
     * 
     */
    protected void updateInterfaceGroupForEjbVersionChange() {

        // Requires fPage1. For newer EJBs the home fields are hidden, so their getters return null
        // and they skip validation and the duplicate check.
        if (fPage1.isOldEjb()) {
            /* show home interface fields (we're creating an old EJB) */
            fInterfaceGroup.setText(Messages.NewDtpraClientEjbWizardPage2_Create_interfaces_label);
            fRemoteHomeInterfaceDialogFieldPreSpacer.setVisible(true);
            fRemoteHomeInterfaceDialogField.setVisible(true);
            fRemoteHomeInterfaceDialogFieldPostSpacer.setVisible(true);
            fLocalHomeInterfaceDialogFieldPreSpacer.setVisible(true);
            fLocalHomeInterfaceDialogField.setVisible(true);
            fLocalHomeInterfaceDialogFieldPostSpacer.setVisible(true);
        } else {
            /* don't show home interface fields (we're creating a new EJB) */
            fInterfaceGroup.setText(Messages.NewDtpraClientEjbWizardPage2_Create_business_interface_label);
            fRemoteHomeInterfaceDialogFieldPreSpacer.setVisible(false);
            fRemoteHomeInterfaceDialogField.setVisible(false);
            fRemoteHomeInterfaceDialogFieldPostSpacer.setVisible(false);
            fLocalHomeInterfaceDialogFieldPreSpacer.setVisible(false);
            fLocalHomeInterfaceDialogField.setVisible(false);
            fLocalHomeInterfaceDialogFieldPostSpacer.setVisible(false);
        }

        // During the first call from createInterfacesGroup, setControl has not yet run and
        // getControl is null. The repack happens only on later version changes.
        final Control mainControl = getControl();
        if (mainControl != null) {
            mainControl.pack(true);
            mainControl.redraw();
        }
    }

    /**
     * Called from createControl to create the interfaces group.
     * 
     * @param composite
     *            The composite in which the interfaces group is being created.
     * @param nColumns
     *            Number of columns occupied by the group, generally equal to
     *            the number columns of the parent composite.
     * @see #createControl
     */
    private void createInterfacesGroup(Composite composite, final int nColumns) {

        /* create the interfaces group */
        fInterfaceGroup = new Group(composite, SWT.SHADOW_NONE);
        GridData gd = new GridData(SWT.FILL, SWT.TOP, true, false);
        gd.horizontalSpan = nColumns;
        fInterfaceGroup.setLayoutData(gd);

        // The grid has four columns. Each interface row is a checkbox or pre-spacer (1), a field
        // (2) and a spacer (1), totalling 4. If the spans stop adding up to 4, the following rows
        // shift.
        fInterfaceGroup.setLayout(new GridLayout(4, false));

        /* add the local checkbox */
        fLocalCheckboxDialogField = new SelectionButtonDialogField(SWT.CHECK);
        fLocalCheckboxDialogField.doFillIntoGrid(fInterfaceGroup, 1); /* spans 1 column */

        /* the same listener is used for the local and remote checkboxes */
        IDialogFieldListener checkboxDialogFieldListener = new IDialogFieldListener() {
            // One listener serves both checkboxes, because the client container depends only on
            // whether at least one of them is checked.
            public void dialogFieldChanged(DialogField field) {
                /* enable the client container if any checkbox is selected */
                updateClientContainerEnabledStatus();
            }
        };
        fLocalCheckboxDialogField.setDialogFieldListener(checkboxDialogFieldListener);

        /* add the local field */
        fLocalInterfaceDialogField = new StringDialogField();
        fLocalInterfaceDialogField.setLabelText(Messages.NewDtpraClientEjbWizardPage2_Local_label);
        fLocalInterfaceDialogField.doFillIntoGrid(fInterfaceGroup, 2); /* spans two columns */
        /* final spacer (width 1) */
        DialogField.createEmptySpace(fInterfaceGroup);

        /* add the local field listener */
        IDialogFieldListener localInterfaceDialogFieldListener = new IDialogFieldListener() {
            public void dialogFieldChanged(DialogField field) {
                localInterfaceDialogFieldChanged();
            }
        };
        fLocalInterfaceDialogField.setDialogFieldListener(localInterfaceDialogFieldListener);

        /* add the local home field with its pre- and post-spacer */
        fLocalHomeInterfaceDialogFieldPreSpacer = DialogField.createEmptySpace(fInterfaceGroup);
        fLocalHomeInterfaceDialogField = new StringDialogField();
        fLocalHomeInterfaceDialogField.setLabelText(Messages.NewDtpraClientEjbWizardPage2_Local_home_label);
        fLocalHomeInterfaceDialogField.doFillIntoGrid(fInterfaceGroup, 2); /* spans two columns */
        fLocalHomeInterfaceDialogFieldPostSpacer = DialogField.createEmptySpace(fInterfaceGroup);

        /* add the local home field listener */
        IDialogFieldListener localHomeInterfaceDialogFieldListener = new IDialogFieldListener() {
            public void dialogFieldChanged(DialogField field) {
                localHomeInterfaceDialogFieldChanged();
            }
        };
        fLocalHomeInterfaceDialogField.setDialogFieldListener(localHomeInterfaceDialogFieldListener);

        /* attach the local fields to the local checkbox */
        DialogField[] attachedLocalDialogFields = { fLocalInterfaceDialogField, fLocalHomeInterfaceDialogField };
        fLocalCheckboxDialogField.attachDialogFields(attachedLocalDialogFields);
        fLocalCheckboxDialogField.setSelection(fDefaultSettingForLocalCheckbox);

        /* add the remote checkbox */
        fRemoteCheckboxDialogField = new SelectionButtonDialogField(SWT.CHECK);
        fRemoteCheckboxDialogField.doFillIntoGrid(fInterfaceGroup, 1); /* spans one column */

        /* add the remote checkbox listener (same one as for local checkbox) */
        fRemoteCheckboxDialogField.setDialogFieldListener(checkboxDialogFieldListener);

        /* add the remote field */
        fRemoteInterfaceDialogField = new StringDialogField();
        fRemoteInterfaceDialogField.setLabelText(Messages.NewDtpraClientEjbWizardPage2_Remote_label);
        /* spans two columns */
        fRemoteInterfaceDialogField.doFillIntoGrid(fInterfaceGroup, 2);
        /* final spacer (width 1) */
        DialogField.createEmptySpace(fInterfaceGroup);

        /* add the remote field listener */
        IDialogFieldListener remoteInterfaceDialogFieldListener = new IDialogFieldListener() {
            public void dialogFieldChanged(DialogField field) {
                remoteInterfaceDialogFieldChanged();
            }
        };
        fRemoteInterfaceDialogField.setDialogFieldListener(remoteInterfaceDialogFieldListener);

        /* add the remote home field with its pre- and post-spacer */
        fRemoteHomeInterfaceDialogFieldPreSpacer = DialogField.createEmptySpace(fInterfaceGroup);
        fRemoteHomeInterfaceDialogField = new StringDialogField();
        fRemoteHomeInterfaceDialogField.setLabelText(Messages.NewDtpraClientEjbWizardPage2_Remote_home_label);
        fRemoteHomeInterfaceDialogField.doFillIntoGrid(fInterfaceGroup, 2);
        fRemoteHomeInterfaceDialogFieldPostSpacer = DialogField.createEmptySpace(fInterfaceGroup);

        /* add the remote home field listener */
        IDialogFieldListener remoteHomeInterfaceDialogFieldListener = new IDialogFieldListener() {
            public void dialogFieldChanged(DialogField field) {
                remoteHomeInterfaceDialogFieldChanged();
            }
        };
        fRemoteHomeInterfaceDialogField.setDialogFieldListener(remoteHomeInterfaceDialogFieldListener);

        /* attach the remote fields to the remote checkbox */
        DialogField[] attachedRemoteDialogFields = { fRemoteInterfaceDialogField, fRemoteHomeInterfaceDialogField };
        fRemoteCheckboxDialogField.attachDialogFields(attachedRemoteDialogFields);
        // updateInterfaceGroupForEjbVersionChange, called next, dereferences fPage1 and the home
        // fields without null checks. So setPage1 must be called before createControl, and the
        // home fields must already exist.
        fRemoteCheckboxDialogField.setSelection(fDefaultSettingForRemoteCheckbox);

        /* Update the group, taking into account EJB version and container */
        updateInterfaceGroupForEjbVersionChange();

        /* add an empty row */
        DialogField.createEmptySpace(fInterfaceGroup, 4);

        /* add the client container */
        DialogField.createEmptySpace(fInterfaceGroup);
        // One spacer column plus three spanned columns fill the 4-column row, and the empty row
        // above it spans all 4. The container update that follows runs only after both checkboxes
        // have their default selection, because the enabled state is derived from them.
        createContainerControls(fInterfaceGroup, 3); /* spans three columns */

        /*
         * Update the controls associated with the client container taking into
         * account the EJB container
         */
        updateInterfaceGroupForEjbContainerChange();
    }

    /**
     * Called from createControl to create the JNDI fields frame.
     * 
     * @param composite
     *            The composite in which the JNDI fields frame is being created.
     * @param nColumns
     *            Number of columns occupied by the JNDI fields frame. Generally
     *            the number of columns in the parent composite.
     */
    private void createJndiFields(Composite composite, final int nColumns) {

        /* add the DTPRA resource reference name field */
        fDtpraResRefNameDialogField = new StringDialogField();
        fDtpraResRefNameDialogField.setLabelText(Messages.NewDtpraClientEjbWizardPage2_DTPRA_resource_reference_name_label);
        fDtpraResRefNameDialogField.doFillIntoGrid(composite, nColumns);

        /* add the DTPRA resource reference name field listener */
        IDialogFieldListener dtpraResRefNameDialogFieldListener = new IDialogFieldListener() {
            public void dialogFieldChanged(DialogField field) {
                dtpraResRefNameDialogFieldChanged();
            }
        };
        fDtpraResRefNameDialogField.setDialogFieldListener(dtpraResRefNameDialogFieldListener);

        /* add the DTPRA JNDI name field */
        fDtpraJndiNameDialogField = new StringDialogField();
        fDtpraJndiNameDialogField.setLabelText(Messages.NewDtpraClientEjbWizardPage2_DTPRA_JNDI_name_label);
        fDtpraJndiNameDialogField.doFillIntoGrid(composite, nColumns);

        /* add the DTPRA JNDI name field listener */
        IDialogFieldListener dtpraJndiNameDialogFieldListener = new IDialogFieldListener() {
            public void dialogFieldChanged(DialogField field) {
                dtpraJndiNameDialogFieldChanged();
            }
        };
        // Both fields and their listeners exist before the default "dtpra" is set below. A change
        // notification from that text can therefore reach dtpraResRefNameDialogFieldChanged and
        // copy into the JNDI field. The copy would be skipped while fDtpraJndiNameDialogField is
        // still null.
        fDtpraJndiNameDialogField.setDialogFieldListener(dtpraJndiNameDialogFieldListener);

        /* these are only defaults */
        fDtpraResRefNameDialogField.setText("dtpra"); //$NON-NLS-1$
    }

    /**
     * Called from createControl to create the transaction frame.
     * 
     * @param composite
     *            The composite in which the transaction frame is being created.
     * @param nColumns
     *            Number of columns occupied by the transaction frame. Generally
     *            the number of columns in the parent composite.
     */
    private void createTransactionGroup(Composite composite, final int nColumns) {

        /* create a group for the container-managed/bean-managed radio buttons */
        Group transactionGroup = new Group(composite, SWT.SHADOW_NONE);
        transactionGroup.setText(Messages.NewDtpraClientEjbWizardPage2_Transaction_properties_label);
        GridData gd = new GridData(SWT.FILL, SWT.TOP, true, false);
        gd.horizontalSpan = nColumns;
        transactionGroup.setLayoutData(gd);

        // The grid has three columns. Each radio button spans all 3, and the combo row is an
        // indent spacer (1) plus the combo (2).
        transactionGroup.setLayout(new GridLayout(3, false));

        /* create container-managed transaction dialog field */
        fContainerManagedRadioDialogField = new SelectionButtonDialogField(SWT.RADIO);
        fContainerManagedRadioDialogField.setLabelText(Messages.NewDtpraClientEjbWizardPage2_Uses_container_managed_label);
        fContainerManagedRadioDialogField.doFillIntoGrid(transactionGroup, 3); /* spans three columns */

        /*
         * Create transaction attribute combo box (below the container-managed
         * radio button)
         */
        DialogField spacerDialogField = DialogField.createEmptySpace(transactionGroup);
        // The blank label indents the combo under the container-managed radio button.
        spacerDialogField.setLabelText("    "); //$NON-NLS-1$
        fTransactionAttributeDialogField = new ComboDialogField(SWT.DROP_DOWN | SWT.READ_ONLY);
        fTransactionAttributeDialogField.setLabelText(Messages.NewDtpraClientEjbWizardPage2_Transaction_attribute_label);
        fTransactionAttributeDialogField.setItems(fTransactionAttributes);
        // The restored index is used directly as a position in fTransactionAttributes.
        fTransactionAttributeDialogField.selectItem(fDefaultSettingForTransactionAttribute);
        fTransactionAttributeDialogField.doFillIntoGrid(transactionGroup, 2); /* spans two columns */

        // getTransactionAttribute checks isEnabled on the combo, so its value counts only while
        // the combo is enabled.
        fContainerManagedRadioDialogField.attachDialogField(fTransactionAttributeDialogField);

        /* Create XA bean-managed transaction dialog field */
        fBeanManagedXaRadioDialogField = new SelectionButtonDialogField(SWT.RADIO);
        fBeanManagedXaRadioDialogField.setLabelText(Messages.NewDtpraClientEjbWizardPage2_Uses_bean_managed_XA_label);
        fBeanManagedXaRadioDialogField.doFillIntoGrid(transactionGroup, 3); /* spans three columns */

        /* Create non-XA bean-managed transaction dialog field */
        fBeanManagedNonXaRadioDialogField = new SelectionButtonDialogField(SWT.RADIO);
        fBeanManagedNonXaRadioDialogField.setLabelText(Messages.NewDtpraClientEjbWizardPage2_Uses_bean_managed_non_XA_label);
        fBeanManagedNonXaRadioDialogField.doFillIntoGrid(transactionGroup, 3); /* spans three columns */

        /* set default transaction setting from dialog settings */
        switch (fDefaultSettingForTransactionType) {

        case TRANSACTION_TYPE_BEAN_MANAGED_XA:
            fBeanManagedXaRadioDialogField.setSelection(true);
            break;
        case TRANSACTION_TYPE_BEAN_MANAGED_NON_XA:
            fBeanManagedNonXaRadioDialogField.setSelection(true);
            break;
        // Covers TRANSACTION_TYPE_CONTAINER_MANAGED and any unknown integer restored from the
        // settings.
        default:
            /*
             * Use container-managed, because anything else would be
             * interpreted this way, anyway.
             */
            fContainerManagedRadioDialogField.setSelection(true);
            break;
        }
    }

    /**
     * Passes the statuses of all fields of this page to updateStatus, which
     * shows the most severe one.
     * 
     * @see DtpraWizardPage#doStatusUpdate()
     */
    @Override
    protected void doStatusUpdate() {
        // fContainerStatus comes from the base page. The statuses here are never null, because
        // every validator returns a new StatusInfo.
        IStatus[] status = { fLocalStatus, fLocalHomeStatus, fRemoteStatus, fRemoteHomeStatus, fContainerStatus, fDtpraResRefNameStatus, fDtpraJndiNameStatus };

        /* show the most severe status */
        updateStatus(status);
    }

    /**
     * Validates the DTPRA JNDI name. An error is set if the name is empty.
     * 
     * @return The potential error.
     */
    private IStatus dtpraJndiNameChanged() {
        StatusInfo status = new StatusInfo();

        String dtpraJndiName = getDtpraJndiName();

        if (dtpraJndiName.length() == 0) {
            status.setError(Messages.NewDtpraClientEjbWizardPage2_DTPRA_JNDI_name_empty_error_status);
        }

        return status;
    }

    /**
     * Validates the DTPRA resource reference name. An error is set if the name
     * is empty.
     * 
     * @return The potential error.
     */
    private IStatus dtpraResRefNameChanged() {
        StatusInfo status = new StatusInfo();

        String dtpraResRefName = getDtpraResRefName();

        if (dtpraResRefName.length() == 0) {
            status.setError(Messages.NewDtpraClientEjbWizardPage2_DTPRA_resource_reference_name_empty_error_status);
        }

        return status;
    }

    /**
     * Checks to see whether the client container is enabled for this page.
     * 
     * @return True if the client container is enabled; otherwise, false.
     */
    private boolean getClientContainerEnabledStatus() {
        boolean localChecked = false;
        boolean remoteChecked = false;

        if (fLocalCheckboxDialogField != null) {
            localChecked = fLocalCheckboxDialogField.isSelected();
        }
        if (fRemoteCheckboxDialogField != null) {
            remoteChecked = fRemoteCheckboxDialogField.isSelected();
        }

        // True when either checkbox is checked; false when neither is, or before they exist.
        if (!localChecked && !remoteChecked) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Get the full type name of the EJB class.
     * 
     * @return A string containing the full EJB class name, or an empty string
     *         if the first page is not set.
     */
    private String getFullyQualifiedEjbClassName() {
        // Without page 1 the empty string is returned, and it is still added to fTypeNameSet as
        // the class name.
        if (fPage1 != null) {
            return fPage1.getFullyQualifiedEjbClassName();
        } else {
            return ""; //$NON-NLS-1$
        }
    }

    /**
     * Validates the locals interface name. The name must be a fully qualified
     * name and contain a package name.
     * 
     * @return The potential error.
     */
    private IStatus localChanged() {
        return validateInterfaceName(Messages.NewDtpraClientEjbWizardPage2_Local_field_name, getLocalInterface());
    }

    /**
     * Validates the local home interface name. The name must be a fully
     * qualified name and contain a package name.
     * 
     * @return The potential error.
     */
    private IStatus localHomeChanged() {
        return validateInterfaceName(Messages.NewDtpraClientEjbWizardPage2_Local_Home_field_name, getLocalHomeInterface());
    }

    /**
     * Validates the remote interface name. The name must be a fully qualified
     * name and contain a package name.
     * 
     * @return The potential error.
     */
    private IStatus remoteChanged() {
        return validateInterfaceName(Messages.NewDtpraClientEjbWizardPage2_Remote_field_name, getRemoteInterface());
    }

    /**
     * Validates the remote home interface name. The name must be a fully
     * qualified name and contain a package name.
     * 
     * @return The potential error.
     */
    private IStatus remoteHomeChanged() {
        return validateInterfaceName(Messages.NewDtpraClientEjbWizardPage2_Remote_Home_field_name, getRemoteHomeInterface());
    }

    /**
     * Update the enabled status for the client container according to the
     * state of the local and remote checkboxes, keeping the current package
     * fragment root.
     */
    private void updateClientContainerEnabledStatus() {
        /* don't set the client container, use the current value */
        setPackageFragmentRoot(getPackageFragmentRoot(), getClientContainerEnabledStatus());
    }

    /**
     * Validates the given interface name. The name must be a valid fully
     * qualified name, contain a package name, and be unique among the
     * generated type names.
     * 
     * @param fieldName
     *            The name of the field being validated.
     * @param interfaceName
     *            The interface name being validated.
     * @return The potential error.
     */
    private IStatus validateInterfaceName(String fieldName, String interfaceName) {
        StatusInfo status = new StatusInfo();

        // A disabled or hidden field returns null from its getter. Such a name is neither checked
        // nor added to fTypeNameSet, so a hidden home interface never clashes with anything.
        if (interfaceName == null) {
            return status; /* no name check if interface is disabled */
        }

        // The prefix names the field and ends with a blank, so every message below reads as one
        // sentence after it.
        String errorPrefix = DtpraPlugin.format(Messages.NewDtpraClientEjbWizardPage2_interface_name_invalid_error_status, fieldName) + " "; //$NON-NLS-1$

        if (interfaceName.length() == 0) {
            /* must have an interface name */
            status.setError(errorPrefix + Messages.NewDtpraClientEjbWizardPage2_interface_name_empty_error_status);
        } else {
            /* check the Java type name syntax */
            IStatus javaStatus = JavaConventions.validateJavaTypeName(interfaceName, "1.3", "1.3"); //$NON-NLS-1$ //$NON-NLS-2$

            // The branches run in order: a syntax error, then a missing package, then a duplicate,
            // then a warning. The name is added to fTypeNameSet inside the duplicate test, so only
            // names that passed the first two checks are recorded. A name that only draws a Java
            // warning is recorded before the warning is reported. Example: "Foo" has no dot, so it
            // gets the package error and is never recorded.
            if (javaStatus.getSeverity() == IStatus.ERROR) {
                status.setError(errorPrefix + javaStatus.getMessage());
            } else if (interfaceName.lastIndexOf('.') == -1) {
                /* a fully qualified name must have a package part */
                status.setError(errorPrefix + Messages.NewDtpraClientEjbWizardPage2_interface_package_name_empty_error_status);
            } else if (fTypeNameSet.add(interfaceName) == false) {
                /* names must be unique among the generated types */
                status.setError(errorPrefix + Messages.NewDtpraClientEjbWizardPage2_interface_duplicate_error_status);
            } else if (javaStatus.getSeverity() == IStatus.WARNING) {
                /* pass on the warning of the Java type name check */
                String warningPrefix = DtpraPlugin.format(Messages.NewDtpraClientEjbWizardPage2_interface_warning_status, fieldName) + " "; //$NON-NLS-1$
                status.setWarning(warningPrefix + javaStatus.getMessage());
            }
        }
        return status;
    }
}
