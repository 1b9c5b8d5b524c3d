package com.fenrenix.dtp.adminstudio;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;

/**
 * Stores a list of recently-used package directories and type settings.
 * This list is persisted in the property file so that it will be 
 * preserved from invocation to invocation of AdminStudio.  Only the
 * most recent packages are retained.
 **/

public class RecentlyUsedPackage
   {
   /**
    * Ordered most recent first. initialize must run before any other static method here, or they
    * throw NullPointerException on this field.
    */
   private static LinkedList recentlyUsedPackageList;

   public static final int MAX_RECENTLY_USED_PACKAGES = 10;

   private File packagePathFile;
   private String packageType;


   /**
    * Must be called by the application to read the list
    * of recently used packages from the property file into the
    * in-memory list supported by RecentlyUsedPackage.
    **/

   public static void initialize()
      {
      recentlyUsedPackageList = new LinkedList();
      String packagePath;
      String packageType;
      RecentlyUsedPackage rup;

      // Reads slots 0 through 9. A missing or invalid slot is skipped and later entries move up,
      // so the loaded list never exceeds ten.
      for (int i = 0; i < MAX_RECENTLY_USED_PACKAGES; i++)
         {
         packagePath = Resource.getProperty("recentPackagePath" + i);
         packageType = Resource.getProperty("recentPackageType" + i);

         // The path must name a directory that holds META-INF/ra.xml on disk at load time.
         // Packages that have since moved or been deleted are dropped.
         if (isValidPackagePath(packagePath) &&
           isValidPackageType(packageType))
            {
            rup = new RecentlyUsedPackage(packagePath, packageType);

            // skip duplicate entries

            if (!recentlyUsedPackageList.contains(rup))
               {
               recentlyUsedPackageList.add(rup);
               } // end if
            } // end if
         } // end for
      } // end initialize()


   /**
    * Returns the most recently used package, or null if the
    * recently used package list is empty.
    **/

   public static RecentlyUsedPackage getMostRecentlyUsedPackage()
      {
      if (recentlyUsedPackageList.isEmpty())
         {
         return null;
         }

      RecentlyUsedPackage rup = (RecentlyUsedPackage)recentlyUsedPackageList.getFirst();
      return rup;
      } // end getMostRecentlyUsedPackage()


   /**
    * Returns an array containing the most recently used packages.
    **/

   public static RecentlyUsedPackage[] getRecentlyUsedPackages()
      {
      // addPackage can grow the list past MAX_RECENTLY_USED_PACKAGES. This caps the result to the
      // first ten, which are the most recent.
      int numItems = Math.min(MAX_RECENTLY_USED_PACKAGES,
        recentlyUsedPackageList.size());

      RecentlyUsedPackage[] packages = new RecentlyUsedPackage[numItems];

      Iterator it = recentlyUsedPackageList.iterator();

      for (int i = 0; i < numItems; i++)
         {
         packages[i] = (RecentlyUsedPackage)it.next();
         } // end for

      return packages;
      } // end getRecentlyUsedPackages()


   /**
    * Adds a package to the front of the recently used package list.
    **/

   public static void addPackage(String packagePath, String packageType)
      {
      RecentlyUsedPackage rup = new RecentlyUsedPackage(packagePath, packageType);

      // remove the package path if it is already in the list, then add
      // it to the first position

      recentlyUsedPackageList.remove(rup);
      recentlyUsedPackageList.addFirst(rup);
      } // end addPackage()


   /**
    * Must be called by the application to write the list
    * of recently used packages from the in-memory list supported by
    * RecentlyUsedPackage to the property file.
    **/

   public static void storeListToProperties()
      {
      Iterator it = recentlyUsedPackageList.iterator();
      RecentlyUsedPackage rup;

      // All ten slots are written. Unused slots get empty strings, which isValidPackagePath
      // rejects on the next load, so stale entries do not reappear.
      for (int i = 0; i < MAX_RECENTLY_USED_PACKAGES; i++)
         {
         if (it.hasNext())
            {
            rup = (RecentlyUsedPackage)it.next();
            // Stored as an absolute path, so a relative path is saved resolved against the current
            // working directory.
            Resource.setProperty("recentPackagePath" + i, rup.getPackagePath());
            Resource.setProperty("recentPackageType" + i, rup.getPackageType());
            }
         else
            {
            Resource.setProperty("recentPackagePath" + i, "");
            Resource.setProperty("recentPackageType" + i, "");
            } // end if
         } // end for
      } // end storeListToProperties()


   /**
    * Returns true if the specified package path is valid (that is,
    * if the package path contains a file /META-INF/ra.xml).
    **/

   public static boolean isValidPackagePath(String packagePath)
      {
      if ((packagePath == null) || (packagePath.length() == 0))
         {
         return false;
         }

      String raXmlPath = packagePath + File.separator +
        "META-INF" + File.separator + "ra.xml";

      File raXmlFile = new File(raXmlPath);

      return raXmlFile.isFile();
      } // end isValidPackagePath()


   /**
    * Returns true if the specified package type is valid (that is,
    * if it is "weblogic", "websphere", "jboss", "sun", or "other").
    **/

   public static boolean isValidPackageType(String packageType)
      {
      if ((packageType == null) || (packageType.length() == 0))
         {
         return false;
         } // end if

      // Matching ignores case, but the type keeps the case it was given.
      return (packageType.equalsIgnoreCase("weblogic")) ||
        (packageType.equalsIgnoreCase("websphere")) ||
        (packageType.equalsIgnoreCase("jboss")) ||
        (packageType.equalsIgnoreCase("sun")) ||
        (packageType.equalsIgnoreCase("other"));
      } // end isValidPackageType()


   public RecentlyUsedPackage(String packagePath, String packageType)
      {
      // packagePath must be non-null, or new File throws NullPointerException.
      this.packagePathFile = new File(packagePath);
      this.packageType = packageType;
      } // end constructor


   public File getPackagePathFile()
      {
      return packagePathFile;
      } // end getPackagePathFile()


   public String getPackagePath()
      {
      return packagePathFile.getAbsolutePath();
      } // end getPackagePath()


   public String getPackageType()
      {
      return packageType;
      } // end getPackageType()


   @Override
   public boolean equals(Object obj)
      {
      if (obj == null)
         {
         return false;
         } // end if

      if (obj instanceof RecentlyUsedPackage)
         {
         RecentlyUsedPackage rup = (RecentlyUsedPackage)obj;
         // File.equals compares the path as written, so relative and absolute forms of the same
         // directory are not equal.
         return (rup.getPackagePathFile().equals(this.getPackagePathFile())) &&
           (rup.getPackageType().equalsIgnoreCase(this.getPackageType()));
         } // end if

      return false;
      } // end equals()


   @Override
   public int hashCode()
      {
      // File.hashCode follows File.equals, which ignores case where the file system does.
      return getPackagePathFile().hashCode() * 31 +
        String.valueOf(getPackageType()).toLowerCase(Locale.ENGLISH).hashCode();
      } // end hashCode()
   } // end RecentlyUsedPackage
