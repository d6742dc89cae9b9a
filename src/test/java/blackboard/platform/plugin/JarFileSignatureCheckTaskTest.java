/*
 * Checks an Ant task that verifies a jar's signature against a certificate file. A key pair and
 * its exported certificate are made once in a temp folder with the JDK's keytool, and one jar is
 * signed with jarsigner; each test then runs the task on that jar or on a variant built from it. A
 * refusal is recognised by a BuildException whose message starts with a fixed prefix, so any other
 * exception fails the test. No platform start is needed.
 */
package blackboard.platform.plugin;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Ant task JarFileSignatureCheckTask on jars signed at test time with a throw-away key
 * (keytool/jarsigner in a temp folder): a jar signed by the given certificate passes; an unsigned
 * jar and a signed jar whose entry was altered afterwards are refused.
 */
public class JarFileSignatureCheckTaskTest
{
  private static File _dir;
  private static File _cert;
  private static File _signed;

  @BeforeClass
  public static void signJar() throws Exception
  {
    _dir = Files.createTempDirectory("jarsig").toFile();
    File keystore = new File(_dir, "test.jks");
    // Makes a 2048-bit RSA pair valid for two days, long enough for a run; the same alias is used
    // for the export and the signing below.
    run("keytool", "-genkeypair", "-keystore", keystore.getPath(), "-storepass", "changeit",
        "-keypass", "changeit", "-alias", "test", "-keyalg", "RSA", "-keysize", "2048",
        "-dname", "CN=Test Signer", "-validity", "2");
    _cert = new File(_dir, "test.cer");
    run("keytool", "-exportcert", "-keystore", keystore.getPath(), "-storepass", "changeit",
        "-alias", "test", "-file", _cert.getPath());
    _signed = new File(_dir, "signed.jar");
    // The entry holds plain text, not a real class, because only its bytes matter to the signature
    // digests.
    writeJar(_signed, "a/A.class", "original");
    // Signs the jar in place, so the same file is the input for every test that follows.
    run("jarsigner", "-keystore", keystore.getPath(), "-storepass", "changeit", _signed.getPath(),
        "test");
  }

  @Test
  public void jarSignedByTheCertificatePasses()
  {
    check(_signed);
  }

  @Test
  public void unsignedJarIsRefused() throws Exception
  {
    File unsigned = new File(_dir, "unsigned.jar");
    writeJar(unsigned, "a/A.class", "original");
    assertRefused(unsigned);
  }

  @Test
  public void signedJarWithAlteredEntryIsRefused() throws Exception
  {
    File altered = new File(_dir, "altered.jar");
    try (JarFile in = new JarFile(_signed);
         JarOutputStream out = new JarOutputStream(new FileOutputStream(altered)))
    {
      for (Enumeration<JarEntry> e = in.entries(); e.hasMoreElements();)
      {
        JarEntry entry = e.nextElement();
        // Copied entries keep only their names and bytes, so the signature files are carried over
        // unchanged while the digest for a/A.class no longer matches its new content.
        out.putNextEntry(new JarEntry(entry.getName()));
        out.write(entry.getName().equals("a/A.class") ? "altered".getBytes("UTF-8")
                                                      : in.getInputStream(entry).readAllBytes());
        out.closeEntry();
      }
    }
    assertRefused(altered);
  }

  private static void check(File jar)
  {
    JarFileSignatureCheckTask task = new JarFileSignatureCheckTask();
    // The task gets a bare Project, which an Ant task run outside a build file still expects to
    // have.
    task.setProject(new Project());
    task.setJarFile(jar.getPath());
    task.setCertFile(_cert.getPath());
    task.execute();
  }

  private static void assertRefused(File jar)
  {
    try
    {
      check(jar);
      fail("accepted " + jar);
    }
    catch (BuildException e)
    {
      // The message is also the assertion text, so an unexpected refusal reason shows up in the
      // report.
      assertTrue(e.getMessage(), e.getMessage().startsWith("File is not signed"));
    }
  }

  private static void writeJar(File f, String name, String content) throws IOException
  {
    Manifest mf = new Manifest();
    mf.getMainAttributes().putValue("Manifest-Version", "1.0");
    try (JarOutputStream out = new JarOutputStream(new FileOutputStream(f), mf))
    {
      out.putNextEntry(new JarEntry(name));
      out.write(content.getBytes("UTF-8"));
      out.closeEntry();
    }
  }

  private static void run(String tool, String... args) throws Exception
  {
    String[] cmd = new String[args.length + 1];
    // Uses the tools of the running JDK through java.home, not whatever is found on the PATH.
    cmd[0] = new File(System.getProperty("java.home"), "bin/" + tool).getPath();
    System.arraycopy(args, 0, cmd, 1, args.length);
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    // Output, merged with stderr, is read fully before waitFor so a full pipe cannot stall the
    // tool, and it is shown if the exit code is not 0.
    String out = new String(p.getInputStream().readAllBytes());
    assertEquals(Arrays.toString(args) + ": " + out, 0, p.waitFor());
  }
}
