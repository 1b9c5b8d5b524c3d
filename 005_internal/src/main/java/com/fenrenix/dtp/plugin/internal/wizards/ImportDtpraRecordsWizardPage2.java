package com.fenrenix.dtp.plugin.internal.wizards;

import com.fenrenix.dtp.plugin.internal.DtpraPlugin;
import com.fenrenix.dtp.plugin.internal.DtpraPluginImages;
import com.fenrenix.dtp.plugin.internal.EclipseMcpFileReader;
import com.fenrenix.dtp.plugin.internal.Messages;
import com.fenrenix.dtp.plugin.internal.dialogfields.CheckedListDialogField;
import com.fenrenix.dtp.plugin.internal.dialogfields.DialogField;
import com.fenrenix.dtp.plugin.internal.dialogfields.IDialogFieldListener;
import com.fenrenix.dtp.plugin.internal.dialogfields.IListAdapter;
import com.fenrenix.dtp.plugin.internal.dialogfields.ListDialogField;
import com.fenrenix.dtp.plugin.internal.dialogfields.StatusInfo;
import com.fenrenix.dtp.studio.COBOLRecord;
import com.fenrenix.dtp.studio.Importer;
import com.fenrenix.dtp.studio.Record;
import com.fenrenix.dtp.studio.TextStyleDescriptor;

import java.io.BufferedReader;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.ui.ProblemsLabelDecorator;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.PlatformUI;

public class ImportDtpraRecordsWizardPage2 extends DtpraWizardPage
{
  private static final String PAGE_NAME = "ImportDtpraRecordsWizardPage2"; //$NON-NLS-1$
  
  /**
   * Picks the COBOL image for COBOL records and the view image for every other record type. The
   * image is then decorated with problem markers for the element.
   */
  private static class RecordListLabelProvider extends LabelProvider
  {
    private final Image fCobolRecordImage;
    private final Image fViewRecordImage;
    private final ProblemsLabelDecorator problemsLabelDecorator = new ProblemsLabelDecorator();
  
    public RecordListLabelProvider()
    {
      fCobolRecordImage = DtpraPluginImages.get("com.fenrenix.dtp.plugin.ui.record_obj_cobol.gif"); //$NON-NLS-1$
      fViewRecordImage = DtpraPluginImages.get("com.fenrenix.dtp.plugin.ui.record_obj_view.gif"); //$NON-NLS-1$
    }
  
    @Override
    public void dispose()
    {
      super.dispose();
      // The decorator is created by this provider, so it is released together with it.
      problemsLabelDecorator.dispose();
    }
    
    @Override
    public Image getImage(Object element)
    {
      // Elements must be ImportDtpraRecordWrapper instances.
      Record record = ((ImportDtpraRecordWrapper)element).getRecord();
      Image image;
      if (record instanceof COBOLRecord)
      {
        image = fCobolRecordImage;
      }
      else
      {
        image = fViewRecordImage;
      }
      return problemsLabelDecorator.decorateImage(image, element);
    }
  }
    
  private RecordListLabelProvider fRecordListLabelProvider;
  
  private CheckedListDialogField fRecordSelectionListDialogField;
  private StyledText fRecordTextArea;
  private IStatus fRecordSelectionStatus = new StatusInfo();
  private ImportDtpraRecordsWizardPage1 fWizardPage1;
  private ImportDtpraRecordsWizard fWizard;
  private boolean fSetFocusProcessingInProgress;
  private String[] fRecordSelectionButtonLabels = new String[] {
    Messages.ImportDtpraRecordsWizardPage2_Check_all_button,
    Messages.ImportDtpraRecordsWizardPage2_Uncheck_all_button};
  
  // Used for change detection in wizard page 1.
  private File fRecordSourceFile;
  private IFile fRecordSourceIFile;
  private boolean fIsCobolRecordType;
  private boolean fIsMcpRecordType;
  // The failure of the most recent record import, if any.
  private Exception fImportException;
  
