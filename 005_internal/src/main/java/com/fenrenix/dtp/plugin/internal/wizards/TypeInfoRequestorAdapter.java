/*
 * Adapts a single TypeNameMatch to ITypeInfoRequestor. setMatch must be called before any getter,
 * or the getters throw NullPointerException.
 */
package com.fenrenix.dtp.plugin.internal.wizards;

import org.eclipse.jdt.core.Signature;
import org.eclipse.jdt.core.search.TypeNameMatch;
import org.eclipse.jdt.ui.dialogs.ITypeInfoRequestor;

public class TypeInfoRequestorAdapter implements ITypeInfoRequestor
{
	private TypeNameMatch fMatch;

	public String getEnclosingName()
	{
		// Takes the qualifier of the type-qualified name: "Outer.Inner" gives "Outer", and a
		// top-level "Foo" gives an empty string.
		return Signature.getQualifier(fMatch.getTypeQualifiedName());
	}

	public int getModifiers()
	{
		return fMatch.getModifiers();
	}

	public String getPackageName()
	{
		return fMatch.getPackageName();
	}

	public String getTypeName()
	{
		return fMatch.getSimpleTypeName();
	}

	public void setMatch(TypeNameMatch type)
	{
		fMatch = type;
	}
}
