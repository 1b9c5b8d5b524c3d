package com.fenrenix.tde.core;

import com.fenrenix.os2200.i18nSupport.Messages;

import java.io.IOException;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the OS 2200 core plug-in. Its logger writes to the log file in the
 * workspace that the Mail Log item attaches (key log4j.appender.A1.File of the messages).
 */
public class OS2200CorePlugin extends Plugin {

	public static Logger logger = Logger.getLogger("com.fenrenix.tde.core"); //$NON-NLS-1$

	public void start(BundleContext context) throws Exception {
		super.start(context);
		String logFile = getWorkspace().getRoot().getLocation()
				.append(Messages.getString("log4j.appender.A1.File")).toOSString(); //$NON-NLS-1$
		try {
			FileAppender a1 = new FileAppender(new PatternLayout("%d %-5p [%t] %c - %m%n"), logFile); //$NON-NLS-1$
			a1.setName("A1"); //$NON-NLS-1$
			logger.addAppender(a1);
			logger.setLevel(Level.INFO);
		} catch (IOException e) {
			getLog().error(e.getMessage(), e);
		}
	}

	public void stop(BundleContext context) throws Exception {
		logger.removeAllAppenders();
		super.stop(context);
	}

	public static IWorkspace getWorkspace() {
		return ResourcesPlugin.getWorkspace();
	}
}
