package blackboard.platform.plugin;

import blackboard.platform.config.ConfigurationService;
import blackboard.platform.config.ConfigurationServiceFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.CodeSigner;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class JarFileSignatureValidator
{
  /**
   * Set once per JVM by whichever certificate is loaded first; later calls with a different
   * certFile keep the first one.
   */
  private static X509Certificate _trustedCaCerts[] = null;

  /**
   * certFile only takes effect if no trusted certificate has been loaded yet.
   */
  public static void verifySingleJarFile(JarFile jf, File certFile)
      throws IOException, CertificateException
  {
    if (null == _trustedCaCerts)
      setTrustedCaCert(certFile);
  
    verifySingleJarFile(jf);
  }
  
  private static void setTrustedCaCert(File certFile)
      throws CertificateException, IOException
  {
    // Read from the cert file
    InputStream inStream = new FileInputStream(certFile);
  
    // Generate the CA cert
    CertificateFactory cf = CertificateFactory.getInstance("X.509");
    // Only the first certificate in the file is used.
    X509Certificate cert = (X509Certificate) cf.generateCertificate(inStream);
  
    // Close it out
    inStream.close();
    
    // The array is set only after parsing succeeds, so a bad file leaves it null and the next
    // call loads again.
    if (null == _trustedCaCerts)
      _trustedCaCerts = new X509Certificate[1];
    _trustedCaCerts[0] = cert;
  }

  /**
   * Verify a single signed jar file
   * @param jf jar file to verify
   * @throws IOException error reading or parsing files
   * @throws SecurityException jar is not properly signed
   */
  public static void verifySingleJarFile(JarFile jf)
      throws IOException, CertificateException
  {
    if (null == _trustedCaCerts)
    {
      ConfigurationService configService = ConfigurationServiceFactory.getInstance();
      File bbDir = configService.getBlackboardDir();
      // When no certificate file was given, this fallback certificate under the Blackboard
      // directory is used.
      File certFile = new File(bbDir, "config/internal/Bb-ThawteCertificate.cer");
      setTrustedCaCert(certFile);
    } // if

    //
    // check the jar file
    //

    if (null == jf.getManifest())
    {
      // A jar without a manifest cannot carry signatures, so it is rejected before any entry is
      // read.
      throw new SecurityException(jf.getName() + " is not signed!");
    } // end if ()
    
    //
    // Copy all jar entries into memory, and read each input stream until EOF.
    // This will allow the JarInputStream verifier to verify each entry
    // against the information in the jar metadata.
    //

    List<JarEntry> entries = new Vector<JarEntry>();
    byte[] buffer = new byte[8192];
    
    Enumeration<JarEntry> entryEnum = jf.entries();
    
    while (entryEnum.hasMoreElements())
    {
      JarEntry je = entryEnum.nextElement();
      entries.add(je);
      // Entry certificates are set only after the entry is read to the end, so every entry must be
      // drained before getCertificates is called.
      InputStream is = jf.getInputStream(je);
      while (-1 != is.read(buffer, 0, buffer.length))
        ; // No body! This simply empties the stream
      is.close();
    } // while ()
    // The caller's JarFile is closed here, even though this method did not open it.
    jf.close();
    
    //
    // Walk through each entry in the jar file
    //
    for (JarEntry entry : entries)
    {
      // ignore directory entries
      if (entry.isDirectory())
        continue;

      //
      //  Does any of its certificates match the known
      //  trusted signers for this package?
      //

      CodeSigner[] signers = entry.getCodeSigners();
      // An entry with signers passes if any one of them is trusted; an unsigned entry is allowed
      // only under META-INF.
      if (null != signers && 0 != signers.length)
      {
        boolean trusted = false;
        for (CodeSigner signer : signers)
        {
          if (isTrustedPath(signer.getSignerCertPath().getCertificates(), _trustedCaCerts))
          {
            trusted = true; // this entry is signed correctly
            break;
          }
        } // for()

        if (trusted)
          continue;

        //
        // matches no trusted certificate
        //
        throw new SecurityException(jf.getName() +
                                    " is not signed by a trusted signer!");
      } // end if ()

      //
      // Unsigned class, bad!!
      //
      if (!entry.getName().startsWith("META-INF"))
      {
        throw new SecurityException(jf.getName() + " has unsigned class files (" +
                                    entry.getName() + ")");
      } // end if ()
    } // foreach ()
  } // end verify()

  /*
   * Given a certificate and a list of trusted certificates this method returns
   * true if the given certificate, or one of its issuers is in the trusted
   * certificate list. Equivalently, it returns false if the certificate has no
   * link up to any of the certificates in the list.
   * 
   * @param cert - certificate to check
   * 
   * @param trustedCaCerts - an array of trusted certificates
   */
  private static boolean isTrusted(X509Certificate cert, X509Certificate trustedCaCerts[])
  {
    // Is this certificate in the trusted certificate list
    for (X509Certificate trustedCaCert : trustedCaCerts)
    {
      // A matching DN alone is not enough; the whole certificate must be equal.
      if (cert.getSubjectDN().equals(trustedCaCert.getSubjectDN()))
      {
        // it matches by DN, but is it really the same thing??
        if (cert.equals(trustedCaCert))
        {
          return true;
        }
      } // end if ()
    } // for()

    //
    // walk my way up the signing chain
    //
    for (X509Certificate trustedCaCert : trustedCaCerts)
    {
      // Only one step up the chain is checked: the entry's certificate must be signed directly by
      // a trusted certificate.
      if (cert.getIssuerDN().equals(trustedCaCert.getSubjectDN()))
      {
        // found cert that signed it!
        try
        {
          // Did the trusted cert really sign it?? (throws exception if not).
          cert.verify(trustedCaCert.getPublicKey());
          // A failed verify falls through to the next candidate rather than ending the check.
          return true; // (if we got here, it was ok...)
        }
        catch (Exception e)
        {
          // Cert could not be verified!
        }
      } // end if ()
    } // for()

    // Not in the table of trusted certificates!
    return false;
  } // end isTrusted()

  private static boolean isTrustedPath(List<? extends Certificate> path, X509Certificate trustedCaCerts[])
  {
    for (int i = 0; i < path.size(); i++)
    {
      X509Certificate cert = (X509Certificate) path.get(i);
      if (isTrusted(cert, trustedCaCerts))
        return true;
      if (i + 1 >= path.size())
        return false;
      try
      {
        cert.verify(path.get(i + 1).getPublicKey());
      }
      catch (Exception e)
      {
        return false;
      }
    }
    return false;
  }
}
