package com.fenrenix.tde.ui.handler;

import com.fenrenix.tde.ui.views.COBOLErrorsView;

import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;

/**
 * The source that the COBOL rules were checked on: its editor, the editor's input, the file (an
 * IFile of a project, or a java.io.File of an OS 2200 share or of the local file system) and how
 * the file was opened.
 */
public class COBOLErrorsObject {

	private final IEditorPart editorPart;
	private final IEditorInput editorInput;
	private final Object file;
	private final COBOLErrorsView.OpenEditorTypes openEditorType;

	public COBOLErrorsObject(IEditorPart editorPart, IEditorInput editorInput, Object file,
			COBOLErrorsView.OpenEditorTypes openEditorType) {
		this.editorPart = editorPart;
		this.editorInput = editorInput;
		this.file = file;
		this.openEditorType = openEditorType;
	}

	public IEditorInput getEditorInput() {
		return editorInput;
	}
}
