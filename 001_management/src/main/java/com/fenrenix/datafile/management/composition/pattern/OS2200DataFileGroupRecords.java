package com.fenrenix.datafile.management.composition.pattern;

import java.util.ArrayList;
import java.util.List;

/**
 * A group item. A level 01 group is a record of the data file: it also holds that record's
 * part of every record read from the data file, one string of its size per record.
 */
public class OS2200DataFileGroupRecords extends OS2200DataFileRecords {

	private final List<OS2200DataFileRecords> children = new ArrayList<OS2200DataFileRecords>();
	private final List<String> dataRecords = new ArrayList<String>();

	public OS2200DataFileGroupRecords(String name, int level) {
		super(name, level);
	}

	/** The sum of the sizes of its items. */
	@Override
	public int getSize() {
		int size = 0;
		for (OS2200DataFileRecords child : children) {
			size += child.getSize();
		}
		return size;
	}

	@Override
	public List<OS2200DataFileRecords> getAllChild() {
		return children;
	}

	public void addChild(OS2200DataFileRecords child) {
		children.add(child);
	}

	/** The values of this record in the data file, in the order of the data file's records. */
	public List<String> getDataRecords() {
		return dataRecords;
	}
}
