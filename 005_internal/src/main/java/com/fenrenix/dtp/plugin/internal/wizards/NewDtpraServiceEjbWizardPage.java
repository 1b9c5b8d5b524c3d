package com.fenrenix.dtp.plugin.internal.wizards;

import com.fenrenix.dtp.plugin.internal.DtpraPlugin;
import com.fenrenix.dtp.plugin.internal.ExceptionHandler;
import com.fenrenix.dtp.plugin.internal.Messages;
import com.fenrenix.dtp.plugin.internal.dialogfields.StatusInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.ui.wizards.NewTypeWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

/**
 * NewDtpraServiceEjbWizardPage extends NewDtpraEjbWizardPrimaryPage and provides the implementation
 * of the primary (first) wizard page for creating a class to represent a new DTPRA service-handling
 * EJB, including Javadoc comments and methods with stubbed out content. This is the main wizard
 * page for the DTPRA Service EJB wizard.
 * 
 * <p>
 * The created class represents a stateless session EJB. For newer EJB platforms it is described
 * by annotations; for older EJB platforms (v2.1 or below) it implements SessionBean and is
 * described by an ejb-jar.xml deployment descriptor.
 */
public class NewDtpraServiceEjbWizardPage extends NewDtpraEjbWizardPrimaryPage {

  /** Page name for this wizard page. Must be unique within wizard. */
  private static final String PAGE_NAME = "NewDtpraServiceEjbWizardPage"; //$NON-NLS-1$

  /**
   * DTPRA_SERVICE_EJB_SUPERINTERFACE is the interface implemented by a DTPRA service EJB.
   */
  private static final String DTPRA_SERVICE_EJB_SUPERINTERFACE =
      "com.fenrenix.dtp.inbound.DtpInboundService"; //$NON-NLS-1$

  /** Help Context ID for this page. */
  private static final String PAGE_HELP_CONTEXT_ID = "com.fenrenix.dtp.plugin.NewDtpraServiceEjbWizardPage"; //$NON-NLS-1$

  /**
   * Construct a new NewDtpraServiceEjbWizardPage with default page name.
   */
  public NewDtpraServiceEjbWizardPage() {
    this(PAGE_NAME);
  }

  /**
   * Construct a new NewDtpraServiceEjbWizardPage with specified page name.
   * 
   * @param pageName the page name
   */
  public NewDtpraServiceEjbWizardPage(String pageName) {
    super(pageName);
    setTitle(Messages.NewDtpraServiceEjbWizardPage_wizard_page_title);
    setDescription(Messages.NewDtpraServiceEjbWizardPage_wizard_page_description);
    // The page does not offer the add-comments option. The generated members carry their own
    // Javadoc text instead.
    enableCommentControl(false);
  }

  /**
   * Convert the specified service name to a class name using the Fenrenix style convention. The
   * convention is that each letter after an underscore is capitalized and also the first letter is
   * capitalized, while the other letters are left unchanged and the underscores are removed.
   * Finally "EJB" is appended.
   * <p>
   * As a special case, if the specified service name is all in upper case, first convert the name
   * to all lower case before applying the above convention. For example, the following names will
   * be converted as shown:
   * <ul>
   * <li>SVC_NAME --&gt; SvcNameEJB
   * <li>SVC_1_NAME --&gt; Svc1NameEJB
   * <li>svc_NAME --&gt; SvcNAMEEJB
   * <li>svcName --&gt; SvcNameEJB
   * </ul>
   * 
   * <p>
   * This method is specific to the Fenrenix style naming conventions.
   * 
   * @param serviceName Name of DTPRA service; null is treated as an empty name
   * @return Class name to use for DTPRA service handling EJB
   */
  private static String convertServiceNameToClassName(String serviceName) {
    // Just in case some bad caller passes us a null.
    if (serviceName == null) {
      serviceName = "";
    }

    // If the entire name is upper case, make it lower case first.
    if (serviceName.equals(serviceName.toUpperCase())) {
      // A name with no letters, such as "1_2", also equals its upper-case form and passes through
      // unchanged. Mixed case is left as is, so "svc_NAME" keeps "NAME" and becomes "SvcNAMEEJB".
      serviceName = serviceName.toLowerCase();
    }

    // Worked example: "SVC_1_NAME" is lowercased to "svc_1_name". The loop yields "Svc1Name", and
    // "EJB" is appended to give "Svc1NameEJB". An empty or null name yields just "EJB".
    int serviceNameLen = serviceName.length();
    StringBuffer sb = new StringBuffer();

    // Capitalize the first letter, but otherwise just remove the underscores.
    for (int i = 0; (i < serviceNameLen); i++) {
      char curChar = serviceName.charAt(i);

      // Always capitalize the first letter.
      if (i == 0) {
        // A leading underscore stays '_' here and is then handled by the underscore branch below,
        // so "_abc" becomes "AbcEJB".
        curChar = Character.toUpperCase(curChar);
      }

      // If the current letter is an underscore, then advance to the next letter.
      // If there are no more letters, then break out of for loop. If there are
      // more letters, then get the next letter and capitalize it.
      if (curChar == '_') {
        // Done if out of range. Otherwise, advance to the next letter.
        if (++i >= serviceNameLen) {
          // A trailing underscore is dropped, so "abc_" gives "AbcEJB".
          break;
        }

        // Get new current letter and capitalize it.
        curChar = serviceName.charAt(i);
        // Only one underscore is consumed per step, so in "a__b" the second underscore is taken as
        // the letter to capitalize and kept, giving "A_bEJB". Digits are unchanged by toUpperCase,
        // so "svc_1_name" keeps its "1".
        curChar = Character.toUpperCase(curChar);
      }

      sb.append(curChar);
    }

    // We'll add the character sequence "EJB" to the end.
    sb.append("EJB"); //$NON-NLS-1$

    return sb.toString();
  }

  /**
   * @see org.eclipse.jdt.ui.wizards.NewTypeWizardPage#createControl(Composite)
   */
  public void createControl(Composite parent) {
    // Set SWT dialog units.
    initializeDialogUnits(parent);

    // Top place holder.
    Composite composite = new Composite(parent, SWT.NONE);

    // 4 columns.
    int nColumns = 4;

    // GridLayout with 4 columns (NO equal width).
    GridLayout layout = new GridLayout();
    // Every create* call below gets the same column count, so each row spans all four columns.
    // Rows appear in the order of the calls.
    layout.numColumns = nColumns;
    composite.setLayout(layout);

    // Package fragment root and package name (type container and package text fields).
    createContainerAndPackageControls(composite, nColumns);

    // Separator line.
    createSeparator(composite, nColumns);

    // Service name (class name is computed based on service name).
    createServiceNameControls(composite, nColumns);

    // Type name.
    createTypeNameControls(composite, nColumns);

    // Programming model controls.
    createProgrammingModelControls(composite, nColumns);

    // Separator line.
    createSeparator(composite, nColumns);

    // Controls for DTP message record names.
    createDtpRecordsControls(composite, nColumns);

    // Separator line.
    createSeparator(composite, nColumns);

    // Deployment descriptor controls.
    createDDControls(composite, nColumns);

    setControl(composite);

    PlatformUI.getWorkbench().getHelpSystem().setHelp(composite, PAGE_HELP_CONTEXT_ID);
  }

  /**
   * Creates the deployment descriptor files for the service EJB.
   */
  protected void createAllDD(IProgressMonitor monitor) {
    SubMonitor progress =
        SubMonitor.convert(monitor, Messages.NewDtpraServiceEjbWizardPage_Creating_deployment_descriptors_progress, 100);

    // The following object is used to create deployment descriptor XML code.
    // We create it here so it can be passed to all of the following methods,
    // and so we don't have to create it within each method. We let each
    // method set the length of sb to 0 before using it to avoid having to create
    // a new StringBuffer for each method.
    StringBuffer sb = new StringBuffer(2000);

    // Old EJBs get an ejb-jar.xml, new EJBs get an IBM binding file.
    if (isOldEjb()) {
      // Exactly one of ejb-jar.xml and ibm-ejb-jar-bnd.xml is written, taking the first 25 of the
      // 100 units. The three vendor files below are written for both old and new EJBs. Each writer
      // clears the shared buffer itself, so call order does not leak content.
      createEjbJarXml(sb, progress.newChild(25, SubMonitor.SUPPRESS_NONE));
    }
    else {
      createIbmEjbJarBndXml(sb, progress.newChild(25, SubMonitor.SUPPRESS_NONE));
    }
    
    // Create DDs for the different app servers.
    createJbossXml(sb, progress.newChild(25, SubMonitor.SUPPRESS_NONE));
    createSunEjbJarXml(sb, progress.newChild(25, SubMonitor.SUPPRESS_NONE));
    createWeblogicEjbJarXml(sb, progress.newChild(25, SubMonitor.SUPPRESS_NONE));

    // Marks the work done even when a writer returned early without using its child monitor.
    progress.setWorkRemaining(0);
  }

