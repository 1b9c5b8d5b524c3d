package com.fenrenix.dtp.plugin.internal;

import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.runtime.jobs.ISchedulingRule;

/**
 * Runs a workspace runnable as one workspace operation under a scheduling rule, in a wizard's
 * progress container. JDT's adapter does the work.
 */
@SuppressWarnings( "restriction" )
public class WorkbenchRunnableAdapter extends org.eclipse.jdt.internal.ui.actions.WorkbenchRunnableAdapter {

    public WorkbenchRunnableAdapter( IWorkspaceRunnable runnable, ISchedulingRule rule ) {
        super( runnable, rule );
    }

    /**
     * @param transfer
     *            whether the rule is handed on to the thread that runs the runnable
     */
    public WorkbenchRunnableAdapter( IWorkspaceRunnable runnable, ISchedulingRule rule, boolean transfer ) {
        super( runnable, rule, transfer );
    }
}
