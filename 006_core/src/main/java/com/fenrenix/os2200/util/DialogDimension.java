package com.fenrenix.os2200.util;

import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

/**
 * Scales a dialog's sizes, given in pixels for the resolution they were laid out for, to the
 * resolution of the primary monitor, so that a dialog takes the same share of every screen.
 */
public class DialogDimension {

	private final Resolution designed;

	public DialogDimension(Resolution designed) {
		this.designed = designed;
	}

	public int getWidth(int width) {
		return (int) Math.round(width * screen().width / designed.getWidth());
	}

	public int getHeight(int height) {
		return (int) Math.round(height * screen().height / designed.getHeight());
	}

	private static Rectangle screen() {
		return Display.getDefault().getPrimaryMonitor().getBounds();
	}
}
