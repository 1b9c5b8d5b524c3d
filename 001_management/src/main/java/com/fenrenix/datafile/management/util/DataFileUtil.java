package com.fenrenix.datafile.management.util;

import com.fenrenix.datafile.management.composition.pattern.OS2200DataFileGroupRecords;
import com.fenrenix.datafile.management.composition.pattern.OS2200DataFileRecords;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * What the data file view shows of a data file object: one column per level 01 record.
 */
public class DataFileUtil {

	/**
	 * The number of characters of the last data file read that did not fill a whole record
	 * (0 when every record had the record description's length).
	 */
	public static int remainder = 0;

	/** The names of the level 01 records, in their order in the record description. */
	public static Set<String> getAllRecordNames(Map<String, OS2200DataFileRecords> dataFileMap) {
		Set<String> names = new LinkedHashSet<String>();
		for (Map.Entry<String, OS2200DataFileRecords> entry : dataFileMap.entrySet()) {
			if (entry.getValue().getLevel() == 1) {
				names.add(entry.getKey());
			}
		}
		return names;
	}

	/**
	 * The records of the data file, by index from 0: for each, the values of the level 01
	 * records in the order of getAllRecordNames.
	 */
	public static Map<Integer, List<String>> getParsedValuesForDisplay(Map<String, OS2200DataFileRecords> dataFileMap) {
		Map<Integer, List<String>> rows = new TreeMap<Integer, List<String>>();
		for (String name : getAllRecordNames(dataFileMap)) {
			List<String> values = ((OS2200DataFileGroupRecords) dataFileMap.get(name)).getDataRecords();
			for (int i = 0; i < values.size(); i++) {
				if (!rows.containsKey(i)) {
					rows.put(i, new ArrayList<String>());
				}
				rows.get(i).add(values.get(i));
			}
		}
		return rows;
	}
}
