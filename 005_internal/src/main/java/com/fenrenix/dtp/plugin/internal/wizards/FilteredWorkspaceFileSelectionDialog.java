/*
 * Offers a single-file picker over a workspace tree sorted by name. Folders and projects appear
 * only while accessible, and files appear only when their name fits the glob patterns.
 * setInitialFilter turns a ';'-separated glob list into case-insensitive regular expressions kept
 * in fPatterns. The viewer filter reads that list through matches each time it runs, so the filter
 * can be set after construction. The validator accepts a selection only when it is exactly one
 * file.
 */
package com.fenrenix.dtp.plugin.internal.wizards;

import com.fenrenix.dtp.plugin.internal.dialogfields.StatusInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.ui.views.navigator.ResourceComparator;

/**
 * Selects one file of the workspace from a tree of its folders and the files whose names match
 * the filter.
 */
public class FilteredWorkspaceFileSelectionDialog extends CustomHelpElementTreeSelectionDialog {

    /**
     * The file name patterns, from a filter such as "*.cbl;*.cob"; empty shows every file.
     */
    private final List<Pattern> fPatterns = new ArrayList<Pattern>();

    public FilteredWorkspaceFileSelectionDialog( Shell parent, IContainer root, String title, String message,
            String helpContextId ) {
        // The workbench label and content providers let the tree show and expand any workspace
        // resource given as input.
        super( parent, new WorkbenchLabelProvider(), new WorkbenchContentProvider(), helpContextId );
        setTitle( title );
        setMessage( message );
        setInput( root );
        setAllowMultiple( false );
        setComparator( new ResourceComparator( ResourceComparator.NAME ) );
        addFilter( new ViewerFilter() {
            @Override
            public boolean select( Viewer viewer, Object parentElement, Object element ) {
                // A container passes whatever it holds, so a folder with no matching file still
                // shows; a closed project is not accessible and is hidden.
                if( element instanceof IContainer ) {
                    return ((IContainer)element).isAccessible();
                }
                // Anything that is neither a container nor a file is hidden.
                return (element instanceof IFile) && matches( ((IFile)element).getName() );
            }
        } );
        setValidator( new ISelectionStatusValidator() {
            @Override
            public IStatus validate( Object[] selection ) {
                // Folders can be selected in the tree, but a folder or an empty selection gets an
                // error status, which rejects the selection.
                if( selection.length == 1 && selection[0] instanceof IFile ) {
                    return new StatusInfo();
                }
                return new StatusInfo( IStatus.ERROR, "" ); //$NON-NLS-1$
            }
        } );
    }

    /**
     * Sets the file name patterns, separated by ';', with the wildcards '*' and '?'.
     */
    public void setInitialFilter( String filter ) {
        // Clearing first makes each call replace the patterns instead of adding to them; a filter
        // of only blanks or ';' leaves the list empty, so every file shows.
        fPatterns.clear();
        for( String glob : filter.split( ";" ) ) { //$NON-NLS-1$
            if( glob.trim().length() > 0 ) {
                // Pattern.quote wraps the glob in \Q...\E, and each wildcard closes the quoting,
                // inserts its regex and reopens it: "*.cbl" becomes \Q\E.*\Q.cbl\E, which matches
                // "acct.cbl" and, being case-insensitive, "ACCT.CBL".
                String regex = Pattern.quote( glob.trim() ).replace( "*", "\\E.*\\Q" ).replace( "?", "\\E.\\Q" ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                fPatterns.add( Pattern.compile( regex, Pattern.CASE_INSENSITIVE ) );
            }
        }
    }

    /**
     * A whole-name match against any one pattern is enough; with no patterns every name passes.
     */
    private boolean matches( String fileName ) {
        if( fPatterns.isEmpty() ) {
            return true;
        }
        for( Pattern pattern : fPatterns ) {
            if( pattern.matcher( fileName ).matches() ) {
                return true;
            }
        }
        return false;
    }
}
