package com.fenrenix.datafile.management.composition.pattern;

import java.util.List;

/**
 * One item of a COBOL record description, as the data file management tool lays out a data
 * file by it: a group (a level 01 record or a group below it) or a field. Its size is the
 * number of characters it takes in a record of the data file.
 */
public abstract class OS2200DataFileRecords {

	private final String name;
	private final int level;

	protected OS2200DataFileRecords(String name, int level) {
		this.name = name;
		this.level = level;
	}

	public String getName() {
		return name;
	}

	/** The COBOL level number: 1 for a record. */
	public int getLevel() {
		return level;
	}

	public abstract int getSize();

	/** The items of a group in their order in the record; null for a field. */
	public abstract List<OS2200DataFileRecords> getAllChild();
}
