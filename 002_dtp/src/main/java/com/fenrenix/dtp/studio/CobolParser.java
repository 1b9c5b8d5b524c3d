package com.fenrenix.dtp.studio;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Implementing ParserConstants makes its constant names usable here unqualified.
 */
public class CobolParser implements ParserConstants
{
	/**
	 * Parses the COBOL file named by args[0] with the studio's importer, outside the GUI, and
	 * prints the source listing of each record found, with its errors and warnings.
	 */
	public static void main(String args[]) throws Exception
	{
        String inFileName = null;
        String filePath = null;
        inFileName = args[0];
        filePath = new File(inFileName).getAbsolutePath();

        Resource.initialize(false);
        Utils.initialize();
        try
        {
            Importer importer = new Importer(new File(filePath), Record.COBOL);
            importer.importRecords();
            for (Record record : importer.getImportedRecordList())
                System.out.println(record.getRecordSourceListing());
        }
        catch (FileNotFoundException e)
        {
            System.err.println(Resource.string("FileNotFoundEx", e.getMessage()));
        }
	}
};
