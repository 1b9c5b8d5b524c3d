package com.fenrenix.tde.core.characterset;

/**
 * The character set conversions an OS 2200 file may carry (property CharacterConversionNeeded).
 */
public class OS2200CharSetPlugin {
	/** The conversion of Japanese (Kanji) text. */
	public static final String JAPANESE = "Japanese"; //$NON-NLS-1$
}
