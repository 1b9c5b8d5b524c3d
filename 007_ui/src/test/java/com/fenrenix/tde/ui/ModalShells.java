package com.fenrenix.tde.ui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;

/**
 * Runs an action on the UI thread and hands each shell that it opens (a modal dialog, which would
 * block the test) in turn to the next handler, which closes it; a shell beyond the handlers is
 * closed, so that nothing blocks.
 */
public class ModalShells {

	/**
	 * @return for each shell handed, its title and the texts of its labels, joined by "|"
	 */
	@SafeVarargs
	public static List<String> run(Runnable action, final Consumer<Shell>... handlers) {
		final Display display = Display.getCurrent();
		final Set<Shell> seen = new HashSet<Shell>(Arrays.asList(display.getShells()));
		final List<String> texts = new ArrayList<String>();
		final boolean[] done = { false };
		display.timerExec(50, new Runnable() {
			public void run() {
				if (done[0]) {
					return;
				}
				for (Shell shell : display.getShells()) {
					if (shell.isVisible() && seen.add(shell)) {
						StringBuilder text = new StringBuilder(shell.getText());
						labels(shell, text);
						texts.add(text.toString());
						(texts.size() <= handlers.length ? handlers[texts.size() - 1] : CLOSE).accept(shell);
						break;
					}
				}
				display.timerExec(50, this);
			}
		});
		try {
			action.run();
		} finally {
			done[0] = true;
		}
		return texts;
	}

	/**
	 * Runs the command by its id, as its menu item does.
	 */
	@SafeVarargs
	public static List<String> command(final String id, Consumer<Shell>... handlers) {
		return run(() -> {
			try {
				PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(id, null);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}, handlers);
	}

	private static void labels(Composite composite, StringBuilder text) {
		for (Control c : composite.getChildren()) {
			if (c instanceof Label) {
				text.append('|').append(((Label) c).getText());
			} else if (c instanceof Composite) {
				labels((Composite) c, text);
			}
		}
	}

	/** A handler that closes the shell. */
	public static final Consumer<Shell> CLOSE = new Consumer<Shell>() {
		public void accept(Shell shell) {
			shell.close();
		}
	};
}
