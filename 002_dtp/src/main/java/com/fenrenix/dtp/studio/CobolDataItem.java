package com.fenrenix.dtp.studio;

import com.fenrenix.dtp.xatmi.DtpAlphaNumericField;
import com.fenrenix.dtp.xatmi.DtpField;
import com.fenrenix.dtp.xatmi.DtpMCPCobolNumericField;
import com.fenrenix.dtp.xatmi.DtpNumericField;

import java.awt.Component;
import java.io.PrintWriter;

import javax.resource.NotSupportedException;

/**
 * This class represents a single line in an uncompressed COBOL record declaration.
 * Objects of this class are attached as the last tree node level and contain the Java representation
 * of the data field.
 *
 */
public class CobolDataItem extends DataItem implements Traceable, ParserConstants {

	/**
     * Tokens in this line.
     */
    protected CobolDataTokens   cobolData   = null;
    
    /**
	 * Whether this data item is not a record or record item or is information for an item within a 
	 * compressed or 88 record. It could be that both or neither is true, so we need a separate
	 * boolean for each case.
	 */
	protected boolean isRecordItemExt = false;
	
	/**
	 * Sign Leading usage type.
	 */
	protected Boolean signLeading = null; 
	
	/**
	 * Sign Separate usage type.
	 */
	protected Boolean signSeparate = null;
	
	/**
     * COBOL usage type.
     */
    protected int             usage            = NOT_SET;
    
	/**
	 * Parent (superior) node in the tree.
	 */
	private CobolRecordItem parent           = null;
	
    /**
     * Name used when building the fully qualified name of this element.
     */
    private String              qualifiedName;
    
    /**
     * True if this element contains a COBOL REDEFINES clause.
     */
    private boolean             redefines        = false;
    
    /**
     * True if this element contains a COBOL SIGN clause.
     */
    private boolean             signed           = false;
    
    /**
     * True if this element contains a COBOL SYNCHRONIZED clause.
     */
    private boolean             sync             = false;
    
    /**
     * Default value for this element according to the VALUE clause. Will be null if there is no VALUE
     * clause for this data field.
     */
    private DefaultValue        defaultValue;
    
    /**
     * Number of digits to the left of the decimal point
     */
    private int digitsLeft;

    /**
     * Number of digits to the right of the decimal point
     */
    private int digitsRight;
    
    /**
     * This is necessary to keep track of AlphaNumeric and ANE data items whose PIC clause may not be numeric 
     */
    private boolean numericField = false; 

    /**
     * The amount of padding required by this data item so that it starts on the
     * correct multiple boundary within the wrapper (zero if no padding needed)
     */
    private int paddingRequired;
    
    private int justification = LEFT_JUSTIFICATION;

    /**
     * The required boundary alignment of this data item within the wrapper
     */
    private int alignmentRequired;
    
    /**
     * The number of characters in the field
     */
    private int count;

    private boolean hexValueClause = false;
	private boolean blankWhenZero = false;
    /**
     * Constructor
     */
    protected CobolDataItem()
    {
    	// Indexes of -1 mark an item not yet placed in a record. A single occurrence is the
    	// default until an OCCURS clause says otherwise.
    	itemIndex = activeItemIndex = -1;
    	fieldPos = -1;
    	skip = false;
		parent = null;
		setOccurs(1);
    }

    /*
     * Overrides Dataitem.clone()
     * 
     * @see java.lang.Object#clone()
     */
    public Object clone() {
        // Only the record, name, occurs, skip flag, field and tokens are copied. The copy starts
        // with no parent, usage -1 and zero digits.
        CobolDataItem newItem = new CobolDataItem();
        newItem.setRecord(getRecord());
        newItem.setName(copyName());
        newItem.occurs = occurs;
        newItem.skip = skip;
        try {
            newItem.field = (DtpField) field.clone();
            newItem.cobolData = new CobolDataTokens(cobolData.getTokens());
        } catch (CloneNotSupportedException nse) {
	        // On failure the partly filled copy is still returned.
	        Trace.printException(nse, " while cloning " + getName());
            // all fields should be cloneable, so this shouldn't happen
        }
        return newItem;

    }

    /**
     * Returns name as it appeared in the COBOL source.
     */
    public String getOriginalName()
    {
    	// Items built without parsed tokens fall back to the Java name.
    	if(cobolData != null)
    		return cobolData.getName();
    	else
    		return getName();
    }

