package com.fenrenix.os2200.util;

/**
 * A screen resolution in pixels: the one a dialog's sizes were laid out for.
 */
public class Resolution {

	private final double width;
	private final double height;

	public Resolution(double width, double height) {
		this.width = width;
		this.height = height;
	}

	public double getWidth() {
		return width;
	}

	public double getHeight() {
		return height;
	}
}
