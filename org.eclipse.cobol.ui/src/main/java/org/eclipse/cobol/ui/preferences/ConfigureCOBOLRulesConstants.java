package org.eclipse.cobol.ui.preferences;

/**
 * Keys of the COBOL rules preferences in the workbench preference store. A rule is checked unless
 * its value is "0".
 */
public class ConfigureCOBOLRulesConstants {

	public static final String DUPLICATESRULE = "DuplicatesRule"; //$NON-NLS-1$
	public static final String DISCOURAGED_GOTORULE = "DiscouragedGotoRule"; //$NON-NLS-1$
	public static final String NULLPERFORMRULE = "NullPerformRule"; //$NON-NLS-1$
	public static final String INDENTATIONRULE = "IndentationRule"; //$NON-NLS-1$
	public static final String NOERRORCHECKRULE = "NoErrorCheckRule"; //$NON-NLS-1$
	public static final String UNREFERENCEDSECTIONRULE = "UnreferencedSectionRule"; //$NON-NLS-1$
}
