/*
 * Stand-in for weblogic.Deployer, the deployment tool of a WebLogic Server home, which the home's
 * setWLSEnv.sh puts on the class path. No WebLogic server runs here: -deploy, -redeploy and
 * -undeploy are carried out on a record in the server home (WL_HOME): deployments/<name>/ holds
 * the staged archive, and deployments/<name>.properties what was asked (name, source, targets,
 * admin URL) with, for a resource adapter, the JNDI name and pool sizes of its
 * META-INF/weblogic-ra.xml.
 */
package weblogic;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the action and the valued options, then, instead of contacting an administration server,
 * deletes any staged copy under WL_HOME/deployments and either deletes the properties record
 * (undeploy) or copies the source there again and rewrites the record (deploy, redeploy). The
 * username and password options are read but never used, whereas the real weblogic.Deployer
 * authenticates to the administration server with them.
 */
public class Deployer {

    private static final List<String> VALUED_OPTIONS =
        Arrays.asList("adminurl", "username", "password", "name", "source", "targets");

    public static void main(String[] args) {
        System.exit(run(args));
    }

    private static int run(String[] args) {
        Map<String, String> options = new HashMap<>();
        String action = null;
        for (int i = 0; i < args.length; i++) {
            String option = args[i].replaceFirst("^-+", "");
            if (option.equals("deploy") || option.equals("redeploy") || option.equals("undeploy")) {
                action = option;
            } else if (VALUED_OPTIONS.contains(option) && i + 1 < args.length) {
                options.put(option, args[++i]);
            }
        }
        String home = System.getenv("WL_HOME");
        String name = options.get("name");
        if (action == null || name == null || home == null) {
            System.out.println("Usage: java weblogic.Deployer [-adminurl url] [-username user] [-password pw]"
                + " -deploy|-redeploy|-undeploy -name name [-source path] [-targets targets]"
                + " (with WL_HOME set by setWLSEnv.sh)");
            return 1;
        }
        String targets = options.getOrDefault("targets", "AdminServer");
        System.out.println("Initiating " + action + " operation for application " + name + " on "
            + targets + " through " + options.getOrDefault("adminurl", "t3://localhost:7001") + ".");

        Path deployments = Paths.get(home, "deployments");
        Path record = deployments.resolve(name + ".properties");
        Path staged = deployments.resolve(name);
        try {
            Properties recorded = new Properties();
            if (Files.exists(record)) {
                try (InputStream in = Files.newInputStream(record)) {
                    recorded.load(in);
                }
            } else if (!action.equals("deploy")) {
                System.out.println("Error: no application named " + name + " is deployed.");
                return 1;
            }
            delete(staged);
            if (action.equals("undeploy")) {
                Files.delete(record);
            } else {
                String source = options.getOrDefault("source", recorded.getProperty("source"));
                if (source == null || !new File(source).exists()) {
                    System.out.println("Error: the source " + source + " of " + name + " does not exist.");
                    return 1;
                }
                Path sourcePath = Paths.get(source).toAbsolutePath();
                Properties properties = new Properties();
                properties.setProperty("name", name);
                properties.setProperty("source", sourcePath.toString());
                properties.setProperty("targets", targets);
                properties.setProperty("adminurl", options.getOrDefault("adminurl", "t3://localhost:7001"));
                readConnectorDescriptor(sourcePath, properties);
                copy(sourcePath, staged.resolve(sourcePath.getFileName()));
                try (OutputStream out = Files.newOutputStream(record)) {
                    properties.store(out, "Deployment recorded by the weblogic.Deployer stand-in");
                }
            }
        } catch (Exception e) {
            System.out.println("Error: " + action + " of " + name + " failed: " + e);
            return 1;
        }
        System.out.println("Task completed: " + action + " " + name + " on " + targets + ".");
        return 0;
    }

    /**
     * Adds the JNDI name and pool sizes of the first connection instance in the
     * META-INF/weblogic-ra.xml of a resource adapter archive or directory, when it has one.
     */
    private static void readConnectorDescriptor(Path source, Properties properties) throws Exception {
        Document descriptor;
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        if (Files.isDirectory(source)) {
            File file = source.resolve("META-INF/weblogic-ra.xml").toFile();
            if (!file.isFile()) {
                return;
            }
            descriptor = factory.newDocumentBuilder().parse(file);
        } else {
            try (ZipFile zip = new ZipFile(source.toFile())) {
                ZipEntry entry = zip.getEntry("META-INF/weblogic-ra.xml");
                if (entry == null) {
                    return;
                }
                try (InputStream in = zip.getInputStream(entry)) {
                    descriptor = factory.newDocumentBuilder().parse(in);
                }
            }
        }
        NodeList instances = descriptor.getElementsByTagName("connection-instance");
        if (instances.getLength() == 0) {
            return;
        }
        Element instance = (Element) instances.item(0);
        for (String element : new String[] {"jndi-name", "initial-capacity", "max-capacity"}) {
            NodeList values = instance.getElementsByTagName(element);
            if (values.getLength() > 0) {
                properties.setProperty(element, values.item(0).getTextContent().trim());
            }
        }
    }

    private static void copy(Path source, Path target) throws Exception {
        try (Stream<Path> paths = Files.walk(source)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path to = target.resolve(source.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(to);
                } else {
                    Files.createDirectories(to.getParent());
                    Files.copy(path, to);
                }
            }
        }
    }

    private static void delete(Path path) throws Exception {
        if (Files.exists(path)) {
            try (Stream<Path> paths = Files.walk(path)) {
                for (Path p : (Iterable<Path>) paths.sorted(Comparator.reverseOrder())::iterator) {
                    Files.delete(p);
                }
            }
        }
    }
}