    protected void checkAlignment(boolean useOriginalNames, int hostType, String recordName) throws AlignmentException
    {
        // The qualified name is set here, before any alignment message can use it.
        setQualifiedName(useOriginalNames ? getOriginalName() : getName());
        // The offset is saved first because determineViewFieldSize advances
        // Exporter.globalExportedViewSize. The error message must report where the field began,
        // before any padding.
        int saveOffset = Exporter.globalExportedViewSize;
        determineViewFieldSize(hostType);  // updates Exporter.globalExportedViewSize
        // Any padding means the field does not fall on its natural boundary, so the item is
        // rejected rather than silently padded.
        if (paddingRequired > 0)
        {
            String fullName = getFullyQualifiedName();
            String[] messages;
            // A parenthesis in the qualified name means an occurrence subscript is shown, so an
            // eighth line is added about the indexing convention.
            if (fullName.indexOf('(') >= 0)
            	messages = new String[8];
            else
            	messages = new String[7];
            messages[0] = Resource.string("AlignmentErrorInRec", recordName);
            messages[1] = " ";
            messages[2] = Resource.string("AlignmentDetail", Integer.toString(alignmentRequired), Integer.toString(saveOffset));
            messages[3] = Resource.string("AddFiller");
            messages[4] = Resource.string("SyncNotRecommended");
            messages[5] = " ";
            messages[6] = "        " + fullName;
            if (messages.length == 8)
            	messages[7] = Resource.string("IndexingStartingOne");
            throw new AlignmentException(messages);
        }
    }

    /**
     * Exports the data definition of this item to a print stream.
     * 
     * @param out The print stream to which output should be written.
     * @param format The format in which the output must be written (Record.COBOL, or Record.VIEW for an Xatmi view).
     * @param hostType -- host OS (MCP=MCP_SYSTEM)
     * @param parent -- parent record of this field
     * @param indentOffset The amount to indent for a nested object.
     */
    protected void export(PrintWriter out, int format, int hostType, Record parent, String indentOffset)
    {
    	Trace.println("LTH:entered CobolDataItem.export()");
    	if (format == Record.COBOL)
    		exportCobol(out, indentOffset);
    	else if (format == Record.VIEW && !isRecordItemExt)
    	{
            final int BUFTYPEWIDTH = 8;
            final int FIELDNAMEWIDTH = 33;
            final int FBNAMEWIDTH = 7;
            final int MAXOCCURSWIDTH = 5;
            final int FLAGWIDTH = 5;
            final int VIEWSIZEWIDTH = 5;
            String viewType = getViewType();
            // This also advances Exporter.globalExportedViewSize, so the view sizes depend on
            // items being exported once each, in declaration order.
            String viewFieldSize = determineViewFieldSize(hostType);
            String viewFBName = "-";
            String viewFlagSet = "-";
            String viewNullValue = "-";
            // The columns are type, name, FB name, max occurs, flags, size and null value. The
            // numeric columns are right-aligned.
            out.print(Utils.padStringToWidth(viewType, BUFTYPEWIDTH, Component.LEFT_ALIGNMENT));
            out.print(Utils.padStringToWidth(generateUniqueFieldName(parent.getUniqueFieldNamesUsed()), FIELDNAMEWIDTH, Component.LEFT_ALIGNMENT));
            out.print(Utils.padStringToWidth(viewFBName, FBNAMEWIDTH, Component.LEFT_ALIGNMENT));
            out.print(Utils.padStringToWidth("" + getMaxOccurs(), MAXOCCURSWIDTH, Component.RIGHT_ALIGNMENT) + "  ");
            out.print(Utils.padStringToWidth(viewFlagSet, FLAGWIDTH, Component.LEFT_ALIGNMENT));
            out.print(Utils.padStringToWidth(viewFieldSize, VIEWSIZEWIDTH, Component.RIGHT_ALIGNMENT) + "  ");
            out.print(viewNullValue);
            out.println();
    	}
    }

    /**
     * Export this data item in Cobol format
     * 
     * @param out -- where to export it to
     * @param indentOffset 
     */
    protected void exportCobol(PrintWriter out, String indentOffset) 
    {
		out.print(indentOffset + Utils.formatNumber(getTag()) + " ");
		String cobolName = CobolDataTokens.convertJavaNameToCOBOL(getName());
		String declaration = getDeclaration();
		// With an empty declaration (for example a group line), only the name and period are
		// written. Otherwise the name is padded to 25 columns so declarations line up.
		if (declaration.trim().equals(""))
			out.print(cobolName + ".");
		else
		{
			out.print(Utils.padStringToWidth(cobolName, 25, Component.LEFT_ALIGNMENT) + " ");
			out.print(declaration + ".");
		}
		out.println();
    }
    /**
     * Returns the number of characters in the field.
     */
    protected int getCount()
    {
        return count;
    }

    /**
     * Returns the line item up to the beginning of the VALUE clause.
     */
    public String getDeclaration()
    {
	    // Requires the parsed tokens. Items without them cannot produce a declaration.
	    return cobolData.declarePart();
    }

    /**
     * Returns the number of digits to the left of the decimal point in this field. If this is a numeric
     * DTP type stored in a specific number of bytes, then this number is set when this field is initialized.
     * 
     * @return Number of digits to the left of the decimal point in the number represented by this field.
     */
    protected int getDigitsLeft()
    {
        return digitsLeft;
    }