  /**
   * Creates the fields and methods of the service EJB class.
   */
  protected void createTypeMembers(IType type, ImportsManager imports, IProgressMonitor monitor)
      throws CoreException {
    SubMonitor progress =
        SubMonitor.convert(monitor, Messages.NewDtpraServiceEjbWizardPage_Creating_type_members_progress, 100);

    super.createTypeMembers(type, imports, progress.newChild(40, SubMonitor.SUPPRESS_NONE));

    // The superclass gets 40 of the 100 units and the six generators below take 10 each. A
    // CoreException from the superclass propagates. A JavaModelException here is shown to the
    // user, and members created before it stay in the type.
    try {
      // The following object used to create code. We create it here so it can be passed
      // to all of the following methods, and so we don't have to create it within each
      // method. We let each method set the length of sb to 0 before using it to avoid
      // having to create a new StringBuffer for each method.
      StringBuffer sb = new StringBuffer(1000);

      // Create the set of fields for our DTPRA service class.
      generateFields(type, imports, progress.newChild(10, SubMonitor.SUPPRESS_NONE), sb);

      // Generate method named dtpSvcStart that is called by system to start executing the service.
      // It processes inbound record and provides stubs for record processing.
      generateDtpSvcStartCode(type, imports, progress.newChild(10, SubMonitor.SUPPRESS_NONE), sb);

      // We'll create a method named getRecordLayoutList, with stub code for each inbound message
      // record, returning the layouts of all the possible inbound records.
      generateGetRecordLayoutListCode(type, imports, progress.newChild(10, SubMonitor.SUPPRESS_NONE), sb);

      // If this is a conversational service, then create a set of methods
      // for sending and receiving intermediate records.
      generateProcessIntermediateRecords(type, imports, progress.newChild(10, SubMonitor.SUPPRESS_NONE), sb);

      // Create the session bean method stubs.
      generateSessionBeanStubs(type, imports, progress.newChild(10, SubMonitor.SUPPRESS_NONE), sb);

      // For old EJBs, create the ejbCreate method.
      generateEjbCreateCode(type, imports, progress.newChild(10, SubMonitor.SUPPRESS_NONE), sb);

    }
    catch (JavaModelException e) {
      String message =
          DtpraPlugin.format(Messages.NewDtpraServiceEjbWizardPage_Problem_creating_type_members_msg, type.getFullyQualifiedName());
      ExceptionHandler.handle(e, getShell(), Messages.NewDtpraServiceEjbWizardPage_Problem_creating_type_members_title, message);
    }
  }

  /**
   * Update the page status from the status of all used components.
   */
  protected void doStatusUpdate() {
    // Status of all used components.
    IStatus[] status = { fContainerStatus, fPackageStatus, fServiceNameStatus, fTypeNameStatus,
        fDtpRecordsStatus };

    // Update status.
    updateStatus(status);
  }

  /**
   * Call superclass implementation to handle common checks. Then handle common case of no DTP
   * records specified.
   */
  protected IStatus dtpRecordsChanged() {
    // Call superclass to handle common cases. If it has found a problem
    // with the record name(s), then just return it immediately, and don't
    // do any more work.
    IStatus superStatus = super.dtpRecordsChanged();
    if (superStatus.matches(IStatus.ERROR)) {
      // An error from the superclass takes precedence over the no-records error below. Warnings
      // from it are kept, because superStatus is also what is returned on success.
      return superStatus;
    }

    // For common case of no DTP records, issue an error.
    List dtpRecords = getDtpRecords();
    // Without any record the generated dtpSvcStart would have no branch that builds a response, so
    // the page reports an error.
    if (dtpRecords.isEmpty()) {
      StatusInfo status =
          new StatusInfo(IStatus.ERROR, Messages.NewDtpraServiceEjbWizardPage_Need_one_record_error_status);
      return status;
    }

    // All is good, don't report any problems.
    return superStatus;
  }

  /**
   * generateEjbCreateCode generates the ejbCreate method. For an old EJB, an empty ejbCreate
   * method is created. For a new EJB nothing is generated.
   */
  protected void generateEjbCreateCode(IType type, ImportsManager imports,
      IProgressMonitor monitor, StringBuffer sb) throws JavaModelException {
    SubMonitor progress =
        SubMonitor.convert(monitor, Messages.NewDtpraServiceEjbWizardPage_Creating_ejbCreate_progress, 100);

    // For old EJBs ...
    if (isOldEjb()) {
      // Always create a super simple ejbCreate() method.
      sb.setLength(0);
      // A stateless session bean following the EJB 2.x contract needs a no-argument ejbCreate. New
      // EJBs get none, but the monitor is still finished below.
      sb.append("public void ejbCreate() { }"); //$NON-NLS-1$

      // Create method.
      type.createMethod(sb.toString(), null, false, progress.newChild(100, SubMonitor.SUPPRESS_NONE));
    }

    // Done.
    progress.setWorkRemaining(0);
  }

  /**
   * Returns the label for the DTP records control.
   */
  protected String getDtpRecordsLabel() {
    return Messages.NewDtpraServiceEjbWizardPage_Input_records_label;
  }

  /**
   * getTypeAnnotations returns the annotations (if any) that are to be added above the class
   * declaration line. These annotations are for a DTPRA service EJB. They tell the EJB container
   * that the class represents a stateless EJB, has a remote interface, and uses the SUPPORTS
   * transaction attribute.
   * <p>
   * In addition, the import statements for the annotations are automatically added by this method.
   * 
   * @return null, for an old EJB; otherwise, a string containing the annotations
   */
  protected String getTypeAnnotations() {
    // If we're dealing with an older EJB, there aren't any annotations
    // to be added at the top of the generated class. So return null (which
    // will tell callers that there's nothing to do).
    if (isOldEjb()) {
      // Returning null, not an empty string, tells callers there is nothing to insert. No imports
      // are deferred in this case.
      return null;
    }
    
    // Add the imports for the annotations to the deferred import set.
    addImportToDeferredSet("javax.ejb.Stateless"); //$NON-NLS-1$
    addImportToDeferredSet("javax.ejb.TransactionAttribute"); //$NON-NLS-1$
    addImportToDeferredSet("javax.ejb.TransactionAttributeType"); //$NON-NLS-1$
    addImportToDeferredSet("javax.ejb.Remote"); //$NON-NLS-1$
    
    // Construct sb strings buffer that has each annotation on a different line.
    StringBuffer sb = new StringBuffer();
    // Every line ends with a line delimiter, so the class declaration starts on its own line after
    // the last annotation.
    sb.append("// "); //$NON-NLS-1$
    sb.append(Messages.NewDtpraServiceEjbWizardPage_mappedName_should_match_service_comment);
    sb.append(getLineDelimiter());
    sb.append("@Stateless(name=\""); //$NON-NLS-1$
    sb.append(getEjbName());
    sb.append("\",mappedName=\""); //$NON-NLS-1$
    // mappedName is the service name and name is the EJB name. ibm-ejb-jar-bnd.xml writes the same
    // pair as the session name and simple-binding-name.
    sb.append(getServiceName());
    sb.append("\")"); //$NON-NLS-1$
    sb.append(getLineDelimiter());
    sb.append("@TransactionAttribute(TransactionAttributeType.SUPPORTS)"); //$NON-NLS-1$
    sb.append(getLineDelimiter());
    sb.append("@Remote"); //$NON-NLS-1$
    sb.append(getLineDelimiter());
    return sb.toString();
  }

