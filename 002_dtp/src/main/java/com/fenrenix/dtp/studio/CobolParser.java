package com.fenrenix.dtp.studio;

/**
 * Implementing ParserConstants makes its constant names usable here unqualified.
 */
public class CobolParser implements ParserConstants
{
	public static void main(String args[]) throws Exception
	{
        String inFileName = null;
        String filePath = null;
	}
};
