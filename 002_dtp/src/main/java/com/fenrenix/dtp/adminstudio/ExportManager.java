package com.fenrenix.dtp.adminstudio;

import com.fenrenix.dtp.connector.DtpLocalConfig;
import com.fenrenix.dtp.connector.DtpRemoteConfig;
import com.fenrenix.dtp.connector.StringUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.JOptionPane;

/**
 * Static helpers that write configin.txt and tailorin.txt from the local and remote config held by
 * XmlManager.
 */
public class ExportManager
{

    // this is just a utility class.  No one should ever create instances of it.
    private ExportManager()
    {
    }


    /**
     * FileWriter creates or truncates both files inside location, which must not be null.
     * configin.txt is written first, and an IOException there skips tailorin.txt. It returns false
     * after showing an error dialog.
     */
    public static boolean writeExportFiles(File location)
    {
        boolean retVal = true;

        // Setup the configin and tailorin files
        String sep = System.getProperty("file.separator");
        // For example, a location of /tmp/out with "/" as separator gives /tmp/out/configin.txt.
        File cin  = new File(location.getAbsolutePath() + sep + "configin.txt");
        File tsmp = new File(location.getAbsolutePath() + sep + "tailorin.txt");

        BufferedWriter out = null;
        try
        {
            out = new BufferedWriter(new FileWriter(cin));
            writeCinFile(out);
            out.close();

            out = new BufferedWriter(new FileWriter(tsmp));
            writeTsmpFile(out);
            out.close();
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
            String message = "<html><table width=600><tr><td>Exception occured: " + ioe.toString() +
                "</td></tr></table></html>";
            JOptionPane.showMessageDialog(null, message, "Error", JOptionPane.ERROR_MESSAGE);
            retVal = false;
        }
        finally
        {
            if (out != null)
            {
                try
                {
                    out.close();
                }
                catch (IOException closeEx)
                {
                    closeEx.printStackTrace();
                }
            }
        }

        return retVal;
    }