  /**
   * Override handleFieldChanged so we don't report changes to interface list.
   */
  protected void handleFieldChanged(String fieldName) {
    // Do nothing if the interface list changed.
    if (NewTypeWizardPage.INTERFACES.equals(fieldName)) {
      // The interface list is set by setInterfaces and not typed by the user, and its status is
      // not among those in doStatusUpdate. Neither the superclass nor a status update runs for it.
      return;
    }

    // Call the superclass.
    super.handleFieldChanged(fieldName);

    // Update status for this page.
    doStatusUpdate();
  }

  /**
   * Handle any service name changes that occur as a result of the user
   * entering/modifying a service name. The main action is to update the
   * class name and the EJB name to match the new service name.
   */
  protected void serviceNameFieldChanged() {
    // Call superclass implementation first.
    super.serviceNameFieldChanged();

    // If we didn't get a valid service name, then don't do anything.
    if (fServiceNameStatus.getSeverity() == IStatus.ERROR
        || fServiceNameStatus.getSeverity() == IStatus.CANCEL) {
      // WARNING and INFO still pass, so a service name that only carries a warning still drives
      // the type and EJB names.
      return;
    }

    // Compute the class name by converting the given service name using the
    // Fenrenix style naming convention.
    String serviceName = getServiceName();
    // Passing true leaves the type name editable, but every later accepted service name change
    // overwrites it again. The EJB name set next is the raw service name, not the derived class
    // name.
    setTypeName(convertServiceNameToClassName(serviceName), true);

    // Initialize the EJB name with the service name.
    setEjbName(serviceName);
  }

  /**
   * Set the super interfaces of the class: DtpInboundService, and for older EJBs also
   * javax.ejb.SessionBean.
   */
  protected void setInterfaces() {
    // Create list of super interfaces.
    List<String> interfacesNames = new ArrayList<String>();

    // Add the DtpInboundService interface that all DTPRA service objects must implement.
    interfacesNames.add(DTPRA_SERVICE_EJB_SUPERINTERFACE);
    
    // If this is an older EJB, then it must implement the SessionBean interface.
    if (isOldEjb()) {
      // SessionBean is needed only in the EJB 2.x style. New EJBs are described by the annotations
      // from getTypeAnnotations instead.
      interfacesNames.add("javax.ejb.SessionBean"); //$NON-NLS-1$    	
    }

    // Set super interface list
    setSuperInterfaces(interfacesNames, false); 
  }

  /**
   * Create a ejb-jar.xml deployment descriptor file for the given service object.
   */
  private void createEjbJarXml(StringBuffer sb, IProgressMonitor monitor) {
    // Get EJB Version.
    String ejbVersion = getEjbVersion();
    // A null version, or any version other than 1.1, 2.0 or 2.1, writes no ejb-jar.xml and only
    // logs an internal error.
    if (ejbVersion == null) {
      DtpraPlugin.logInternalErrorMessage("ejbVersion is null in " + //$NON-NLS-1$
          "NewDtpraServiceEjbWizardPage.createEjbJarXml"); //$NON-NLS-1$
      return;
    }

    // Build doctype and root elements based on version.
    sb.setLength(0);
    sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"); //$NON-NLS-1$
    // 1.1 and 2.0 are described by a DTD. 2.1 is described by an XML schema, so its root element
    // carries the version and namespace attributes instead of a DOCTYPE.
    if (ejbVersion.equals("1.1")) { //$NON-NLS-1$
      sb.append("<!DOCTYPE ejb-jar PUBLIC\n"); //$NON-NLS-1$
      sb.append("  \"-//Sun Microsystems, Inc.//DTD Enterprise JavaBeans 1.1//EN\"\n"); //$NON-NLS-1$
      sb.append("  \"http://java.sun.com/j2ee/dtds/ejb-jar_1_1.dtd\">\n"); //$NON-NLS-1$
      sb.append("<ejb-jar>\n"); //$NON-NLS-1$
    }
    else if (ejbVersion.equals("2.0")) { //$NON-NLS-1$
      sb.append("<!DOCTYPE ejb-jar PUBLIC\n"); //$NON-NLS-1$
      sb.append("  \"-//Sun Microsystems, Inc.//DTD Enterprise JavaBeans 2.0//EN\"\n"); //$NON-NLS-1$
      sb.append("  \"http://java.sun.com/dtd/ejb-jar_2_0.dtd\">\n"); //$NON-NLS-1$
      sb.append("<ejb-jar>\n"); //$NON-NLS-1$
    }
    else if (ejbVersion.equals("2.1")) { //$NON-NLS-1$
      sb.append("<ejb-jar version=\"2.1\"\n"); //$NON-NLS-1$
      sb.append("  xmlns=\"http://java.sun.com/xml/ns/j2ee\"\n"); //$NON-NLS-1$
      sb.append("  xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n"); //$NON-NLS-1$
      sb.append("  xsi:schemaLocation=\"http://java.sun.com/xml/ns/j2ee\n"); //$NON-NLS-1$
      sb.append("  http://java.sun.com/xml/ns/j2ee/ejb-jar_2_1.xsd\">\n"); //$NON-NLS-1$
    }
    else {
      DtpraPlugin.logInternalErrorMessage("ejbVersion is unexpected value in " + //$NON-NLS-1$
          "NewDtpraServiceEjbWizardPage.createEjbJarXml: " + ejbVersion); //$NON-NLS-1$
      return;
    }

    // Get the project name (if known).
    String projectName = null;
    IJavaProject javaProject = getJavaProject();
    if (javaProject != null) {
      IProject project = javaProject.getProject();
      if (project != null) {
        projectName = project.getName();
      }
    }

    // If we got a project name, then include the <display-name> element.
    if (projectName != null) {
      // display-name is optional, so it is left out when no project is known.
      sb.append("\n"); //$NON-NLS-1$
      sb.append("    <display-name>"); //$NON-NLS-1$
      sb.append(projectName);
      sb.append("</display-name>\n"); //$NON-NLS-1$
    }

    // Add the <enterprise-beans> stuff.
    sb.append("\n"); //$NON-NLS-1$
    sb.append("    <enterprise-beans>\n"); //$NON-NLS-1$
    sb.append("        <session>\n"); //$NON-NLS-1$
    sb.append("            <ejb-name>"); //$NON-NLS-1$
    sb.append(getEjbName());
    sb.append("</ejb-name>\n"); //$NON-NLS-1$
    // The home and remote interfaces are fixed DTP types. Only the bean class comes from this
    // page.
    sb.append("            <home>com.fenrenix.dtp.inbound.DtpInboundEndpointHome</home>\n"); //$NON-NLS-1$
    sb.append("            <remote>com.fenrenix.dtp.inbound.DtpInboundEndpoint</remote>\n"); //$NON-NLS-1$
    sb.append("            <ejb-class>"); //$NON-NLS-1$
    // ejb-class must equal the package and type name the page generates, so it is read from the
    // same fields.
    sb.append(getPackageText());
    sb.append("."); //$NON-NLS-1$
    sb.append(getTypeName());
    sb.append("</ejb-class>\n"); //$NON-NLS-1$
    sb.append("            <session-type>Stateless</session-type>\n"); //$NON-NLS-1$
    sb.append("            <transaction-type>Container</transaction-type>\n"); //$NON-NLS-1$
    sb.append("        </session>\n"); //$NON-NLS-1$
    sb.append("    </enterprise-beans>\n"); //$NON-NLS-1$

    // Add the <assembly-descriptor> stuff.
    sb.append("\n"); //$NON-NLS-1$
    sb.append("    <assembly-descriptor>\n"); //$NON-NLS-1$
    sb.append("        <container-transaction>\n"); //$NON-NLS-1$
    sb.append("            <method>\n"); //$NON-NLS-1$
    sb.append("                <ejb-name>"); //$NON-NLS-1$
    sb.append(getEjbName());
    sb.append("</ejb-name>\n"); //$NON-NLS-1$
    sb.append("                <method-name>*</method-name>\n"); //$NON-NLS-1$
    sb.append("            </method>\n"); //$NON-NLS-1$
    // Supports on every method (*) matches TransactionAttributeType.SUPPORTS in the annotations
    // used for new EJBs.
    sb.append("            <trans-attribute>Supports</trans-attribute>\n"); //$NON-NLS-1$
    sb.append("        </container-transaction>\n"); //$NON-NLS-1$
    sb.append("    </assembly-descriptor>\n"); //$NON-NLS-1$

    // Add the stuff to end the file.
    sb.append("\n"); //$NON-NLS-1$
    sb.append("</ejb-jar>\n"); //$NON-NLS-1$
    sb.append("\n"); //$NON-NLS-1$

    createDDFile("ejb-jar.xml", sb.toString(), monitor); //$NON-NLS-1$
  }