  private static final String PAGE_HELP_CONTEXT_ID = "com.fenrenix.dtp.plugin.ImportDtpraRecordsWizardPage2"; //$NON-NLS-1$
  private static final String RECORD_SELECTION_FIELD = "ImportDtpraRecordsWizardPage2.recordSelection"; //$NON-NLS-1$
  
  /**
   * Creates a record selection wizard page.
   */
  public ImportDtpraRecordsWizardPage2()
  {
    this(PAGE_NAME);
  }
  
  /**
   * Creates a record selection wizard page with a unique identifier.
   * @param pageId
   */
  public ImportDtpraRecordsWizardPage2(String pageId)
  {
    super(pageId);
  }
  
  /**
   * Creates the controls for this wizard page.
   * 
   * @param parent
   *        the parent composite
   */
  public void createControl(Composite parent)
  {
    // Save reference to wizard.
    fWizard = (ImportDtpraRecordsWizard)getWizard();
    // Initialize control-provided values for layout.
    initializeDialogUnits(parent);
    // Create a composite to fill the wizard page.
    Composite composite = new Composite(parent, SWT.NONE);
    int nColumns = 1;
    GridLayout layout = new GridLayout();
    layout.numColumns = nColumns;
    composite.setLayout(layout);
    // Add contents of this page.
    createRecordSelectionControls(composite, nColumns);
    // Specify the page control.
    setControl(composite);
    // Register the page's help system content.
    PlatformUI.getWorkbench().getHelpSystem().setHelp(composite, PAGE_HELP_CONTEXT_ID);
  }

  /**
   * Gets the text contents of the record source listing.
   * 
   * @return the record source listing
   */
  public String getRecordSourceListing()
  {
    // Returns an empty string until the controls have been created.
    if (fRecordTextArea != null)
    {
      return fRecordTextArea.getText();
    }
    return ""; //$NON-NLS-1$
  }
  
  /**
   * Gets the text contents of the record source listing. This method also first
   * selects the record in the wizard.
   * 
   * @param recordName
   *        the name of the record
   * 
   * @return the record source listing
   */
  public String getRecordSourceListing(String recordName)
  {
    selectRecord(recordName);
    if (selectRecord(recordName) == true)
    {
      if (fRecordTextArea != null)
      {
        return fRecordTextArea.getText();
      }
    }
    return ""; //$NON-NLS-1$
  }
  
  /**
   * Selects the record.
   * 
   * @param recordName
   *        the name of the record
   * 
   * @return true if the record was selected, else false
   */
  public boolean selectRecord(String recordName)
  {
    if (fRecordSelectionListDialogField != null)
    {
      List list = fRecordSelectionListDialogField.getElements();
      Iterator iterator = list.iterator();
      while (iterator.hasNext())
      {
        Object element = iterator.next();
        // Records are matched by the wrapper's display string. If two records share a name, only
        // the first one in the list is selected.
        if (((ImportDtpraRecordWrapper)element).toString().equals(recordName))
        {
          fRecordSelectionListDialogField.selectElements(new StructuredSelection(element));
          return true;
        }
      }
    }
    return false;
  }
  
  /**
   * Determine if the record is disabled.
   * 
   * @param recordName
   *        the name of the record
   * 
   * @return true if the record is disabled, else false
   */
  public boolean isRecordDisabled(String recordName)
  {
    if (fRecordSelectionListDialogField != null)
    {
      List list = fRecordSelectionListDialogField.getDisabledElements();
      Iterator iterator = list.iterator();
      while (iterator.hasNext())
      {
        Object element = iterator.next();
        // Only records marked as being in error state are found here.
        if (((ImportDtpraRecordWrapper)element).toString().equals(recordName))
        {
          return true;
        }
      }
    }
    return false;
  }
  
