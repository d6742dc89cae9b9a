/*
 * Encrypts a small file with the WEBCT_EPACK cryptor and decrypts it into a third file in a
 * temporary folder. It checks that the encrypted bytes differ from the plain text and that
 * decryption restores the text.
 */
package blackboard.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Package files are encrypted and decrypted with the package type's cipher.
 */
public class PackageCryptorTest
{
  @Rule
  public TemporaryFolder _folder = new TemporaryFolder();

  @Test
  public void encryptedPackageDecryptsToItsContent() throws Exception
  {
    byte[] content = "package content".getBytes(StandardCharsets.UTF_8);
    File plain = _folder.newFile("p.zip");
    Files.write(plain.toPath(), content);
    // These two files are only named here, not created. encrypt and decrypt write them.
    File encrypted = new File(_folder.getRoot(), "p.enc");
    File decrypted = new File(_folder.getRoot(), "p.out");

    PackageCryptor cryptor = PackageCryptor.getInstance(PackageCryptor.Type.WEBCT_EPACK);
    cryptor.encrypt(plain, encrypted);
    cryptor.decrypt(encrypted, decrypted);

    assertFalse(Arrays.equals(content, Files.readAllBytes(encrypted.toPath())));
    assertEquals("package content", new String(Files.readAllBytes(decrypted.toPath()), StandardCharsets.UTF_8));
  }
}