  /**
   * createIbmEjbJarBndXml creates an ibm-ejb-jar-bnd.xml deployment descriptor file for a Java-based
   * (annotation driven) stateless session bean.
   */
  private void createIbmEjbJarBndXml(StringBuffer sb, IProgressMonitor monitor) {
    // Build the root element.
    sb.setLength(0);
    sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"); //$NON-NLS-1$
    sb.append("<ejb-jar-bnd\n"); //$NON-NLS-1$
    sb.append("  xmlns=\"http://websphere.ibm.com/xml/ns/javaee\"\n"); //$NON-NLS-1$
    sb.append("  xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n"); //$NON-NLS-1$
    sb.append("  xsi:schemaLocation=\"http://websphere.ibm.com/xml/ns/javaee\n"); //$NON-NLS-1$
    sb.append("  http://websphere.ibm.com/xml/ns/javaee/ibm-ejb-jar-bnd_1_0.xsd\" version=\"1.0\">\n"); //$NON-NLS-1$
    sb.append("    <!--\n"); //$NON-NLS-1$
    sb.append("    ** "); //$NON-NLS-1$
    sb.append(Messages.NewDtpraServiceEjbWizardPage_simple_binding_name_should_match_service_comment);
    sb.append("\n"); //$NON-NLS-1$
    sb.append("    -->\n"); //$NON-NLS-1$
    sb.append("    <session name=\""); //$NON-NLS-1$
    sb.append(getEjbName());
    sb.append("\" simple-binding-name=\""); //$NON-NLS-1$
    sb.append(getServiceName());
    sb.append("\"/>\n"); //$NON-NLS-1$
    sb.append("</ejb-jar-bnd>\n"); //$NON-NLS-1$

    createDDFile("ibm-ejb-jar-bnd.xml", sb.toString(), monitor); //$NON-NLS-1$
  }

  /**
   * createJbossXml creates a jboss.xml deployment descriptor file for the JBoss specializations.
   */
  private void createJbossXml(StringBuffer sb, IProgressMonitor monitor) {
    // Build doctype and root elements.
    sb.setLength(0);
    sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"); //$NON-NLS-1$
    sb.append("<!DOCTYPE jboss PUBLIC \"-//JBoss//DTD JBOSS 4.2//EN\"\n"); //$NON-NLS-1$
    sb.append("  \"http://www.jboss.org/j2ee/dtd/jboss_4_2.dtd\">\n"); //$NON-NLS-1$
    sb.append("\n"); //$NON-NLS-1$
    sb.append("<jboss>\n"); //$NON-NLS-1$
    sb.append("    <enterprise-beans>\n"); //$NON-NLS-1$
    sb.append("        <session>\n"); //$NON-NLS-1$
    sb.append("            <ejb-name>"); //$NON-NLS-1$
    sb.append(getEjbName());
    sb.append("</ejb-name>\n"); //$NON-NLS-1$
    sb.append("            <!--\n"); //$NON-NLS-1$
    sb.append("            ** "); //$NON-NLS-1$
    sb.append(Messages.NewDtpraServiceEjbWizardPage_jndi_name_should_match_service_comment);
    sb.append("\n"); //$NON-NLS-1$
    sb.append("            -->\n"); //$NON-NLS-1$
    sb.append("            <jndi-name>"); //$NON-NLS-1$
    // The JNDI name is the service name, as the embedded comment tells the user. jboss.xml is
    // written for both old and new EJBs.
    sb.append(getServiceName());
    sb.append("</jndi-name>\n"); //$NON-NLS-1$
    sb.append("        </session>\n"); //$NON-NLS-1$
    sb.append("    </enterprise-beans>\n"); //$NON-NLS-1$
    sb.append("</jboss>\n"); //$NON-NLS-1$

    createDDFile("jboss.xml", sb.toString(), monitor); //$NON-NLS-1$
  }

  /**
   * createSunEjbJarXml creates a sun-ejb-jar.xml deployment descriptor file for the Sun (Glassfish)
   * specializations.
   */
  private void createSunEjbJarXml(StringBuffer sb, IProgressMonitor monitor) {
    // Build doctype and root elements.
    sb.setLength(0);
    sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"); //$NON-NLS-1$
    sb.append("<!DOCTYPE sun-ejb-jar PUBLIC\n"); //$NON-NLS-1$
    sb.append("  \"-//Sun Microsystems, Inc.//DTD Application Server 8.1 EJB 2.1//EN\"\n"); //$NON-NLS-1$
    sb.append("  \"http://www.sun.com/software/appserver/dtds/sun-ejb-jar_2_1-1.dtd\">\n"); //$NON-NLS-1$
    sb.append("\n"); //$NON-NLS-1$
    sb.append("<sun-ejb-jar>\n"); //$NON-NLS-1$
    sb.append("    <enterprise-beans>\n"); //$NON-NLS-1$
    sb.append("        <ejb>\n"); //$NON-NLS-1$
    sb.append("            <ejb-name>"); //$NON-NLS-1$
    sb.append(getEjbName());
    sb.append("</ejb-name>\n"); //$NON-NLS-1$
    sb.append("            <!--\n"); //$NON-NLS-1$
    sb.append("            ** "); //$NON-NLS-1$
    sb.append(Messages.NewDtpraServiceEjbWizardPage_jndi_name_should_match_service_comment);
    sb.append("\n"); //$NON-NLS-1$
    sb.append("            -->\n"); //$NON-NLS-1$
    sb.append("            <jndi-name>"); //$NON-NLS-1$
    // Same service-name rule as jboss.xml. pass-by-reference is set below with its own explanatory
    // comment in the file.
    sb.append(getServiceName());
    sb.append("</jndi-name>\n"); //$NON-NLS-1$
    sb.append("            <!--\n"); //$NON-NLS-1$
    sb.append("            ** "); //$NON-NLS-1$
    sb.append(Messages.NewDtpraServiceEjbWizardPage_Set_pass_by_reference_true_comment);
    sb.append("\n"); //$NON-NLS-1$
    sb.append("            -->\n"); //$NON-NLS-1$
    sb.append("            <pass-by-reference>true</pass-by-reference>\n"); //$NON-NLS-1$
    sb.append("        </ejb>\n"); //$NON-NLS-1$
    sb.append("    </enterprise-beans>\n"); //$NON-NLS-1$
    sb.append("</sun-ejb-jar>\n"); //$NON-NLS-1$

    createDDFile("sun-ejb-jar.xml", sb.toString(), monitor); //$NON-NLS-1$
  }