    /**
     * Returns the number of digits to the right of the decimal point in this field. If this is a numeric
     * DTP type stored in a specific number of bytes, then this number is set when this field is initialized.
     * 
     * @return Number of digits to the right of the decimal point in the number represented by this field.
     */
    protected int getDigitsRight()
    {
        return digitsRight;
    }

    /**
     * Returns a fully qualified name for this data item which can be used as a reference in a qualification
     * for an OF/IN clause in COBOL.
     *
     */
    protected String getFullyQualifiedName()
    {
    	// The result is built from the innermost item outwards. For example, A inside B inside C
    	// gives "A IN B IN C".
    	CobolRecordItem recordItemParent = getParent();
    	if (recordItemParent == null)
    		return getQualifiedName();
    	else
    		return getQualifiedName() + " IN " + recordItemParent.getFullyQualifiedName();
    }

    /**
	 * Gets the parent (i.e. the field to which this one belongs)
	 */
	public CobolRecordItem getParent()
	{
		return parent; 
	}

    /**
     * Returns the qualified name.
     */
    protected String getQualifiedName()
    {
        return qualifiedName;
    }
    
    /**
     * Returns the tag number associated with this item
     */
    public int getTag()
    {
    	// The level number belongs to the parent's children, so a parent must be set.
    	return parent.getChildTag();
    }

    /**
     * When used for a subordinate data item, this usage will be used until the
     * end of the record or until some further level of the tree specifies a new
     * usage.
     */
    protected int getUsage()
    {
        // A usage of NOT_SET means none was given here, so the nearest ancestor's usage applies. The
        // result is NOT_SET only when no ancestor sets one.
        if (usage == NOT_SET) {
        	if (parent == null)
        		return NOT_SET;
        	else
        		return parent.getUsage();
        }
        return usage;
    }

    /**
     * Returns true if this data item has a REDEFINES clause.
     */
    protected boolean hasRedefines()
    {
        return redefines;
    }

    /**
     * If one of the records in the file this object represents has been flagged as hidden, this field
     * will return the hidden flag so as to keep this information intact during edit. Note that hideFields
     * and hidden can only be true for a record - not for a subordinate data item or for fields.
     */
    protected boolean isHidden()
    {
        boolean hide = false;
        CobolRecordItem theParent = getParent();
        // A single ancestor with hidden fields hides this item, so the whole chain is walked.
        while (theParent != null)
        {
            hide = hide || theParent.getHideFields();
            theParent = theParent.getParent();
        }
        return hide;
    }

    /**
     * Returns true if this is the last element in the tree at its level.
     * 
     * @return True if this element is the last of the items at this level with the same parent.
     */
    protected boolean isLastPeer()
    {
		// True only if this item is last among its siblings and every ancestor is also last at its
		// own level. Requires a parent.
		boolean isLast = (this == parent.getNestedItems().getLast());
		return isLast && parent.isLastPeer();
    }

    /**
     * Returns true if this item is numeric.
     */
    protected boolean isNumeric()
    {
        return numericField;
    }

    protected boolean isSigned()
    {
        return signed;
    }
    
    /**
     * Returns true if the sign is leading (or separate trailing) for those usages where the caller
     * has not specified whether the sign should be leading or trailing.
     */
    protected boolean isSignLeading()
    {
    	return isSignLeading(getUsage());
    }
    
    /**
     * Returns true if the sign is leading (or separate trailing) for those usages where the caller
     * has not specified whether the sign should be leading or trailing.
     */
    protected boolean isSignLeading(int theUsage)
    {
    	// A null value means no SIGN clause here, so the answer comes from the ancestors. At the
    	// top, COMP, COMPUTATIONAL and PACKED_DECIMAL default to a leading sign and all others to trailing.
    	if (signLeading == null)
    	{
    		if (parent == null)
    		{
				switch (theUsage){
					case COMP: case COMPUTATIONAL: case PACKED_DECIMAL:	return true;
					default:		return false;
    		}
    		}
    		else
    			return parent.isSignLeading(theUsage);
    	}
        return signLeading.booleanValue();
    }

    /**
     * Returns whether the sign is trailing separate or not.
     */
    protected boolean isSignSeparate()
    {
    	// COMP, COMPUTATIONAL and PACKED_DECIMAL always have a separate sign, whatever any SIGN clause says. For other
    	// usages the clause is inherited, defaulting to not separate.
    	switch (getUsage()) {
    	case COMP: case COMPUTATIONAL: case PACKED_DECIMAL:		return true;	
    	default:			if (signSeparate == null) {
    							if (parent == null) {
    								return false;
    							} else {
    								return parent.isSignSeparate();
								}
							}
							return this.signSeparate.booleanValue();
    	}
    }

    protected boolean isSync()
    {
        return sync;
    }

    /**
     * Used internally for array and page view initializations. Don't call unless you know what to do with the result,
     * because clone() does not necessarily return an object of the same kind as the receiver.
     */
    protected DataItem makeCopy()
    {
        // The cast holds because clone always creates a CobolDataItem, even when called on a
        // subclass.
        return (CobolDataItem) clone();
    }

