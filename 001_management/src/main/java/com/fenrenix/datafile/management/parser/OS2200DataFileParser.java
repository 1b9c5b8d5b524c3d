package com.fenrenix.datafile.management.parser;

import com.fenrenix.datafile.management.composition.pattern.OS2200DataFileGroupRecords;
import com.fenrenix.datafile.management.composition.pattern.OS2200DataFileRecords;
import com.fenrenix.datafile.management.util.DataFileUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Map;

/**
 * Reads a data file of fixed-width records into the level 01 records of a data file object,
 * and adds blank records. The file is text in the platform's charset, as Save writes it: each
 * line holds one record, the parts of the level 01 records one after the other. A line longer
 * than a record holds several; a part that does not fill a whole record is filled with blanks
 * to one, and its characters are counted in DataFileUtil.remainder.
 */
public class OS2200DataFileParser {

	private static final String CHARSET = Charset.defaultCharset().name();

	public void parseDataFile(String dataFilePath, Map<String, OS2200DataFileRecords> dataFileMap) throws IOException {
		DataFileUtil.remainder = 0;
		int recordLength = 0;
		for (OS2200DataFileRecords record : dataFileMap.values()) {
			recordLength += record.getSize();
		}
		if (recordLength == 0) {
			return;
		}
		String text = new String(Files.readAllBytes(Paths.get(dataFilePath)), CHARSET);
		for (String line : text.isEmpty() ? new String[0] : text.split("\r?\n")) { //$NON-NLS-1$
			DataFileUtil.remainder += line.length() % recordLength;
			int start = 0;
			do {
				String record = line.substring(start, Math.min(start + recordLength, line.length()));
				addRecord(dataFileMap, record + blanks(recordLength - record.length()));
				start += recordLength;
			} while (start < line.length());
		}
	}

	/** Adds a record of blanks to the data file object. */
	public void setDataFileBlankRecord(Map<String, OS2200DataFileRecords> dataFileMap) throws UnsupportedEncodingException {
		int recordLength = 0;
		for (OS2200DataFileRecords record : dataFileMap.values()) {
			recordLength += record.getSize();
		}
		addRecord(dataFileMap, blanks(recordLength));
	}

	private static void addRecord(Map<String, OS2200DataFileRecords> dataFileMap, String record) {
		int start = 0;
		for (OS2200DataFileRecords part : dataFileMap.values()) {
			((OS2200DataFileGroupRecords) part).getDataRecords().add(record.substring(start, start + part.getSize()));
			start += part.getSize();
		}
	}

	private static String blanks(int length) throws UnsupportedEncodingException {
		byte[] blanks = new byte[length];
		Arrays.fill(blanks, (byte) ' ');
		return new String(blanks, CHARSET);
	}
}