    /** Writes out the node entries into the configin.txt file. */
    private static void writeCinFile(BufferedWriter out) throws IOException
    {
        // retrieve end of line delimiter from DTP
        String nl = StringUtil.lineSeparator;
        XmlManager xmlMgr = XmlManager.getInstance();
        DtpLocalConfig lConfig = xmlMgr.getLocalConfig();
        DtpRemoteConfig rConfig = xmlMgr.getRemoteConfig();

        out.write("# HTP/x (OSI-TP) CONFIG-IN file"+nl);
        out.write("#"+nl);
        out.write("# NOTES: Open DTP Resource Adapter for the Java Platform requires "+nl);
        out.write("#        MULTIPLEXED CONNECTION FEATURE ON."+nl);
        out.write("#        These fields are positional and a - is the default value or"+nl);
        out.write("#        NULL.  More than one IPADDRESS:PORT combination for a DTPRA"+nl);
        out.write("#        node indicates network redundancy."+nl);
        out.write("#        More than one IPADDRESS:PORT combination for the ClearPath"+nl);
        out.write("#        System indicates that there is more than one address that can"+nl);
        out.write("#        receive inbound OSI TP messages."+nl);
        out.write("#"+nl);
        out.write("# Information for each local and remote node is in the following format:"+nl);
        out.write("#   AE-ALIAS"+nl);
        out.write("#   AE-TITLE (e.g., 1.3.IPADDRESS.PORT)"+nl);
        out.write("#   P-SEL (NOT USED, ALWAYS -)"+nl);
        out.write("#   S-SEL (NOT USED, ALWAYS -) "+nl);
        out.write("#   T-SEL (NOT USED, ALWAYS -)"+nl);
        out.write("#   IP IPADDRESS:PORT"+nl);
        out.write("#   LINK SECURITY SUPPORTED (Y/N - default N)"+nl);
        // Fields are positional. The TM2200 principal-name field must appear in the header and in
        // every entry, which are written below under the same test. getEncodingType() must not be
        // null.
        if (rConfig.getEncodingType().equals("TM2200")) {
            out.write("#   REMOTE-PRINCIPAL-NAME"+nl);
        }
        out.write("#   MULTIPLEXED CONNECTIONS - MUST BE Y"+nl);
        out.write("# In addition, each remote node can configure the following as the last field:"+nl);
        out.write("#   COMPRESSION ON (Y/N - default N)"+nl);
        out.write("#"+nl);
        out.write(""+nl);

        // Setup the Remote Node (ClearPath) information
        String[] names = rConfig.getServerName_array();
        int[] ports    = rConfig.getPortNumber_array();

        String tab = "  ";
        // Every field line ends with " \" to continue the entry. The last field omits it, and a
        // blank line follows the entry.
        out.write("CP-HOST \\"+nl);
        out.write(tab+rConfig.getAeTitle()+" \\"+nl);       // ae-title
        out.write(tab+tab+"-"+" \\"+nl);                    // p-sel;
        out.write(tab+tab+"-"+" \\"+nl);                    // S-sel;
        out.write(tab+tab+"-"+" \\"+nl);                    // T-sel
        // Server names and ports are parallel arrays, so ports needs at least as many elements as
        // names.
        for (int i=0; i<names.length; i++) {
            out.write(tab+"IP "+names[i]+":"+ports[i]+" \\"+nl);  // address
        }

        // Link security is Y whenever an encrypted password is set, even an empty one.
        if (rConfig.getServerLinkPwEncrypted() != null) {
            out.write(tab + "Y \\" + nl);                          // Link security supported
        }
        else {
            out.write(tab + "N \\" + nl);
        }

        if (rConfig.getEncodingType().equals("TM2200")) {
            out.write(tab + "-" + " \\" + nl);                     // remote security principal name       
        }
        
        // Multiplexing must be Y. The CP-HOST entry ends here without a compression field.
        out.write(tab+"Y"+nl+nl);                           // Multiplexed Links 

        // Setup the Local node information

        // The multiplexed link feature requires one set of configuration
        // data for each DTPRA cluster node.  The mux link aliases
        // can then be declared in the application modules.  
        // This simple example configures a 2-node DTPRA cluster.
        String[] DtpraAliases;
        String[] DtpraAeTitles;
        if (lConfig.getClusterDeployment_boolean())  {
            // HTRA is being run in a cluster environment
            // each cluster node needs its own entry in CONFIG IN.
            // The AE TITLE is augmented by the cluster node ID,
            // in order to arrive at the DTPRA node's fully-qualified AE TITLE.
            // The mux link aliases can then be declared in the application modules. 

            // modify the numClusterNodes or entries in the arrays below, 
            // so that an entry exists for each of the DTPRA cluster nodes.
            int numClusterNodes = 2;

            out.write("#"+nl);
            out.write("# For each entry below, the AE-TITLE consists of the AP-TITLE appended"+nl);
            out.write("# with a period and the AE-QUALIFIER."+nl);
            out.write("# There should be one entry per cluster node.  The AE-QUALIFIER matches the"+nl);
            out.write("# cluster node number (1 through n, where n is the number of cluster nodes)."+nl);
            out.write("# If you have more than " +numClusterNodes+ " cluster nodes, add additional entries below."+nl);

            DtpraAliases = new String[numClusterNodes];
            DtpraAeTitles = new String[numClusterNodes];
            for (int i = 0; i < numClusterNodes; i++) {
                DtpraAliases[i] = "CLUSTER-" + (i+1);
                DtpraAeTitles[i] = lConfig.getLocalAeTitle();
                // augment the AE title with the cluster node number
                DtpraAeTitles[i] += "." + (i+1);
            }

        } else {
            // HTRA is NOT in a cluster environment
            // there's only one set of configuration data
            DtpraAliases = new String[1];
            DtpraAliases[0] = new String("JAVAEE-HOST");
            DtpraAeTitles = new String[1];
            DtpraAeTitles[0] = lConfig.getLocalAeTitle();
        }


        String[] lnames = lConfig.getLocalServerName_array();
        int[] lports    = lConfig.getLocalPortNumber_array();

        for (int i = 0; i < DtpraAliases.length; i++)  {
            out.write(DtpraAliases[i]+" \\"+nl);        // ae-alias

            out.write(tab+DtpraAeTitles[i]+" \\"+nl);   // ae-title

            out.write(tab+tab+"-"+" \\"+nl);            // p-sel;
            out.write(tab+tab+"-"+" \\"+nl);            // S-sel;
            out.write(tab+tab+"-"+" \\"+nl);            // T-sel

            // With no local addresses, a placeholder IP field is still written so the following
            // positional fields keep their places.
            if (lnames == null || lnames.length == 0) {
                out.write(tab+"IP 0.0.0.0:1"+" \\"+nl); // address
            } else {
                // lports must hold at least as many ports as lnames has names.
                for (int j=0; j<lnames.length; j++) {
                    out.write(tab+"IP "+lnames[j]+":"+lports[j]+" \\"+nl);  // address
                }
            }

            if (lConfig.getLocalLinkPwEncrypted() != null) {
                out.write(tab + "Y" + " \\" + nl);              // Link security supported
            }
            else {
                out.write(tab + "N" + " \\" + nl);
            }

            if (rConfig.getEncodingType().equals("TM2200")) {
                out.write(tab + "-" + " \\" + nl);                     // remote security principal name
            }

            out.write(tab+"Y"+" \\"+nl);                    // Multiplexed link

            // The remote compression setting is written into every local entry. getCompression()
            // must not be null, and "on" matches in any case.
            if (rConfig.getCompression().equalsIgnoreCase("ON")) {
                out.write(tab+"Y"+nl);                      // Compression
            }
            else {
                out.write(tab+"N"+nl);                      // Compression
            }
            // A blank line separates node entries.
            out.write(nl);
        }
        // This only flushes. writeExportFiles closes the writer.
        out.flush();
}