    /**
     * Returns true if the COBOL name indicated is in use by another item in the same record.
     */
    public boolean nameInUse(String newName)
    {
        CobolRecordItem theParent = getParent();
        boolean nameUsed = false;
        CobolDataItem aItem;
        int i = 0;
        // FILLER, in any case, never counts as a duplicate. Other names are compared
        // case-sensitively, and this item itself is excluded. A parent is required.
        while (!nameUsed
                && i < theParent.getNestedItems().size()
                && !newName.toLowerCase().equals("filler"))
        {
            aItem = theParent.getNestedItems().get(i);
        	nameUsed = aItem.getName().equals(newName) && (aItem != this);
            i++;
        }
        return nameUsed;
    }

	protected void printCustomRecordTransferObjectGetterItem(String indentation, boolean isSaved, PrintWriter PW) throws Exception {
		// FILLER items produce no accessor unless the IncludeFillerFields option is on. The same
		// rule applies to setters and variable declarations.
		if (!this.getName().equalsIgnoreCase("filler") || Resource.getBooleanOption("IncludeFillerFields"))
			super.printCustomRecordTransferObjectGetterItem(indentation, isSaved, PW);
	}
	protected void printCustomRecordTransferObjectSetterItem(String indentation, boolean isSaved, PrintWriter PW) throws Exception {
		if (!this.getName().equalsIgnoreCase("filler") || Resource.getBooleanOption("IncludeFillerFields"))
			super.printCustomRecordTransferObjectSetterItem(indentation, isSaved, PW);
	}

    protected void printDataItem(String indentation) {
        Trace.print(Utils.formatNumber(itemIndex) + " ");
        if (cobolData != null) {
            Trace.printColumn(indentation + cobolData.toString(), 35, Component.LEFT_ALIGNMENT);
        }
        Trace.print("  ");
        int tag = getTag();
        if (tag != 0) {
            Trace.print(indentation + Utils.formatNumber(tag) + " ");
        }
        super.printDataItem("");
    }

	/**override to prevent output of filler variable declarations*/
	protected void printTransferObjectVariableDeclaration(final String indentation, boolean isPrivate, PrintWriter PW) throws Exception {
		if (!this.getName().equalsIgnoreCase("filler") || Resource.getBooleanOption("IncludeFillerFields"))
			super.printTransferObjectVariableDeclaration(indentation, isPrivate, PW);
	}

	protected void setBlankWhenZero(boolean newBlank)
    {
    	blankWhenZero = newBlank;
    }
    
    /**
     * Sets the number of characters in the field.
     */
    protected void setCount(int newCount)
    {
        count = newCount;
    }

    /**
     * Sets the default value.
     */
    protected void setDefaultValue(DefaultValue dV)
    {
        defaultValue = dV;
    	// A byte[] value marks a hex VALUE clause, which makes updateField build a byte field
    	// instead of a character array. The value must not be null.
    	if (dV.getValueObject().getClass().equals(byte[].class))
    	{
    		hexValueClause = true;
    	}
    }

    /**
     * Set the number of digits to the left and right of the decimal point.
     */
    protected void setDigits(int left, int right)
    {
        digitsLeft = left;
        digitsRight = right;
    }

    protected void setJustification(int newJust)
    {
    	justification = newJust;
    }
    /**
     * This is needed to keep track of AlphaNumeric and ANE data items
     * whose PIC clause may not be numeric
     * 
     * @param isNumeric
     */
    protected void setNumericField(boolean isNumeric)
    {
        numericField = isNumeric;
    }

    /**
     * Sets the parent (i.e. the field to which this one belongs)
     */
    protected void setParent(CobolRecordItem p) throws ParseException
	{
    	Trace.enterMethod(this, "setParent", p.getName());
    	// The usage is read before and after attaching, because an item with no usage of its own
    	// inherits the parent's. A new parent can therefore change the effective usage.
    	final int oldUsage = getUsage();
		parent = p;
		final int newUsage = getUsage();
		validUsage();
		if(nameInUse(getName())){
			String message = Resource.string("DuplicateName", getName());
			Token[] tokens = cobolData.getTokens();
			// Index 0 highlights the whole line. Index 1 is the first token after the name.
			int problemTokenIndex = 0;	// by default the whole line is accented
			if (tokens.length>1) {
				//OK, there's a token other than the name, so accent that one instead of the whole line
				problemTokenIndex = 1;		
			}
			Record record = getRecord();
			String recordName = null;
			if (record != null) {
				recordName  = record.getOriginalRecordName();
			}
			ParseException pe = new ParseException(tokens, recordName, message, problemTokenIndex, 0, false, false );
			throw pe;
		}

		// The field is rebuilt only when there is no field yet, the effective usage changed, or
		// this is a record item. Otherwise the existing field and its value are kept.
		if(!(this instanceof CobolRecordItem) && field != null && oldUsage == newUsage ) {
			// usage has not changed - no need to update the field
		} else {
			updateField();
		}
		Trace.exitMethod();
	}


