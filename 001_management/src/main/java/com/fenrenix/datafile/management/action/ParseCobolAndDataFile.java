package com.fenrenix.datafile.management.action;

import com.fenrenix.datafile.management.composition.pattern.OS2200DataFileFieldsRecords;
import com.fenrenix.datafile.management.composition.pattern.OS2200DataFileGroupRecords;
import com.fenrenix.datafile.management.composition.pattern.OS2200DataFileRecords;
import com.fenrenix.datafile.management.parser.OS2200DataFileParser;
import com.fenrenix.dtp.connector.DtpMsgConstants;
import com.fenrenix.dtp.studio.CobolDataItem;
import com.fenrenix.dtp.studio.CobolRecordItem;
import com.fenrenix.dtp.studio.Importer;
import com.fenrenix.dtp.studio.Record;
import com.fenrenix.dtp.studio.Resource;
import com.fenrenix.dtp.studio.Utils;
import com.fenrenix.dtp.xatmi.DtpField;
import com.fenrenix.dtp.xatmi.DtpNumericField;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.resource.NotSupportedException;

/**
 * Reads a COBOL record description with the studio's COBOL parser (OS 2200, not MCP) and lays
 * the data file out by it. Each level 01 record becomes a group of the data file object, under
 * its name; the data file's records are split into the parts of these records in their order.
 * A field that is not text (a USAGE other than DISPLAY) or that the parser rejects is listed
 * in the invalid data type list with the parser's message.
 */
public class ParseCobolAndDataFile {

	private static boolean studioInitialized = false;

	private Map<String, OS2200DataFileRecords> dataFileObject;
	private List<String> invalidDataTypeList = new ArrayList<String>();

	public void parseCobolFile(String cobolFilePath, String dataFilePath) throws IOException {
		initializeStudio();
		Importer importer = new Importer(new File(cobolFilePath), Record.COBOL);
		importer.importRecords();

		Map<String, OS2200DataFileRecords> records = new LinkedHashMap<String, OS2200DataFileRecords>();
		for (Record record : importer.getImportedRecordList()) {
			if (record.isInErrorState()) {
				addParserErrors(record.getRecordSourceListing());
			}
			if (record.getListOfItems().isEmpty()) {
				continue;
			}
			CobolRecordItem item = (CobolRecordItem) record.getListOfItems().get(0);
			OS2200DataFileGroupRecords group = new OS2200DataFileGroupRecords(item.getOriginalName(), item.getTag());
			addItems(item, group);
			records.put(group.getName(), group);
		}
		dataFileObject = records.isEmpty() ? null : records;
		if (dataFileObject != null) {
			new OS2200DataFileParser().parseDataFile(dataFilePath, dataFileObject);
		}
	}

	public Map<String, OS2200DataFileRecords> getDataFileObject() {
		return dataFileObject;
	}

	public List<String> getInvalidDataTypeList() {
		return invalidDataTypeList;
	}

	private static synchronized void initializeStudio() {
		if (!studioInitialized) {
			// Not stand-alone: the studio shows no dialogs and reads no Studio.ini.
			Resource.initialize(false);
			Utils.initialize();
			Resource.setBooleanOption("MCP", false); //$NON-NLS-1$
			studioInitialized = true;
		}
	}

	/**
	 * Adds the items under a group, each OCCURS occurrence as an item of its own, named
	 * NAME(1), NAME(2), ...
	 */
	private void addItems(CobolRecordItem parent, OS2200DataFileGroupRecords group) {
		for (CobolDataItem item : parent.getNestedItems()) {
			String bounds = item.getArrayBounds();
			int occurs = Integer.parseInt(bounds.substring(bounds.lastIndexOf('-') + 1));
			int size = 0;
			if (!(item instanceof CobolRecordItem)) {
				size = textSize(item.getField());
				if (size < 0) {
					invalidDataTypeList.add(item.getOriginalName() + item.getDeclaration());
					continue;
				}
			}
			for (int i = 1; i <= occurs; i++) {
				String name = occurs > 1 ? item.getOriginalName() + "(" + i + ")" : item.getOriginalName(); //$NON-NLS-1$ //$NON-NLS-2$
				if (item instanceof CobolRecordItem) {
					OS2200DataFileGroupRecords subGroup = new OS2200DataFileGroupRecords(name, item.getTag());
					addItems((CobolRecordItem) item, subGroup);
					group.addChild(subGroup);
				} else {
					group.addChild(new OS2200DataFileFieldsRecords(name, item.getTag(), size));
				}
			}
		}
	}

	/**
	 * The number of characters of a DISPLAY field (the studio's character array type), or -1
	 * for a field that is kept in binary.
	 */
	private static int textSize(DtpField field) {
		try {
			if (field == null || field.getDTPDataType() != DtpMsgConstants.DTP_CARRAY) {
				return -1;
			}
			if (field instanceof DtpNumericField) {
				return ((DtpNumericField) field).getDigitsLeft() + ((DtpNumericField) field).getDigitsRight();
			}
			return field.getFieldSize();
		} catch (NotSupportedException e) {
			return -1;
		}
	}

	/**
	 * Takes the parser's errors from the record's source listing, each with the source line
	 * it points at when there is one.
	 */
	private void addParserErrors(String listing) {
		String prefix = Resource.string("RecordSourceListingErrorFormat", ""); //$NON-NLS-1$ //$NON-NLS-2$
		String[] lines = listing.split("\r?\n"); //$NON-NLS-1$
		for (int i = 0; i < lines.length; i++) {
			if (lines[i].startsWith(prefix)) {
				String message = lines[i].substring(prefix.length());
				if (i >= 2 && lines[i - 1].trim().matches("\\^+")) { //$NON-NLS-1$
					message = lines[i - 2].trim() + " " + message; //$NON-NLS-1$
				}
				invalidDataTypeList.add(message);
			}
		}
	}
}