  /**
   * Gets the number of records to import.
   * 
   * @return the number of records to import
   */
  public int getNumberOfRecords()
  {
    // Counts every listed record, including unchecked and disabled ones.
    if (fRecordSelectionListDialogField != null)
    {
      List list = fRecordSelectionListDialogField.getElements();
      return list.size();
    }
    return 0;
  }
  
  /**
   * Checks or unchecks all of the records to import.
   * 
   * @param state
   *        true if all of the records are to be checked, else false
   */
  public void checkAllRecords(boolean state)
  {
    if (fRecordSelectionListDialogField != null)
    {
      fRecordSelectionListDialogField.checkAll(state);
    }
  }
  
  /**
   * Checks or unchecks a single record to import.
   * 
   * @param recordName
   *        the name of the record
   * @param state
   *        true if the record is to be checked, else false
   */
  public void checkRecord(String recordName, boolean state)
  {
    if (fRecordSelectionListDialogField != null)
    {
      List list = fRecordSelectionListDialogField.getElements();
      Iterator iterator = list.iterator();
      while (iterator.hasNext())
      {
        Object element = iterator.next();
        // Only the first record whose name matches is changed.
        if (((ImportDtpraRecordWrapper)element).toString().equals(recordName))
        {
          fRecordSelectionListDialogField.setChecked(element, state);
          break;
        }
      }
    }
  }
  
  @Override
  protected void doStatusUpdate()
  {
    // Determine most severe status found for any field.
    IStatus[] status = new IStatus[] { fRecordSelectionStatus };
    updateStatus(status);
  }
  
  protected int getMaxFieldWidth()
  {
    // 90 characters in the current dialog font, converted to pixels.
    return convertWidthInCharsToPixels(90);
  }
  
  /**
   * Assumes the controls exist, unlike the public accessors, which guard against a null list
   * field. Records come back in the order of the checked elements.
   */
  protected List<Record> getRecordsToImport()
  {
    List<ImportDtpraRecordWrapper> recordWrapperList = (List<ImportDtpraRecordWrapper>)fRecordSelectionListDialogField.getCheckedElements();
    ArrayList<Record> recordList = new ArrayList<Record>(recordWrapperList.size());
    for (ImportDtpraRecordWrapper wrapper : recordWrapperList)
    {
      recordList.add(wrapper.getRecord());
    }
    return recordList;
  }
  
  @Override
  protected void handleFieldChanged(String fieldName)
  {
    super.handleFieldChanged(fieldName);
    // Status is recomputed on every change so that page completion follows the current checked
    // state.
    fRecordSelectionStatus = recordSelectionListChanged();
    doStatusUpdate();
  }
  