  /**
   * createWeblogicEjbJarXml creates a weblogic-ejb-jar.xml deployment descriptor file for the Weblogic
   * specializations.
   */
  private void createWeblogicEjbJarXml(StringBuffer sb, IProgressMonitor monitor) {
    // Build the root element.
    sb.setLength(0);
    sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"); //$NON-NLS-1$
    sb.append("<weblogic-ejb-jar\n"); //$NON-NLS-1$
    sb.append("  xmlns=\"http://www.bea.com/ns/weblogic/90\"\n"); //$NON-NLS-1$
    sb.append("  xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n"); //$NON-NLS-1$
    sb.append("  xsi:schemaLocation=\"http://www.bea.com/ns/weblogic/90\n"); //$NON-NLS-1$
    sb.append("  http://www.bea.com/ns/weblogic/90/weblogic-ejb-jar.xsd\">\n"); //$NON-NLS-1$
    sb.append("\n"); //$NON-NLS-1$
    sb.append("    <weblogic-enterprise-bean>\n"); //$NON-NLS-1$
    sb.append("        <ejb-name>"); //$NON-NLS-1$
    sb.append(getEjbName());
    sb.append("</ejb-name>\n"); //$NON-NLS-1$
    sb.append("        <!--\n");  //$NON-NLS-1$
    sb.append("        ** "); //$NON-NLS-1$
    sb.append(Messages.NewDtpraServiceEjbWizardPage_Set_enable_call_by_reference_true_comment);
    sb.append("\n");  //$NON-NLS-1$
    sb.append("        -->\n");  //$NON-NLS-1$
    sb.append("        <enable-call-by-reference>true</enable-call-by-reference>\n"); //$NON-NLS-1$
    // Old EJB needs JNDI name.
    if (isOldEjb()) {
      // Only old EJBs get a jndi-name here. New EJBs carry the service name as mappedName in their
      // @Stateless annotation.
      sb.append("        <!--\n");  //$NON-NLS-1$
      sb.append("        ** "); //$NON-NLS-1$
      sb.append(Messages.NewDtpraServiceEjbWizardPage_jndi_name_should_match_service_comment);
      sb.append("\n");  //$NON-NLS-1$
      sb.append("        -->\n");  //$NON-NLS-1$
      sb.append("        <jndi-name>");  //$NON-NLS-1$
      sb.append(getServiceName());
      sb.append("</jndi-name>\n");  //$NON-NLS-1$
    }
    sb.append("    </weblogic-enterprise-bean>\n"); //$NON-NLS-1$
    sb.append("\n"); //$NON-NLS-1$
    sb.append("</weblogic-ejb-jar>\n"); //$NON-NLS-1$

    createDDFile("weblogic-ejb-jar.xml", sb.toString(), monitor); //$NON-NLS-1$
  }
  
  /**
   * Generate the dtpSvcStart method of the DtpInboundService interface. It dispatches on the
   * type of the incoming record and sets the tpurcode and flag of the returned message spec.
   */
  private void generateDtpSvcStartCode(IType type, ImportsManager imports, IProgressMonitor monitor,
      StringBuffer sb) throws JavaModelException {
    SubMonitor progress =
        SubMonitor.convert(monitor, Messages.NewDtpraServiceEjbWizardPage_Creating_dtpSvcStart_progress, 100);
    
    // Create code for the dtpSvcStart method.
    sb.setLength(0);

    // Get types to be used.
    String dtpMsgSpecStr = imports.addImport("com.fenrenix.dtp.connector.DtpMsgSpec"); //$NON-NLS-1$
    String dtpInboundServiceStr = 
        imports.addImport("com.fenrenix.dtp.inbound.DtpInboundService"); //$NON-NLS-1$
    String dtpMsgConstantsStr =
        imports.addImport("com.fenrenix.dtp.connector.DtpMsgConstants"); //$NON-NLS-1$
    String dtpRecordStr =
        imports.addImport("com.fenrenix.dtp.connector.DtpRecord"); //$NON-NLS-1$
 
    // Get Todo task tag from project properties or default.
    final String todoTaskStr = DtpraPlugin.getTodoTaskTag(getJavaProject());
    
    // Generate start of method with initial record and opening code.
    sb.append(getLineDelimiter());
    sb.append(getLineDelimiter());
    sb.append("/**"); //$NON-NLS-1$
    sb.append(getLineDelimiter());
    String comment = 
      DtpraPlugin.format(Messages.NewDtpraServiceEjbWizardPage_dtpSvcStart_method_comment,
          getServiceName());
    sb.append(" * "); //$NON-NLS-1$
    sb.append(comment);
    sb.append(getLineDelimiter());
    sb.append(" * @see "); //$NON-NLS-1$
    sb.append(dtpInboundServiceStr);
    sb.append("#dtpSvcStart("); //$NON-NLS-1$
    sb.append(dtpMsgSpecStr);
    sb.append(")"); //$NON-NLS-1$
    sb.append(getLineDelimiter());
    sb.append(" */"); //$NON-NLS-1$
    sb.append(getLineDelimiter());
    sb.append("public "); //$NON-NLS-1$
    sb.append(dtpMsgSpecStr);
    sb.append(" dtpSvcStart("); //$NON-NLS-1$
    sb.append(dtpMsgSpecStr);
    sb.append(" msgSpec) throws Exception {"); //$NON-NLS-1$
    sb.append(getLineDelimiter());

    // If conversational, then immediately stash away the message spec in case
    // we may want to do some conversational work in our record processing code.
    if (isConversational()) {
      // fMsgSpec is declared only for conversational services (see generateFields), so this
      // assignment must stay under the same condition. It is stored before dispatch so that
      // processIntermediateRecords can read it.
      sb.append("fMsgSpec = msgSpec;"); //$NON-NLS-1$
      sb.append(getLineDelimiter());    	
    }
    
    sb.append(dtpMsgSpecStr);
    sb.append(" returnMsgSpec = new "); //$NON-NLS-1$
    sb.append(dtpMsgSpecStr);
    sb.append("();"); //$NON-NLS-1$
    sb.append(getLineDelimiter());
    // TPURCODE_OK and TPURCODE_BAD_INPUT_RECORD are declared by generateFields. Renaming them
    // there needs the same change here and in processIntermediateRecords.
    sb.append("int tpurcode = TPURCODE_OK;"); //$NON-NLS-1$
    sb.append(getLineDelimiter());
    sb.append(getLineDelimiter());
    sb.append("Object requestRecObj = msgSpec.getDataRecord();"); //$NON-NLS-1$
    sb.append(getLineDelimiter());
    // The null check opens the if chain so that each record type below can be appended as an "}
    // else if" branch. With no records the chain is just this check and the final else, which
    // still compiles.
    sb.append("if (requestRecObj == null) {"); //$NON-NLS-1$
    sb.append(getLineDelimiter());
    sb.append("    tpurcode = TPURCODE_BAD_INPUT_RECORD;"); //$NON-NLS-1$
    sb.append(getLineDelimiter());

    // Generate code for each possible incoming request message.
    List<String> dtpRecords = getDtpRecords();

    // Generate basic code for each incoming message record type.  We're stubbing
    // out the actual work, since the user has to do this by hand.
    Iterator<String> it = dtpRecords.iterator();
    while (it.hasNext()) {
      // Get and add next DTP record to import list (which provides the
      // correct reference for the actual code).
      String nextRecordStr = imports.addImport(it.next());

      // Generate code for one else-if case.
      sb.append("} else if (requestRecObj instanceof "); //$NON-NLS-1$
      sb.append(nextRecordStr);
      sb.append(") {"); //$NON-NLS-1$
      sb.append(getLineDelimiter());
      
      sb.append("    "); //$NON-NLS-1$
      sb.append(nextRecordStr);
      sb.append(" requestRec = ("); //$NON-NLS-1$
      sb.append(nextRecordStr);
      sb.append(") requestRecObj;"); //$NON-NLS-1$
      sb.append(getLineDelimiter());
      
      sb.append("    // "); //$NON-NLS-1$
      sb.append(todoTaskStr);      
      comment =
          DtpraPlugin.format(Messages.NewDtpraServiceEjbWizardPage_Perform_record_processing_comment,
              nextRecordStr);
      sb.append(": "); //$NON-NLS-1$
      sb.append(comment);
      sb.append(getLineDelimiter());
    	
      sb.append(getLineDelimiter());
      
      // If this is a conversational service, then provide some sample code to handle intermediates.
      if (isConversational()) {
          // processIntermediateRecords and its TPRECV/TPSEND constants exist only for
          // conversational services. This condition must match the ones in generateFields and
          // generateProcessIntermediateRecords, or the generated class will not compile.
          sb.append("    tpurcode = processIntermediateRecords();"); //$NON-NLS-1$
          sb.append(getLineDelimiter());
          sb.append(getLineDelimiter());
      }

      
      sb.append("    // "); //$NON-NLS-1$
      sb.append(todoTaskStr);
      sb.append(": "); //$NON-NLS-1$
      sb.append(Messages.NewDtpraServiceEjbWizardPage_Construct_responseRec_comment);
      sb.append(getLineDelimiter());
      sb.append("    "); //$NON-NLS-1$
      sb.append(dtpRecordStr);
      sb.append(" responseRec = null;"); //$NON-NLS-1$
      sb.append(getLineDelimiter());
      sb.append("    returnMsgSpec.setDataRecord(responseRec);"); //$NON-NLS-1$
      sb.append(getLineDelimiter());
    }

    // Generate the ending stuff for multiple else-if cases.
    sb.append("} else {"); //$NON-NLS-1$
    sb.append(getLineDelimiter());
    sb.append("    tpurcode = TPURCODE_BAD_INPUT_RECORD;"); //$NON-NLS-1$
    sb.append(getLineDelimiter());
    sb.append("}"); //$NON-NLS-1$
    sb.append(getLineDelimiter());
    
    sb.append(getLineDelimiter());    
    sb.append("returnMsgSpec.setTpurcode(tpurcode);"); //$NON-NLS-1$
    sb.append(getLineDelimiter());    
    // The generated failure codes are all negative (-1, -2, -3) and TPURCODE_OK is 0. Any failure
    // code a user adds must therefore be negative to produce FLAG_DONE_FAILURE.
    sb.append("if (tpurcode < 0) {"); //$NON-NLS-1$
    sb.append(getLineDelimiter());
    sb.append("    returnMsgSpec.setFlag(");   //$NON-NLS-1$
    sb.append(dtpMsgConstantsStr);
    sb.append(".FLAG_DONE_FAILURE);"); //$NON-NLS-1$
    sb.append(getLineDelimiter());
    sb.append("} else {"); //$NON-NLS-1$
    sb.append(getLineDelimiter());
    sb.append("    returnMsgSpec.setFlag(");  //$NON-NLS-1$
    sb.append(dtpMsgConstantsStr);
    sb.append(".FLAG_DONE_SUCCESS);");  //$NON-NLS-1$
    sb.append(getLineDelimiter());    
    sb.append("}"); //$NON-NLS-1$
    sb.append(getLineDelimiter());    
    sb.append("return returnMsgSpec;"); //$NON-NLS-1$
    sb.append(getLineDelimiter());
 
    // Generate closing brace of method.
    sb.append("}"); //$NON-NLS-1$
    sb.append(getLineDelimiter());

    // With a null sibling the method is appended after the existing members. The call order in
    // createTypeMembers therefore sets the member order of the generated class.
    type.createMethod(sb.toString(), null, false, progress.newChild(100, SubMonitor.SUPPRESS_NONE));
  }
  
