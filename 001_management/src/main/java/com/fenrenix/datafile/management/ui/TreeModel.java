package com.fenrenix.datafile.management.ui;

/**
 * The text of a field's node in the record tree: the field's name, this separator, its value.
 */
public class TreeModel {

	public static final String splitNodeAndText = " : "; //$NON-NLS-1$
}
