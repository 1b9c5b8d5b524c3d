package com.fenrenix.datafile.management.composition.pattern;

import java.util.List;

/**
 * An elementary item: a field of a given number of characters.
 */
public class OS2200DataFileFieldsRecords extends OS2200DataFileRecords {

	private final int size;

	public OS2200DataFileFieldsRecords(String name, int level, int size) {
		super(name, level);
		this.size = size;
	}

	@Override
	public int getSize() {
		return size;
	}

	@Override
	public List<OS2200DataFileRecords> getAllChild() {
		return null;
	}
}