    /**
     * Sets the unique full qualifier for this element.
     */
    protected void setQualifiedName(String qualName)
    {
        qualifiedName = qualName;
    }

    /**
     * Sets the status of a REDEFINES clause for this item.
     */
    protected void setRedefines(boolean redef)
    {
        Trace.println("Setting redefines to " + redef + " for CobolDataItem "+ getName());
        redefines = redef;
    }

    /**
     * Sets the SIGN data for this element.
     * 
     * @param signValues An array of type Boolean. The first position is the SIGN LEADING value and the second value
     *            is the SEPARATE SIGN value.
     */
    protected void setSign(Boolean[] signValues)
    {
        // Either entry may be null, meaning that property is inherited from the parent.
        signLeading = signValues[0];
        signSeparate = signValues[1];
        // An existing MCP numeric field is updated at once, since updateField may not rebuild it.
        if (field instanceof DtpMCPCobolNumericField) {
			((DtpMCPCobolNumericField) field).setSignLeading(this.isSignLeading());
			((DtpMCPCobolNumericField) field).setSignSeparate(this.isSignSeparate());
        }
    }

    /**
     * Sets whether this data field has a sign.
     */
    protected void setSigned(boolean s)
    {
        signed = s;
		// This is kept in step with an existing MCP numeric field for the same reason.
		if (field instanceof DtpMCPCobolNumericField)
			((DtpMCPCobolNumericField)field).setSigned(s);
    }

    protected void setSync(boolean s)
    {
        sync = s;
    }

    /**
     * The usage for a CobolDataItem follows the usage for the nearest parent, so
     * usage only needs to be explicitly set if it is here at the level
     * of the data item itself.
     */
    protected void setUsage(int u)
    {
        usage = u;
    }