  /**
   * Generate the fields for the RA service class, including final int values for the different
   * possible Tpurcode return values.
   */
  private void generateFields(IType type, ImportsManager imports, IProgressMonitor monitor,
      StringBuffer sb) throws JavaModelException {
    SubMonitor progress =
        SubMonitor.convert(monitor, Messages.NewDtpraServiceEjbWizardPage_Creating_fields_progress, 100);
    
    // Create code for the static final integers that are used as Tpurcode
    // return values.
    sb.setLength(0);

    // If this is an old style EJB, then add the serialVersionUID.
    if (isOldEjb()) {
      // SessionBean is Serializable through EnterpriseBean, so only old EJBs, which implement it,
      // get a serialVersionUID.
      sb.append("private static final long serialVersionUID = 1L;"); //$NON-NLS-1$
      sb.append(getLineDelimiter());    	
    }

    sb.append("//"); //$NON-NLS-1$
    sb.append(getLineDelimiter());    
    sb.append("// "); //$NON-NLS-1$    
    sb.append(Messages.NewDtpraServiceEjbWizardPage_Values_for_tpurcode_comment);
    sb.append(getLineDelimiter());    
    sb.append("private static final int TPURCODE_OK = 0;");     //$NON-NLS-1$
    sb.append(getLineDelimiter());    
    sb.append("private static final int TPURCODE_BAD_INPUT_RECORD = -1;")//$NON-NLS-1$
    ; 
    sb.append(getLineDelimiter());    
    if (isConversational()) {
	    // These two codes are referenced only by the generated processIntermediateRecords, which
	    // exists only for conversational services.
	    sb.append("private static final int TPURCODE_TPRECV_FAILED = -2;")//$NON-NLS-1$
	    ; 
	    sb.append(getLineDelimiter());    
	
	    sb.append("private static final int TPURCODE_TPSEND_FAILED = -3;");//$NON-NLS-1$
	    sb.append(getLineDelimiter());    	
    }
    sb.append("// "); //$NON-NLS-1$        
    sb.append(DtpraPlugin.getTodoTaskTag(getJavaProject()));
    sb.append(": "); //$NON-NLS-1$
    sb.append(Messages.NewDtpraServiceEjbWizardPage_Additional_tpurcode_above_comment);
    sb.append(getLineDelimiter());    
    sb.append("//");     //$NON-NLS-1$ 
    sb.append(getLineDelimiter());    
    sb.append("//");  //$NON-NLS-1$  
    sb.append(getLineDelimiter());    
  
    // If this is a conversational service, then add the fields used to handle
    // intermediate messages.
    if (isConversational()) {
        String dtpInteractionStr = 
            imports.addImport("com.fenrenix.dtp.connector.DtpInteraction"); //$NON-NLS-1$ 
        
        sb.append("private "); //$NON-NLS-1$
        sb.append(dtpInteractionStr);
        sb.append(" fInteraction;"); //$NON-NLS-1$
        sb.append(getLineDelimiter());
        
        String dtpInteractionSpecStr = 
          imports.addImport("com.fenrenix.dtp.connector.DtpInteractionSpec"); //$NON-NLS-1$ 
        sb.append("private "); //$NON-NLS-1$
        sb.append(dtpInteractionSpecStr);
        // Created at the declaration so that the send and receive helpers can set a verb on it
        // directly. fInteraction, by contrast, is assigned only inside processIntermediateRecords.
        sb.append(" fInteractionSpec = new "); //$NON-NLS-1$
        sb.append(dtpInteractionSpecStr);
        sb.append("();"); //$NON-NLS-1$
        sb.append(getLineDelimiter());
        
        // Save off a copy of the message spec in case the user wants to use this
        // and perform conversational work as a result of incoming requests.
        String dtpMsgSpecStr = imports.addImport("com.fenrenix.dtp.connector.DtpMsgSpec"); //$NON-NLS-1$
        sb.append("private "); //$NON-NLS-1$
        sb.append(dtpMsgSpecStr);
        sb.append(" fMsgSpec;"); //$NON-NLS-1$
        sb.append(getLineDelimiter());
    }   
    
    // All declarations and their comment lines go in one createField call, so they land together
    // and in this order.
    type.createField(sb.toString(), null, false, progress.newChild(100, SubMonitor.SUPPRESS_NONE));
  }
  
