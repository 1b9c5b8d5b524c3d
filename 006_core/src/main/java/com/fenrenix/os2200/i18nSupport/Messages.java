package com.fenrenix.os2200.i18nSupport;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The texts of the OS 2200 plug-ins, read from messages.properties beside this class.
 * A key that the file lacks reads as !key!.
 */
public class Messages {
	private static final String BUNDLE_NAME = "com.fenrenix.os2200.i18nSupport.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}

	/**
	 * The text of the key with {0}, {1}... replaced by the arguments, as MessageFormat does.
	 */
	public static String getString(String key, Object... args) {
		return MessageFormat.format(getString(key), args);
	}

	public static String getFormattedString(String key, Object... args) {
		return getString(key, args);
	}
}