    /**
     * The DTP field controls what data type is stored in this element. This method sets the DTP data type based on
     * the IO type and the picture clause, and it associates the DTP field with this element. This must be called whenever
     * a change is made that affects the determination of the DTP data type.
     */
    protected void updateField() { 
  	
        Trace.enterMethod(this, "updateField");
        boolean MCP  = Resource.getBooleanOption("MCP");
    	switch (getUsage()) {
    	// These usages are numeric whatever the PIC clause says.
    	case DOUBLE: case REAL: case COMP1: case COMP2: case COMPUTATIONAL1: case COMPUTATIONAL2:	setNumericField(true);
	    	                                                    break;
	 	default:																			break;
    	}
    	boolean newFieldRequired = false;
        if (field == null)
            newFieldRequired = true;
        else
        {
        	// The code treats ALPHA_NUMERIC_FIELD as non-numeric. A new field is built only when the item
        	// switches between numeric and non-numeric; otherwise the existing field is retyped in
        	// place below.
        	boolean wasNumeric = (field.getFieldType() != ALPHA_NUMERIC_FIELD);
        	if (wasNumeric != isNumeric())
        		newFieldRequired = true;
        }

        Trace.println ("newFieldRequired = " + newFieldRequired);
        if (newFieldRequired)
        {
        	DtpField newField = null;	
            if (isNumeric())
            {
                int dtpType = getDTPTypeFromUsage();
                // On MCP, DTP_SHORT, DTP_LONG and DTP_INTEGER still use the plain numeric field. Every other
                // numeric type gets the MCP COBOL field, which carries the sign, blank-when-zero
                // and implied-decimal settings.
                if (MCP  && dtpType != DTP_INTEGER  && dtpType != DTP_LONG  && dtpType != DTP_SHORT )
                {
                    newField = Utils.newMCPCobolNumField(dtpType, digitsLeft, digitsRight);
                    ((DtpMCPCobolNumericField) newField).setSigned(signed);
                    ((DtpMCPCobolNumericField) newField).setSignLeading(this.isSignLeading());
                    ((DtpMCPCobolNumericField) newField).setSignSeparate(this.isSignSeparate());
                    ((DtpMCPCobolNumericField) newField).setBlankWhenZero(this.blankWhenZero);
                    // Any digits right of the point mean the decimal point is implied, not stored.
                    if (digitsRight > 0)
                    	((DtpMCPCobolNumericField) newField).setImpliedDecimalPoint(true);
                }
                else
                {
                	newField = Utils.newNumericField(dtpType, digitsLeft, digitsRight);
	                ((DtpNumericField) newField).setBlankWhenZero(this.blankWhenZero);
                }
            }
            else
            {
            	if (hexValueClause )
           		{	Class javaClass;
            		// A hex VALUE of a single character maps to Byte. Longer ones map to byte[].
            		if (count == 1)
            			javaClass = java.lang.Byte.class;
            		else
            			javaClass = byte[].class;
					newField = Utils.newDtpField(getName(), DTP_CARRAY, javaClass);
					try {
						newField.setFieldSize(this.count);
					} catch (Exception e) {
					}
            	} else {
	            	Trace.println("non-numeric; type set to DTP_CARRAY, size="+ count);
	                newField = Utils.newAlphaNumField(DTP_CARRAY); 
	                ((DtpAlphaNumericField)newField).setFieldJustification(justification);
					try {
						newField.setFieldSize(this.count);
					} catch (Exception e) {
					}
            	}
            }

            Class newClass = null;
            try 	{	newClass = newField.getJavaClass(); }
            catch (NotSupportedException nse) 	{ }

            String valueString = null;
            try
            {
	            // A brand-new field takes its value from the VALUE clause, or null without one. A
	            // replacement field takes over the old field's value, converted to the new class.
	            if (field == null)
	            {
	            	Object valueObject = null;
	            	if (defaultValue != null)
	            	{
	            		valueString = defaultValue.toString();
	                    valueObject = defaultValue.getValueObject();
	            	}
	            	newField.setFieldValue(
	                            Utils.makeObject(newField.getDTPDataType(), newClass, valueObject));
	            }
	            else
	            {
	            	valueString = "" + field.getFieldValue();
	               	newField.setFieldValue(
	                			Utils.makeObject(newField.getDTPDataType(), newClass, field.getFieldValue()));
	             }
            }
            catch (Exception e)
            {
				String className = Utils.reducedClassName(newClass);
				String message = Resource.string("UnableToCastIgnored", valueString, className);
				Token[] tokens = cobolData.getTokens();
	            // The warning highlights the last token, where the VALUE clause ends. It is
	            // clamped to 0 for an empty token list.
	            int valueTokenIndex = tokens.length-1;
	            if (valueTokenIndex < 0) valueTokenIndex = 0;
	            COBOLRecord record = (COBOLRecord)getRecord();
	            String recordName = (record != null) ? record.getOriginalRecordName() : null;
	            ParseException pe = new ParseException(tokens, recordName, message, valueTokenIndex, 0, false, true );
				// A failed conversion is only a warning. The new field is still installed, with
				// whatever value it held when the conversion threw.
				Resource.reportWarning(pe.getDialogMessages(), 3);
				if (record != null)
				{
					record.appendWarningMessagesToRecordSourceListing(pe.getRecordSourceListingMessages(record.getLevelNumList()));
					record.setInWarningState(true);
				}
            }
            setField (newField);
        }
        else
        {
        	int dtpType;
    		if (isNumeric())
            {
                dtpType = getDTPTypeFromUsage();
            }
            else
            {
    	        dtpType = DTP_CARRAY;
            }

		    int oldDtpType = -1;
		    Class oldJavaClass = null;
		    try
		    {
		    	oldDtpType = field.getDTPDataType();
		    	oldJavaClass = field.getJavaClass();
		    }
		    catch (NotSupportedException nse) {}
		    if (dtpType != oldDtpType)
		    {
		    	try
		    	{
		    		field.setDTPDataType(dtpType);
		    	}
		    	catch (NotSupportedException nse) {}
		    	if (field instanceof DtpMCPCobolNumericField)
		    	{
					((DtpMCPCobolNumericField) field).setSignLeading(this.isSignLeading());
					((DtpMCPCobolNumericField) field).setSignSeparate(this.isSignSeparate());
		    	}
		    	// When the current Java class is invalid for the new DTP type, the default class
		    	// for that type is used and the value converted. If conversion fails, the value
		    	// becomes null and the error is reported.
		    	if (!Utils.validDTPJavaPair(dtpType, oldJavaClass))
		    	{
		    		Class newJavaClass = Utils.getDefaultClassFor(dtpType, digitsLeft, digitsRight);
		    		try
		    		{
		    			field.setJavaClass(newJavaClass);
		    		}
		    		catch (NotSupportedException nse) {}
		    	    try
		    	    {
		    	    	field.setFieldValue(Utils.makeObject(dtpType, newJavaClass, field.getFieldValue()));
		    	    }
		    	    catch (Exception e)
		    	    {
		    	    	String oldValueString = Utils.defaultValueString(field.getFieldValue());
		    	    	field.setFieldValue(null);
		    	        AppMain.reportCastError(e, oldValueString,
		                		newJavaClass, Resource.string("DefaultSetToNull", getName()));
		    	    }
		    	}
		    }
		}

        Trace.println("Exit updateField");
		Trace.exitMethod();
    }

    protected boolean validOccurs()
    {
    	return true;
    }
    