  /**
   * Generate the getRecordLayoutList method that returns a list of the possible inbound record
   * layouts.
   */
  private void generateGetRecordLayoutListCode(IType type, ImportsManager imports,
      IProgressMonitor monitor, StringBuffer sb) throws JavaModelException {
    SubMonitor progress =
        SubMonitor.convert(monitor, Messages.NewDtpraServiceEjbWizardPage_Creating_getRecordLayoutList_progress, 100);
    
    // Create code for getRecordLayoutList method.
    sb.setLength(0);

    String vectorStr = imports.addImport("java.util.Vector"); //$NON-NLS-1$
    String baseDtpRecordStr = 
      imports.addImport("com.fenrenix.dtp.connector.DtpCustomRecord"); //$NON-NLS-1$ 
    String dtpInboundServiceStr = 
      imports.addImport("com.fenrenix.dtp.inbound.DtpInboundService"); //$NON-NLS-1$ 
    
    // Build the generic Vector type string used for the return type and the list.
    String vectorTypeStr = 
        vectorStr + "<" + baseDtpRecordStr + ">"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ 
    
    // Generate code for method that must provide the inbound record layout list.
    sb.append(getLineDelimiter());
    sb.append(getLineDelimiter());
    sb.append("/**");   //$NON-NLS-1$ 
    sb.append(getLineDelimiter());
    sb.append(" * ");  //$NON-NLS-1$
    sb.append(Messages.NewDtpraServiceEjbWizardPage_getRecordLayoutList_method_comment);
    sb.append(getLineDelimiter());
    sb.append(" * @see ");  //$NON-NLS-1$
    sb.append(dtpInboundServiceStr);
    sb.append("#getRecordLayoutList()"); //$NON-NLS-1$
    sb.append(getLineDelimiter());
    sb.append(" */"); //$NON-NLS-1$ 
    sb.append(getLineDelimiter());
    sb.append("public ");  //$NON-NLS-1$
    sb.append(vectorTypeStr);
    sb.append(" getRecordLayoutList() throws Exception {"); //$NON-NLS-1$ 
    sb.append(getLineDelimiter());
    sb.append(vectorTypeStr);
    sb.append(" returnList = new "); //$NON-NLS-1$
    sb.append(vectorTypeStr);
    sb.append("();");  //$NON-NLS-1$
    sb.append(getLineDelimiter());
    sb.append(getLineDelimiter());
    
    // Generate code for each possible incoming request message.
    List<String> dtpRecords = getDtpRecords();
    
    // With no records the generated method returns an empty Vector.
    Iterator<String> it = dtpRecords.iterator();
    while (it.hasNext()) {
      // Get and add next DTP record to import list (which provides the
      // correct reference for the actual code).
      String dtpRecordStr = imports.addImport(it.next());
      
      sb.append("returnList.addElement("); //$NON-NLS-1$
      sb.append("new "); //$NON-NLS-1$
      // The generated code compiles only if each record class has an accessible no-argument
      // constructor and is assignable to DtpCustomRecord, the element type of the Vector.
      sb.append(dtpRecordStr);
      sb.append("());"); //$NON-NLS-1$
      sb.append(getLineDelimiter());            
    }
    
    // Generate the ending of this method.
    sb.append(getLineDelimiter());
    sb.append("return returnList;");  //$NON-NLS-1$
    sb.append(getLineDelimiter());
    sb.append("}");  //$NON-NLS-1$
    sb.append(getLineDelimiter());
	
    type.createMethod(sb.toString(), null, false, progress.newChild(100, SubMonitor.SUPPRESS_NONE));
  }
  