  @Override
  protected void setFocus()
  {
    // While this flag is set, an empty set of checked records yields an error with an empty
    // message. The page stays incomplete without showing the "no records checked" text on arrival.
    // It is cleared again at the end of this method.
    fSetFocusProcessingInProgress = true;
    
    // Clears the import wizard shell held by DtpraPlugin each time the page gains focus.
    DtpraPlugin.setImportWizardShell(null);
    
    // The data in the wizard's first page has changed since we
    // last went to hidden mode so rebuild the list of records.  
    fWizardPage1 = fWizard.getPage1();
    // The cached source file, workspace file and record type flags start out null or false, so the
    // first visit always rebuilds the list. Later visits rebuild only when page 1 changed one of
    // them; otherwise only the status is recomputed.
    if (wizardPage1ValuesChanged() == true)
    {
      // Establish the current record type source values.
      if (fIsCobolRecordType) {
        setTitle(Messages.ImportDtpraRecordsWizardPage2_COBOL_wizard_page_title);
        setDescription(Messages.ImportDtpraRecordsWizardPage2_COBOL_wizard_page_description);
        setImageDescriptor(DtpraPluginImages.DESC_WIZBAN_IMPORT_COBOL_RECORDS);
      }
      else
      {
        setTitle(Messages.ImportDtpraRecordsWizardPage2_View_wizard_page_title);
        setDescription(Messages.ImportDtpraRecordsWizardPage2_View_wizard_page_description);
        setImageDescriptor(DtpraPluginImages.DESC_WIZBAN_IMPORT_VIEW_RECORDS);
      }
      // Clears the listing, because the record it showed belongs to the previous source.
      fRecordTextArea.setText(""); //$NON-NLS-1$
      // No source file or records.
      LinkedList<Record> recordList = null;
      int numRecords = 0;
      fImportException = null;
      try
      {
        // The record type is passed as 0 for COBOL and 1 otherwise. The reader is null unless the
        // source comes through a workspace file.
        Importer importer = new Importer(fRecordSourceFile, getRecordSourceBufferedReader(), fIsCobolRecordType ? Record.COBOL : Record.VIEW);
        importer.importRecords();
        recordList = importer.getImportedRecordList();
        numRecords = recordList.size();
      }
      catch(Exception e)
      {
        // An import failure leaves the record list empty and its cause is reported in the status.
        // A failure to open the workspace reader, recorded first, is the cause kept.
        e.printStackTrace();
        if (fImportException == null)
        {
          fImportException = e;
        }
      }
      // Put the Records in the list of Records. 
      ArrayList<ImportDtpraRecordWrapper> importDtpraRecordWrapperList = new ArrayList<ImportDtpraRecordWrapper>(numRecords);
      ArrayList<ImportDtpraRecordWrapper> disabledImportDtpraRecordWrapperList = new ArrayList<ImportDtpraRecordWrapper>(numRecords);
      for(int i = 0; i < numRecords; i++)
      {
        Record record = recordList.get(i);
        ImportDtpraRecordWrapper importDtpraRecordWrapper = new ImportDtpraRecordWrapper(record);
        importDtpraRecordWrapperList.add(importDtpraRecordWrapper);
        // Records in error state stay in the full list as well, so the disabled list is always a
        // subset of the elements.
        if (record.isInErrorState() == true)
        {
          disabledImportDtpraRecordWrapperList.add(importDtpraRecordWrapper);
        }
      }
      // Elements are set before the disabled subset so that the disabled entries refer to the
      // current elements.
      fRecordSelectionListDialogField.setElements(importDtpraRecordWrapperList);
      fRecordSelectionListDialogField.setDisabledElements(disabledImportDtpraRecordWrapperList);
    }
    else
    {
      // Re-evaluates the status with the focus flag set, so an empty selection does not show its
      // error text on arrival.
      handleFieldChanged(RECORD_SELECTION_FIELD);
    }
    Control mainControl = getControl();
    if (mainControl != null)
    {
      mainControl.setFocus();
    }
    fSetFocusProcessingInProgress = false;
  }
  
