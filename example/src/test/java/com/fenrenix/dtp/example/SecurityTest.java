/*
 * Each test builds its own Pair and sets link security on both adapters before start(). It then
 * makes one call and stops the pair in finally, checking the result or the adapters' log files
 * afterwards. Passwords go in encrypted with TextEncrypter. The TLS test first creates a keystore
 * and a truststore with keytool in a temporary folder.
 */
package com.fenrenix.dtp.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.resource.ResourceException;
import javax.resource.cci.Connection;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.fenrenix.dtp.connector.DtpInteractionSpec;
import com.fenrenix.dtp.connector.DtpResourceAdapter;
import com.fenrenix.dtp.connector.STRINGCustomRecord;
import com.fenrenix.dtp.connector.StringUtil;
import com.fenrenix.dtp.connector.TextEncrypter;

/** Link security: link passwords, compression, TLS with a keystore and a truststore. */
public class SecurityTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A password as the admin tools encrypt it for ra.xml. */
	private static String encrypted(String password) throws Exception {
		// Encrypts the password's characters; every setter below whose name ends in PwEncrypted is
		// given a value from here.
		return new TextEncrypter(new byte[24]).encrypt(password.toCharArray());
	}

	private static String log(DtpResourceAdapter ra) throws Exception {
		// Reads the whole log file, whose name is the adapter's qualified log path with ".0"
		// added, as UTF-8.
		return new String(Files.readAllBytes(new File(ra.getQualifiedLogFilePath() + ".0").toPath()), StandardCharsets.UTF_8);
	}

	/** Link passwords: each side's local password is the other's server password. */
	private static void linkPasswords(Pair pair, String a, String b, String bExpectsOfA) throws Exception {
		// A's server password is b, which matches B's local one, while B expects bExpectsOfA from
		// A. The TLS test passes "alpha" so both sides match, and the refusal test passes "wrong".
		pair.a.setLocalLinkPwEncrypted(encrypted(a));
		pair.a.setServerLinkPwEncrypted(encrypted(b));
		pair.b.setLocalLinkPwEncrypted(encrypted(b));
		pair.b.setServerLinkPwEncrypted(encrypted(bExpectsOfA));
	}

	@Test
	public void wrongLinkPasswordIsRefused() throws Exception {
		// Security settings take effect only if set between construction and start().
		Pair pair = new Pair("pw");
		linkPasswords(pair, "alpha", "beta", "wrong");
		pair.start();
		boolean answered;
		try {
			Connection con = pair.cf.getConnection();
			DtpInteractionSpec spec = new DtpInteractionSpec();
			spec.setFunctionName(LoopbackExample.SERVICE);
			spec.setExecutionTimeout(3000);
			STRINGCustomRecord in = new STRINGCustomRecord();
			in.setData("x");
			// the call is not made (false) or fails, as the association is aborted
			answered = con.createInteraction().execute(spec, in, new STRINGCustomRecord());
		} catch (ResourceException e) {
			// A ResourceException counts the same as a call that returned false.
			answered = false;
		} finally {
			pair.stop();
		}
		assertFalse(answered);
		// Each adapter must log its own side of the refusal, both naming the loopback address.
		assertTrue(log(pair.a).contains(StringUtil.getMessage("CON_PASSWORD_REJECT", "127.0.0.1")));
		assertTrue(log(pair.b).contains(StringUtil.getMessage("CON_SECURITY_ERR", "127.0.0.1")));
	}

	@Test
	public void compressionOn() throws Exception {
		Pair pair = new Pair("zip");
		pair.a.setCompression("ON");
		pair.b.setCompression("ON");
		pair.b.setTraceLevel("FINE");
		pair.start();
		// The text is 322 characters, 11 + 300 + 11, with a long run of one letter to compress.
		// FINE tracing on B makes its log record "Data is compressed".
		String text = "run-length " + "a".repeat(300) + " compressed";
		try {
			assertEquals(text.toUpperCase(), LoopbackExample.call(pair.cf, LoopbackExample.SERVICE, text));
		} finally {
			pair.stop();
		}
		assertTrue(log(pair.b).contains("Data is compressed"));
	}

	private void keytool(String... args) throws Exception {
		String[] command = new String[args.length + 1];
		// keytool is taken from the running JDK under java.home. It runs in the temporary folder
		// so relative file names land there, and a nonzero exit fails the test.
		command[0] = new File(System.getProperty("java.home"), "bin/keytool").getPath();
		System.arraycopy(args, 0, command, 1, args.length);
		Process p = new ProcessBuilder(command).directory(tmp.getRoot()).inheritIO().start();
		assertEquals(0, p.waitFor());
	}

	@Test
	public void tlsWithKeystoreAndTruststore() throws Exception {
		// Generates a key pair in keys.jks, exports its certificate and imports it into trust.jks,
		// so each side trusts the certificate both sides present.
		keytool("-genkeypair", "-alias", "dtpra", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=localhost",
			"-validity", "2", "-storetype", "JKS", "-keystore", "keys.jks", "-storepass", "storepw1", "-keypass", "keypass1");
		keytool("-exportcert", "-alias", "dtpra", "-keystore", "keys.jks", "-storepass", "storepw1", "-file", "dtpra.cer");
		keytool("-importcert", "-noprompt", "-alias", "dtpra", "-file", "dtpra.cer", "-storetype", "JKS",
			"-keystore", "trust.jks", "-storepass", "trustpw1");
		Pair pair = new Pair("tls");
		// Matching link passwords are set as well, so only TLS differs from a plain working call.
		linkPasswords(pair, "alpha", "beta", "alpha");
		DtpResourceAdapter[] both = { pair.a, pair.b };
		for (int i = 0; i < both.length; i++) {
			// Both adapters get the same keystore, key password and truststore.
			both[i].setUseSecureSocketConnection("Y");
			both[i].setKeystoreFilePath(new File(tmp.getRoot(), "keys.jks").getPath());
			both[i].setKeystoreFilePwEncrypted(encrypted("storepw1"));
			both[i].setKeyPwEncrypted(encrypted("keypass1"));
			both[i].setTruststoreFilePath(new File(tmp.getRoot(), "trust.jks").getPath());
			both[i].setTruststoreFilePwEncrypted(encrypted("trustpw1"));
		}
		pair.start();
		try {
			assertEquals("OVER TLS", LoopbackExample.call(pair.cf, LoopbackExample.SERVICE, "over tls"));
		} finally {
			pair.stop();
		}
	}
}