  /**
   * If this service is conversational, then generate an implementation that helps the user walk
   * through the receive/send processing of intermediate records.
   */
  private void generateProcessIntermediateRecords(IType type, ImportsManager imports,
    IProgressMonitor monitor, StringBuffer sb) throws JavaModelException {
    
    // If this service is not conversational, then we have nothing to do here.
    if (!isConversational()) {
    	// Returns before the monitor is converted. The caller's child monitor is completed by its
    	// next newChild call.
    	return;
    }
    
    SubMonitor progress =
      SubMonitor.convert(monitor, Messages.NewDtpraServiceEjbWizardPage_Creating_processIntermediateRecords_progress, 100);
    
    // Get imports needed in this section.
    String resourceExceptionStr = imports.addImport("javax.resource.ResourceException"); //$NON-NLS-1$
    String dtpMsgConstantsStr = 
      imports.addImport("com.fenrenix.dtp.connector.DtpMsgConstants"); //$NON-NLS-1$
    String interactionSpecStr = imports.addImport("javax.resource.cci.InteractionSpec"); //$NON-NLS-1$
    String dtpRecordStr = imports.addImport("com.fenrenix.dtp.connector.DtpRecord"); //$NON-NLS-1$
    
    // Get Todo task tag from project properties or default.
    final String todoTaskStr = DtpraPlugin.getTodoTaskTag(getJavaProject());

    // Generate code for private helper methods.
    sb.setLength(0);

    // Generate a completely skeletal processIntermediateRecords method that is called to do
    // conversational work with the requester.  This method simply loops and calls a method
    // to send an intermediate record or receive an intermediate record, doing nothing with/to
    // each record for simplicity.
    sb.append(getLineDelimiter());
    sb.append(getLineDelimiter());
    sb.append("//"); //$NON-NLS-1$
    sb.append(getLineDelimiter());
    sb.append("// ------------------------- "); //$NON-NLS-1$
    sb.append(Messages.NewDtpraServiceEjbWizardPage_Private_helper_methods_comment);
    sb.append(" -------------------------"); //$NON-NLS-1$
    sb.append(getLineDelimiter());
    sb.append("//"); //$NON-NLS-1$
    
    sb.append(getLineDelimiter());
    sb.append(getLineDelimiter());
    sb.append("/**"); //$NON-NLS-1$
    sb.append(getLineDelimiter());
    sb.append(" * "); //$NON-NLS-1$
    sb.append(Messages.NewDtpraServiceEjbWizardPage_processIntermediateRecords_method_comment);
    sb.append(getLineDelimiter());
    sb.append(" * @return Tpurcode"); //$NON-NLS-1$
    sb.append(getLineDelimiter());
    sb.append(" */"); //$NON-NLS-1$
    sb.append(getLineDelimiter());
    sb.append("private int processIntermediateRecords() {");     //$NON-NLS-1$
    sb.append(getLineDelimiter());
    sb.append("    int tpurcode = TPURCODE_OK;"); //$NON-NLS-1$
    sb.append(getLineDelimiter());
    // The loop starts by sending only when the return value is RETVAL_CONV_IN_PROGRESS_SEND. For
    // any other value it starts by receiving.
    sb.append("    boolean inControl = (fMsgSpec.getReturnValue() == "); //$NON-NLS-1$
    sb.append(dtpMsgConstantsStr);
    sb.append(".RETVAL_CONV_IN_PROGRESS_SEND);"); //$NON-NLS-1$
    sb.append(getLineDelimiter());
    sb.append(getLineDelimiter());
    sb.append("    fInteraction = fMsgSpec.getDtpInteraction();"); //$NON-NLS-1$
    sb.append(getLineDelimiter());
    sb.append(getLineDelimiter());
    sb.append("    while (true) {"); //$NON-NLS-1$
    sb.append(getLineDelimiter());
    sb.append("        if (inControl) {"); //$NON-NLS-1$
    sb.append(getLineDelimiter());
    sb.append("            // "); //$NON-NLS-1$
    sb.append(todoTaskStr);
    sb.append(": "); //$NON-NLS-1$
    sb.append(Messages.NewDtpraServiceEjbWizardPage_Construct_sendRec_comment);
    sb.append(getLineDelimiter());
    sb.append("            "); //$NON-NLS-1$
    sb.append(dtpRecordStr);
    sb.append(" sendRec = null;"); //$NON-NLS-1$
    sb.append(getLineDelimiter());
    sb.append("            // "); //$NON-NLS-1$
    sb.append(todoTaskStr);
    sb.append(": "); //$NON-NLS-1$
    sb.append(Messages.NewDtpraServiceEjbWizardPage_Set_inControl_false_comment);
    sb.append(getLineDelimiter());
    sb.append("            if (! sendIntermediateRecord(sendRec, inControl)) {"); //$NON-NLS-1$
    sb.append(getLineDelimiter());
    sb.append("                tpurcode = TPURCODE_TPSEND_FAILED;"); //$NON-NLS-1$
    sb.append(getLineDelimiter());
    sb.append("                break;"); //$NON-NLS-1$
    sb.append(getLineDelimiter());
    sb.append("            }"); //$NON-NLS-1$
    sb.append(getLineDelimiter());
    sb.append("        } else {"); //$NON-NLS-1$
    sb.append(getLineDelimiter());
    sb.append("            // "); //$NON-NLS-1$
    sb.append(todoTaskStr);
    sb.append(": "); //$NON-NLS-1$
    sb.append(Messages.NewDtpraServiceEjbWizardPage_Construct_receiveRec_comment);
    sb.append(getLineDelimiter());
    sb.append("            "); //$NON-NLS-1$
    sb.append(dtpRecordStr);
    sb.append(" receiveRec = null;"); //$NON-NLS-1$
    sb.append(getLineDelimiter());
    sb.append("            if (! receiveIntermediateRecord(receiveRec)) {"); //$NON-NLS-1$
    sb.append(getLineDelimiter());
    sb.append("                tpurcode = TPURCODE_TPRECV_FAILED;"); //$NON-NLS-1$
    sb.append(getLineDelimiter());
    sb.append("                break;"); //$NON-NLS-1$
    sb.append(getLineDelimiter());
    sb.append("            }"); //$NON-NLS-1$
    sb.append(getLineDelimiter());
    // Control is re-read after every receive, so the next pass sends only if the received return
    // value says so.
    sb.append("            inControl = (fMsgSpec.getReturnValue() == "); //$NON-NLS-1$
    sb.append(dtpMsgConstantsStr);
    sb.append(".RETVAL_CONV_IN_PROGRESS_SEND);"); //$NON-NLS-1$
    sb.append(getLineDelimiter());
    sb.append("            // "); //$NON-NLS-1$
    sb.append(todoTaskStr);
    sb.append(": "); //$NON-NLS-1$
    sb.append(Messages.NewDtpraServiceEjbWizardPage_Process_received_comment);
    sb.append(getLineDelimiter());
    sb.append("        }"); //$NON-NLS-1$
    sb.append(getLineDelimiter());
    sb.append("        // "); //$NON-NLS-1$
    sb.append(todoTaskStr);
    sb.append(": ");//$NON-NLS-1$
    sb.append("Break loop when finished processing intermediate records.");//$NON-NLS-1$
    sb.append(getLineDelimiter());    
    sb.append("    } // while (true)"); //$NON-NLS-1$
    sb.append(getLineDelimiter());
    sb.append(getLineDelimiter());
    sb.append("    return tpurcode;"); //$NON-NLS-1$
    sb.append(getLineDelimiter());
    sb.append("}"); //$NON-NLS-1$
    sb.append(getLineDelimiter());
    sb.append(getLineDelimiter());
    
    // This method gets 50 of the 100 units and each of the two helpers gets 25.
    type.createMethod(sb.toString(), null, false, progress.newChild(50, SubMonitor.SUPPRESS_NONE));

    // Generate code for the receiveIntermediateRecord method.
    sb.setLength(0);
    sb.append(getLineDelimiter());
    sb.append(getLineDelimiter());
    sb.append("/**");  //$NON-NLS-1$
    sb.append(getLineDelimiter());
    sb.append(" * ");  //$NON-NLS-1$
    sb.append(Messages.NewDtpraServiceEjbWizardPage_receiveIntermediateRecord_method_comment);
    sb.append(getLineDelimiter());
    sb.append(" *"); //$NON-NLS-1$
    sb.append(getLineDelimiter());
    sb.append(" * @return "); //$NON-NLS-1$
    sb.append(Messages.NewDtpraServiceEjbWizardPage_receiveIntermediateRecord_returns_comment);
    sb.append(getLineDelimiter());
    sb.append(" */"); //$NON-NLS-1$
    sb.append(getLineDelimiter());
    sb.append("private boolean receiveIntermediateRecord("); //$NON-NLS-1$
    sb.append(dtpRecordStr);
    sb.append(" receiveRec) {"); //$NON-NLS-1$
    sb.append(getLineDelimiter());
    sb.append("    try {"); //$NON-NLS-1$
    sb.append(getLineDelimiter());
    sb.append("        fInteractionSpec.setInteractionVerb("); //$NON-NLS-1$
    sb.append(interactionSpecStr);
    sb.append(".SYNC_RECEIVE);");   //$NON-NLS-1$
    sb.append(getLineDelimiter());
    sb.append("        fMsgSpec.setISpec(fInteractionSpec);");  //$NON-NLS-1$
    sb.append(getLineDelimiter());
    sb.append("        fMsgSpec.setFlag(");//$NON-NLS-1$
    sb.append(dtpMsgConstantsStr);
    // Clears any flag left on the shared fMsgSpec by an earlier send before it is reused for a
    // receive.
    sb.append(".FLAG_NOT_SET);"); //$NON-NLS-1$
    sb.append(getLineDelimiter());
    // The receive passes null as the second argument and the record to fill as the third. The send
    // below reverses them.
    sb.append("        return fInteraction.execute(fMsgSpec, null, receiveRec);");  //$NON-NLS-1$
    sb.append(getLineDelimiter());
    sb.append("    } catch ("); //$NON-NLS-1$
    sb.append(resourceExceptionStr);
    sb.append(" e) {"); //$NON-NLS-1$
    sb.append(getLineDelimiter());
    // A ResourceException becomes false, which processIntermediateRecords maps to
    // TPURCODE_TPRECV_FAILED. The send helper maps it to TPURCODE_TPSEND_FAILED the same way.
    sb.append("        return false;"); //$NON-NLS-1$
    sb.append(getLineDelimiter());
    sb.append("    }"); //$NON-NLS-1$
    sb.append(getLineDelimiter());
    sb.append("}"); //$NON-NLS-1$
    sb.append(getLineDelimiter());    
    
    type.createMethod(sb.toString(), null, false, progress.newChild(25, SubMonitor.SUPPRESS_NONE));
    
    // Generate code for the sendIntermediateRecord method.
    sb.setLength(0);
    sb.append(getLineDelimiter());
    sb.append(getLineDelimiter());
    sb.append("/**");  //$NON-NLS-1$
    sb.append(getLineDelimiter());
    sb.append(" * ");  //$NON-NLS-1$
    sb.append(Messages.NewDtpraServiceEjbWizardPage_sendIntermediateRecord_method_comment);
    sb.append(getLineDelimiter());
    sb.append(" *"); //$NON-NLS-1$
    sb.append(getLineDelimiter());
    sb.append(" * @return "); //$NON-NLS-1$
    sb.append(Messages.NewDtpraServiceEjbWizardPage_sendIntermediateRecord_returns_comment);
    sb.append(getLineDelimiter());
    sb.append(" */"); //$NON-NLS-1$
    sb.append(getLineDelimiter());
    sb.append("private boolean sendIntermediateRecord("); //$NON-NLS-1$
    sb.append(dtpRecordStr);
    sb.append(" sendRec, boolean retainControl) {"); //$NON-NLS-1$
    sb.append(getLineDelimiter());
    sb.append("    try {"); //$NON-NLS-1$
    sb.append(getLineDelimiter());
    sb.append("        fInteractionSpec.setInteractionVerb("); //$NON-NLS-1$
    sb.append(interactionSpecStr);
    sb.append(".SYNC_SEND);"); //$NON-NLS-1$
    sb.append(getLineDelimiter());
    sb.append("        fMsgSpec.setISpec(fInteractionSpec);");  //$NON-NLS-1$
    sb.append(getLineDelimiter());    
    sb.append("        if (retainControl) {"); //$NON-NLS-1$
    sb.append(getLineDelimiter());
    sb.append("            fMsgSpec.setFlag(");//$NON-NLS-1$
    sb.append(dtpMsgConstantsStr);
    sb.append(".FLAG_CONV_SEND_ONLY);");//$NON-NLS-1$
    sb.append(getLineDelimiter());
    sb.append("        } else {"); //$NON-NLS-1$
    sb.append(getLineDelimiter());
    sb.append("            fMsgSpec.setFlag(");//$NON-NLS-1$
    sb.append(dtpMsgConstantsStr);
    sb.append(".FLAG_CONV_RECV_ONLY);");//$NON-NLS-1$
    sb.append(getLineDelimiter());
    sb.append("        }");    //$NON-NLS-1$
    sb.append(getLineDelimiter());    
    sb.append("        return fInteraction.execute(fMsgSpec, sendRec, null);");   //$NON-NLS-1$
    sb.append(getLineDelimiter());
    sb.append("    } catch ("); //$NON-NLS-1$
    sb.append(resourceExceptionStr);
    sb.append(" e) {"); //$NON-NLS-1$
    sb.append(getLineDelimiter());
    sb.append("        return false;");  //$NON-NLS-1$
    sb.append(getLineDelimiter());
    sb.append("    }");  //$NON-NLS-1$
    sb.append(getLineDelimiter());
    sb.append("}");  //$NON-NLS-1$
    sb.append(getLineDelimiter());
        
    type.createMethod(sb.toString(), null, false, progress.newChild(25, SubMonitor.SUPPRESS_NONE));
    
  }
  
}
