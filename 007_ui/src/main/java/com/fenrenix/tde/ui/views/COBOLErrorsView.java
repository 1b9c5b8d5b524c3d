package com.fenrenix.tde.ui.views;

import com.fenrenix.os2200.i18nSupport.Messages;
import com.fenrenix.tde.core.OS2200CorePlugin;
import com.fenrenix.tde.ui.handler.COBOLErrorsObject;
import com.fenrenix.tde.ui.utils.COBOLRulesEngine;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import org.eclipse.cobol.ui.editor.COBOLEditor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Lists what the COBOL rules engine finds in the source of the active COBOL editor: one node per
 * broken rule, with the lines that break it under it. A double click on a line shows it in the
 * editor.
 */
public class COBOLErrorsView extends ViewPart {

	/** How the checked source was opened. */
	public enum OpenEditorTypes {
		LinkedToProject, LinkedToOFCS, LocalFile
	}

	/** A line that breaks a rule: its zero-based document line and its text. */
	private static class ErrorLine {
		final int line;
		final String text;

		ErrorLine(int line, String text) {
			this.line = line;
			this.text = text;
		}
	}

	TreeViewer viewer;
	private COBOLRulesEngine rulesEngine;
	private COBOLErrorsObject errorsObject;
	/** The rules broken, in rule order, with their lines. */
	private Map<Integer, List<ErrorLine>> errors = new TreeMap<Integer, List<ErrorLine>>();

	@Override
	public void createPartControl(Composite parent) {
		viewer = new TreeViewer(parent, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL);
		viewer.setContentProvider(new ITreeContentProvider() {
			public Object[] getElements(Object input) {
				return errors.keySet().toArray();
			}

			public Object[] getChildren(Object element) {
				return element instanceof Integer ? errors.get(element).toArray() : new Object[0];
			}

			public Object getParent(Object element) {
				return null;
			}

			public boolean hasChildren(Object element) {
				return element instanceof Integer;
			}
		});
		viewer.setLabelProvider(new LabelProvider() {
			public String getText(Object element) {
				if (element instanceof Integer) {
					return Messages.getString("COBOLErrorsView.rule" + element); //$NON-NLS-1$
				}
				ErrorLine error = (ErrorLine) element;
				return Messages.getString("COBOLErrorsView.line", String.valueOf(error.line + 1), error.text); //$NON-NLS-1$
			}
		});
		viewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				Object element = ((IStructuredSelection) event.getSelection()).getFirstElement();
				if (element instanceof ErrorLine) {
					showLine(((ErrorLine) element).line);
				}
			}
		});
		loadTree();
	}

	/**
	 * Checks the source of the active COBOL editor and shows what breaks the rules.
	 */
	public void loadTree() {
		rulesEngine = new COBOLRulesEngine();
		rulesEngine.beginRulesEngine();
		errorsObject = rulesEngine.getCOBOLErrorsObject();
		errors.clear();
		if (rulesEngine.getEditor() != null) {
			IDocument document = rulesEngine.getEditor().getCurrentSourceViewer().getDocument();
			for (Map.Entry<Integer, List<Integer>> rule : rulesEngine.getErrorData().entrySet()) {
				List<ErrorLine> lines = new ArrayList<ErrorLine>();
				for (int line : new TreeSet<Integer>(rule.getValue())) {
					try {
						IRegion region = document.getLineInformation(line);
						lines.add(new ErrorLine(line, document.get(region.getOffset(), region.getLength()).trim()));
					} catch (BadLocationException e) {
						OS2200CorePlugin.logger.error(e.getMessage(), e);
					}
				}
				errors.put(rule.getKey(), lines);
			}
		}
		setContentDescription(errorsObject == null ? "" : errorsObject.getEditorInput().getName()); //$NON-NLS-1$
		viewer.setInput(errors);
		viewer.expandAll();
	}

	/**
	 * Empties the view.
	 */
	public void cleanview() {
		errors.clear();
		setContentDescription(""); //$NON-NLS-1$
		viewer.setInput(null);
	}

	private void showLine(int line) {
		try {
			IEditorPart part = getSite().getPage().openEditor(errorsObject.getEditorInput(), COBOLEditor.ID);
			if (part instanceof ITextEditor) {
				ITextEditor editor = (ITextEditor) part;
				IRegion region = editor.getDocumentProvider().getDocument(editor.getEditorInput()).getLineInformation(line);
				editor.selectAndReveal(region.getOffset(), region.getLength());
			}
		} catch (Exception e) {
			OS2200CorePlugin.logger.error(e.getMessage(), e);
		}
	}

	@Override
	public void setFocus() {
		viewer.getControl().setFocus();
	}

	/**
	 * Releases the rules engine of the last check when the view is closed.
	 */
	@Override
	public void dispose() {
		if (rulesEngine != null) {
			rulesEngine.dispose();
		}
		super.dispose();
	}
}