  private void createRecordSelectionControls(Composite composite, int columns)
  {
    IListAdapter adapter= new IListAdapter()
    {
      public void customButtonPressed(ListDialogField field, int index)
      {
      }
      
      // A selection change updates the status first, then shows the selected record's source
      // listing.
      public void selectionChanged(ListDialogField field)
      {
        handleFieldChanged(RECORD_SELECTION_FIELD);
        handleSelectionChanged();
     }
      
      public void doubleClicked(ListDialogField field)
      {
      }
    }; 
    IDialogFieldListener dialogFieldListener = new IDialogFieldListener()
    {
      public void dialogFieldChanged(DialogField field) {
        handleFieldChanged(RECORD_SELECTION_FIELD);
      }
    };
    
    // Create sash form to hold the record selection controls.
    SashForm sashForm = new SashForm(composite, SWT.SMOOTH|SWT.HORIZONTAL);
    GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
    gd.horizontalSpan = columns;
    sashForm.setLayoutData(gd);
    
    // Create first sash form pane for the record list.
    Composite leftPane = new Composite(sashForm, SWT.NONE);
    GridLayout layout = new GridLayout();
    layout.numColumns = 1;
    leftPane.setLayout(layout);
    gd = new GridData(SWT.FILL, SWT.FILL, true, true);
    gd.horizontalSpan = 1;
    leftPane.setLayoutData(gd);
    
    // Create list field for the record list control.
    fRecordListLabelProvider = new RecordListLabelProvider();
    fRecordSelectionListDialogField = new CheckedListDialogField(adapter, fRecordSelectionButtonLabels, null, fRecordListLabelProvider);
    // Single selection keeps the listing tied to exactly one record.
    fRecordSelectionListDialogField.setMultiSelect(false);
    fRecordSelectionListDialogField.setDialogFieldListener(dialogFieldListener);
    fRecordSelectionListDialogField.setTableColumns(new ListDialogField.ColumnsDescription(1, false));
    // The indexes refer to fRecordSelectionButtonLabels: 0 is "check all" and 1 is "uncheck all".
    fRecordSelectionListDialogField.setCheckAllButtonIndex(0);
    fRecordSelectionListDialogField.setUncheckAllButtonIndex(1);
    fRecordSelectionListDialogField.setWidthHintInChars(40);
    fRecordSelectionListDialogField.setHeightHintInChars(20);
    fRecordSelectionListDialogField.setGrabExcessHorizontalSpace(true);
    fRecordSelectionListDialogField.setGrabExcessVerticalSpace(true);
    fRecordSelectionListDialogField.setLabelText(Messages.ImportDtpraRecordsWizardPage2_Check_records_label);
    fRecordSelectionListDialogField.doFillIntoGrid(leftPane, 1);
    
    // Create second sash form pane for the record source listing.
    Composite rightPane = new Composite(sashForm, SWT.NONE);
    layout = new GridLayout();
    layout.numColumns = 1;
    rightPane.setLayout(layout);
    gd = new GridData(SWT.FILL, SWT.FILL, true, true);
    gd.horizontalSpan = 1;
    rightPane.setLayoutData(gd);
    
    // Create the text field for the record source listing.
    fRecordTextArea = new StyledText(rightPane, SWT.MULTI|SWT.READ_ONLY|SWT.H_SCROLL|SWT.V_SCROLL|SWT.BORDER|SWT.LEFT);
    gd = new GridData();
    gd = new GridData(SWT.FILL, SWT.FILL, true, true);
    gd.horizontalSpan = 1;
    gd.widthHint = convertWidthInCharsToPixels(100);
    gd.heightHint = convertHeightInCharsToPixels(24);
    fRecordTextArea.setLayoutData(gd);

    // Set the initial weights for the sash form panes.
    sashForm.setWeights(new int[] {1, 3});
  }
  
  private BufferedReader getRecordSourceBufferedReader()
  {
    BufferedReader br = null;
    if (fRecordSourceIFile != null)
    {
      // An empty local file means the source is read through the workspace resource.
      if (fRecordSourceFile.length() == 0)
      {
        try
        {
          br = new BufferedReader(new EclipseMcpFileReader(fRecordSourceIFile, true));
        }
        catch(Exception e)
        {
          e.printStackTrace();
          fImportException = e;
          br = null;
        }
      }
    }
    return br;
  }

