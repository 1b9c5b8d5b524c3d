package com.fenrenix.tde.core;

import java.io.File;

import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.ui.ide.FileStoreEditorInput;

/**
 * The editor input of an OS 2200 file opened from its share, outside any project.
 */
public class OS2200FileEditorInput extends FileStoreEditorInput {

	public OS2200FileEditorInput(IFileStore fileStore) {
		super(fileStore);
	}

	public File getFile() {
		return new File(getURI());
	}
}