	/**
	 * Checks to make sure that the given usage fits in this CobolDataItem.
	 */
	protected boolean validUsage() throws ParseException
	{
		int parentUsage = NOT_SET;	

		if (parent == null) return true;

		parentUsage = parent.getUsage(); 
		// An explicit usage must equal the parent's effective usage. If either is unset (NOT_SET), any
		// combination is accepted.
		if (usage != NOT_SET && parentUsage != NOT_SET && parentUsage != usage){
			String usageStr = CobolKeyWords.usageText(usage);
			String parentUsageStr = CobolKeyWords.usageText(parentUsage);
			String message = Resource.string("InvUsageMismatch", usageStr, parentUsageStr);
			String recordName = null;
			Record record = getRecord();
			if (record != null) {
				recordName  = record.getOriginalRecordName();
			}
			ParseException pe = new ParseException(cobolData.getTokens(), recordName, message, 0, 0, false, false );
			throw pe;
		}
		return true;
	}
	
	
    /**
     * This routine determines the size of the Java field in the view, sets the alignment and
     * padding required for it and advances Exporter.globalExportedViewSize.
     *
     * @param hostType -- host OS (MCP=MCP_SYSTEM)
     * @returns viewFieldSize size of field for view, or "-" if
     *          the value is not applicable.
     */
    private String determineViewFieldSize(int hostType)
    {
        String viewFieldSize = "-";
        int numBytes = 0;
        // MCP words are 6 bytes and other hosts use 2- or 4-byte alignment. Types with no case
        // here add no bytes and keep alignment 1.
        final int NATIVE_SHORT_BYTES = 4;
        final int NATIVE_LONG_BYTES = 4;
        final int COMPRESSED_SHORT_BYTES = 2;
        alignmentRequired = 1;

        if (hostType == MCP_SYSTEM)
        {
	        final int BYTES_PER_WORD = 6;
			int totalDigits = 0;
			if( isNumeric())
			{
				totalDigits =  getDigitsLeft() + getDigitsRight();
				// A separate sign takes its own character position, so it counts as one more
				// digit. For example, a signed separate field with 3 left and 2 right digits has 6
				// digits.
				if (this.field instanceof DtpMCPCobolNumericField && ((DtpMCPCobolNumericField)this.field).getSigned() && ((DtpMCPCobolNumericField)this.field).getSignSeparate())
					totalDigits++;	// if trailing sign separate, add 1 for this new char
			}
	        switch(getDTPType())
	        {
	            case DTP_SHORT: case DTP_LONG: case DTP_INTEGER: case DTP_FLOAT: case DTP_MCPCOBOL_SINGLE:
	                // single word
	                numBytes = BYTES_PER_WORD;
	                alignmentRequired = BYTES_PER_WORD;
	                break;
	            case DTP_DOUBLE: case DTP_MCPCOBOL_DOUBLE:
	                // double word
	            	numBytes = 2*BYTES_PER_WORD;
	            	alignmentRequired = BYTES_PER_WORD;
	                break;
	            case DTP_CHARTRANS: case DTP_CHAR:
	            	numBytes = 1;
	        	    // Leave alignmentRequired unchanged 
	                break;
	            case DTP_CARRAY: case DTP_STRING:
	            	try {
	            		numBytes = this.field.getFieldSize();
	                    viewFieldSize = "" + numBytes;
	            	}
	            	catch(NotSupportedException nse)  { }
	         	    // Leave alignmentRequired unchanged 
	                break;
	            case DTP_MCPCOBOL_DECIMAL:
	            	numBytes =  totalDigits;			// one byte per digit
	        	    viewFieldSize = "" + numBytes;
	        	    // Leave alignmentRequired unchanged 
	                break;
	            // Two digits are packed per byte and an odd count rounds up. For example, 5 digits
	            // take 3 bytes and 4 digits take 2.
	            case DTP_MCPCOBOL_PACKED_DECIMAL:
	            	// two digits per byte
	            	if (totalDigits % 2 == 0) {
	            		numBytes = totalDigits / 2;
	            	} else {
	            		numBytes =  (totalDigits + 1) / 2;
	            	}
	        	    viewFieldSize = "" + numBytes;
	        	    // Leave alignmentRequired unchanged 
	                break;
	            case DTP_MCPCOBOL_BINARY:
	            	// Up to 11 digits fit in one 6-byte word. From 12 digits on, two words (12
	            	// bytes) are used.
	            	if (totalDigits < 12) {
	            		numBytes = BYTES_PER_WORD;
	            	} else {
	            		numBytes = 2*BYTES_PER_WORD;
	            	}
	        	    viewFieldSize = "" + numBytes;
	        	    // Leave alignmentRequired unchanged 
	                break;
	            default:
	                break;
	        }
        }
        else
        {
	        switch(getDTPType())
	        {
	            case DTP_SHORT:
	                numBytes = COMPRESSED_SHORT_BYTES;
	                alignmentRequired  = COMPRESSED_SHORT_BYTES;
	                break;
	            case DTP_LONG: case DTP_INTEGER: case DTP_FLOAT:
	                numBytes = NATIVE_SHORT_BYTES;
	                alignmentRequired  = NATIVE_SHORT_BYTES;
	                break;
	            case DTP_DOUBLE:
	                numBytes = 2*NATIVE_LONG_BYTES;
	                alignmentRequired = NATIVE_SHORT_BYTES;
	                break;
	            case DTP_CHARTRANS: case DTP_CHAR:
	            	numBytes = 1;
	        	    // Leave alignmentRequired unchanged 
	                break;
	            case DTP_CARRAY: case DTP_STRING:
	            	try {
	            		numBytes = this.field.getFieldSize();
	                    viewFieldSize = "" + numBytes;
	            	}
	            	catch(NotSupportedException nse)  { }
	         	    // Leave alignmentRequired unchanged 
	                break;
	            default:
	                break;
	        }
        }

        // Add padding required for this data item so that it starts on a boundary of
        // alignmentRequired.
        int remainingAlignmentRequired = Exporter.globalExportedViewSize % alignmentRequired;
        // The remainder is the offset's distance past the last alignment boundary. For example, at
        // offset 10 with alignment 6 the remainder is 4, so 2 bytes of padding move the field to
        // 12. Three occurrences of a 6-byte word then advance the offset to 30.
        paddingRequired = 0;
        if( remainingAlignmentRequired > 0 )
        {
            paddingRequired = alignmentRequired - remainingAlignmentRequired;
            Exporter.globalExportedViewSize += paddingRequired;
        }
        // Every occurrence takes numBytes. Padding is only added before the first occurrence, so
        // later occurrences rely on numBytes being a multiple of the alignment.
        Exporter.globalExportedViewSize += getMaxOccurs() * numBytes;
        return viewFieldSize;
    }