  private void handleSelectionChanged()
  {
    List selectedList = fRecordSelectionListDialogField.getSelectedElements();
    if (selectedList.isEmpty() == false)
    {
      // Nothing is shown until setFocus has fetched page 1. With single selection, only the first
      // selected element is used.
      if (fWizardPage1 != null)
      {
        ImportDtpraRecordWrapper importDtpraRecordWrapper = (ImportDtpraRecordWrapper)selectedList.get(0);
        Record record = importDtpraRecordWrapper.getRecord();
        String recordText = record.getRecordSourceListing();
        // Re-selecting the record already shown leaves the text and its styles untouched.
        if (recordText.equals(fRecordTextArea.getText()) == false)
        {
          // Clears the previous record's style ranges before the new text is set, so they cannot
          // carry over onto it.
          fRecordTextArea.setStyleRange(null);
          fRecordTextArea.setText(recordText);
          LinkedList<TextStyleDescriptor> textStyleDescriptorList = record.getTextStyleDescriptorList();
          Iterator<TextStyleDescriptor> textStyleListIterator = textStyleDescriptorList.iterator();
          while(textStyleListIterator.hasNext() == true)
          {
            TextStyleDescriptor textStyleDescriptor = textStyleListIterator.next();
            TextStyle textStyle = fWizard.getTextStyle(textStyleDescriptor.getTextType());
            // Descriptors whose text type has no style in the wizard are left unstyled.
            if (textStyle != null)
            {
              StyleRange styleRange = new StyleRange(textStyle);
              styleRange.start = textStyleDescriptor.getStart();
              styleRange.length = textStyleDescriptor.getLength();
              fRecordTextArea.setStyleRange(styleRange);
            }
          }
          fRecordTextArea.redraw();
        }
      }
    }
  }
  
  private IStatus recordSelectionListChanged()
  {
    StatusInfo status = new StatusInfo();
    if (fRecordSelectionListDialogField != null)
    {
      List elements = fRecordSelectionListDialogField.getElements();
      if (elements.isEmpty() == true)
      {
        String message;
        // Page 1 is known only after the first setFocus. Until then a generic message is used;
        // afterwards the message names the source file and the record type.
        if (fImportException != null)
        {
          message = fImportException.toString();
        }
        else if (fWizardPage1 == null)
        {
          message = Messages.ImportDtpraRecordsWizardPage2_No_records_found_error_status;
        }
        else
        {
          String recordSourceFileName = fWizardPage1.getRecordSourceFile().getName();
          if (fWizardPage1.isCobolRecordType())
          {
            message = DtpraPlugin.format(Messages.ImportDtpraRecordsWizardPage2_No_COBOL_records_found_error_status, recordSourceFileName);
          }
          else
          {
            message = DtpraPlugin.format(Messages.ImportDtpraRecordsWizardPage2_No_View_records_found_error_status, recordSourceFileName);
          }
        }
        status.setError(message);
      }
      else
      {
        List selectedRecords = fRecordSelectionListDialogField.getCheckedElements();
        if (selectedRecords.isEmpty() == true)
        {
          if (fSetFocusProcessingInProgress == true)
          {
            status.setError(""); //$NON-NLS-1$
          }
          else
          {
            status.setError(Messages.ImportDtpraRecordsWizardPage2_No_records_checked_error_status);
          }
        }
      }
    }
    return status;
  }
  
  private boolean wizardPage1ValuesChanged()
  {
    boolean valueChanged = false;
    // The file is compared by equals against the cached one and the cache is updated as a side
    // effect. The caller must therefore act on a true result, because a second call returns false.
    File recordSourceFile = fWizardPage1.getRecordSourceFile();
    if (recordSourceFile.equals(fRecordSourceFile) == false)
    {
      fRecordSourceFile = recordSourceFile;
      valueChanged = true;
    }
    IFile recordSourceIFile = fWizardPage1.getRecordSourceIFile();
    // Reports a change when the workspace file goes from set to null or from null to set, or when
    // it is replaced by a different one. Both being null counts as unchanged.
    if ((recordSourceIFile != null || fRecordSourceIFile != null) && (recordSourceIFile == null || recordSourceIFile.equals(fRecordSourceIFile) == false))
    {
      fRecordSourceIFile = recordSourceIFile;
      valueChanged = true;
    }
    boolean isCobolRecordType = fWizardPage1.isCobolRecordType(); 
    if (isCobolRecordType != fIsCobolRecordType)
    {
      fIsCobolRecordType = isCobolRecordType;
      valueChanged = true;
    }
    boolean isMcpRecordType = fWizardPage1.isMcpRecordType();
    if (isMcpRecordType != fIsMcpRecordType)
    {
      fIsMcpRecordType = isMcpRecordType;
      valueChanged = true;
    }
    return valueChanged;
  }
}
