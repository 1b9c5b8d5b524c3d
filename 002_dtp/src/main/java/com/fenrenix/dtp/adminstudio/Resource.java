/*
 * Keeps application settings in one static Properties object backed by Admin.ini in the working
 * directory. initialize must run first: it creates the object, loads the file if it opens, and
 * leaves the set empty when the file is missing or unreadable. getProperty and setProperty work on
 * the in-memory set, and saveProperties writes it back.
 */
package com.fenrenix.dtp.adminstudio;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

public class Resource {
	
	static Properties properties;
	static boolean initialized = false;

	public static void initialize() {
		properties = new Properties();
		
		File theFile = new File(System.getProperty("user.dir") + File.separator + "Admin.ini");
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(theFile);
		}
		catch (Exception ex) {
			// No file there -- the properties stay empty
		}
		if (fis != null) {
			try {
				properties.load(fis);
			}
			catch (Exception ex) {
				System.out.println("Error reading from Admin.ini: " + ex);
			}
			finally {
				try {
					fis.close();
				}
				catch (Exception ex2) {}
			}
		}
		initialized = true;
	}

	public static String getProperty(String key) {
		return properties.getProperty(key);
	}
	
	public static Object setProperty(String key, String newValue) {
		return properties.setProperty(key, newValue);
	}
	
	/**
	 * Does nothing before initialize has run; otherwise store rewrites the whole file from the
	 * in-memory set.
	 */
	public static void saveProperties() {
		if (!initialized)
			return;
		File outfile = new File(System.getProperty("user.dir") + File.separator + "Admin.ini");
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(outfile);
		}
		catch (Exception ex) {
			System.out.println("Error opening Admin.ini for write: " + ex);
		}
		try {
			properties.store(fos, "Admin program properties");
		}
		catch (Exception ex) {
			System.out.println("Error writing to Admin.ini: " + ex);
		}
		finally {
			try {
				fos.close();
			}
			catch (Exception ex2) {}
		}

	}
	
}