    /**
     * Return the DTP data type for numeric data
     */
    private int getDTPTypeFromUsage()
    {
        Trace.enterMethod(this, "getDTPTypeFromUsage");
        int dtpDataType = -1;
        boolean isMCP  = Resource.getBooleanOption("MCP");
        if (isMCP)
        	switch (getUsage()) {
        	case BINARY:				dtpDataType = DTP_MCPCOBOL_BINARY; 	break;
        	case COMP:
        	case COMPUTATIONAL:
        	case PACKED_DECIMAL:			dtpDataType = DTP_MCPCOBOL_PACKED_DECIMAL;	break;
        	case COMP5:
            // COMP5 and COMPUTATIONAL5 give DTP_SHORT only when exactly 4 digits are left of the point, and
            // DTP_LONG otherwise. For example, PIC 9(4) gives DTP_SHORT and PIC 9(5) gives DTP_LONG.
            case COMPUTATIONAL5:				if (digitsLeft == 4) {
			    					dtpDataType = DTP_SHORT;
			    				} else {
                                    dtpDataType = DTP_LONG;
								}
								break;
            case DOUBLE:     		dtpDataType = DTP_MCPCOBOL_DOUBLE;						break;
            case REAL:			dtpDataType = DTP_MCPCOBOL_SINGLE;						break;	
            default : 			dtpDataType = DTP_MCPCOBOL_DECIMAL;						break;
        	}
        else
        	switch(getUsage())
            {
				case COMP5:
	            case COMPUTATIONAL5:		if (digitsLeft == 4) {
				    					dtpDataType = DTP_SHORT;
				    				} else {
	                                    dtpDataType = DTP_LONG;
									}
									break;
            	case COMP1:
            	case COMPUTATIONAL1:       	dtpDataType = DTP_FLOAT;						break;
            	case COMP2:
            	case COMPUTATIONAL2:    	dtpDataType = DTP_DOUBLE;						break;
    	        // Any usage not listed falls back to DTP_CARRAY on non-MCP hosts, and to DTP_MCPCOBOL_DECIMAL
    	        // on MCP.
    	        default:		dtpDataType = DTP_CARRAY;						break;
            }
       Trace.exitMethod(Utils.getDTPTypeText(dtpDataType) + "(" + dtpDataType + ")");
       return dtpDataType;
    }
    
    /**
     * Gets the field type as an XATMI type
     */
    private String getViewType()
	{
    	switch(getDTPType())
	    {
	        case DTP_SHORT:
	            return "short";
	        case DTP_LONG:
	            return "long";
	        case DTP_INTEGER:
	            return "int";
	        case DTP_FLOAT:
	        case DTP_MCPCOBOL_SINGLE:
	        	return "float";
	        case DTP_DOUBLE:
	        case DTP_MCPCOBOL_DOUBLE:
	        	return "double";
	        case DTP_CHARTRANS:
	        	return "chartranslate";
	        case DTP_CHAR:
	        	return "char";
	        // These DTP types are all exported as byte arrays in the view.
	        case DTP_CARRAY:
	        case DTP_MCPCOBOL_DECIMAL:
	        case DTP_MCPCOBOL_PACKED_DECIMAL:
	        case DTP_MCPCOBOL_BINARY:
	            return "carray";
	        case DTP_STRING:
	            return "string";
	        default:
	            return "unknown";
	    }
    }

}