    /** Writes out the tailor parameters into the tailorin.txt file. */
    private static void writeTsmpFile(BufferedWriter out) throws IOException
    {
        // retrieve end of line delimiter
        String nl = StringUtil.lineSeparator;

        out.write("#"+nl);
        out.write("# This is the HTP/x tailor file."+nl);
        out.write("# DTPRA requires this ClearPath to use the Multiplexed connection "+nl);
        out.write("# feature "+nl);
        out.write("# MLocal = <ae-alias>"+nl);
        out.write("#"+nl);
        // This is the only active setting. Its value must match the CP-HOST alias written in
        // configin.txt.
        out.write("MLocal = CP-HOST"+nl);
        out.write("# general tailor parameters"+nl);
        out.write("#"+nl);
        out.write("# MultiplexPolicy     = DEMAND"+nl);
        out.write("# KeepAliveTimeout    = 10"+nl);
        out.write("# KeepAliveCheck      = 60"+nl);
        out.write("# InitTraceLevel      = 0"+nl);
        out.write("# MaxArpQSize         = 50"+nl);
        out.write("# MaxAssocs           = 1000"+nl);
        out.write("# MaxBranches         = 500"+nl);
        out.write("# MaxFlushSize        = 65336"+nl);
        out.write("# MaxTsuQSize         = 200"+nl);
        out.write("# NumHashAliases      = 1000"+nl);
        out.write("# HeurKeepTime        = 7200"+nl);
        out.write("# Security            = NONE"+nl);
        out.write("#"+nl);
        out.write("# 2200 only tailor parameters"+nl);
        out.write("#"+nl);
        out.write("# TsamMode            = CMSA"+nl);
        out.write("# TcpTsuName          ="+nl);
        out.write("# TcpTsuPassword      ="+nl);
        out.write("# RealTimeLevel       = 0"+nl);
        out.write("# MaxInputThreads     = 1"+nl);
        out.write("# ConsKeyin           = XTP"+nl);
        out.write("# MTcpTsuName         = MOSITP"+nl);
        out.write("# MTcpTsuPassword     = MOSITP"+nl);
        out.write(" "+nl);
        out.flush();
    }
}
