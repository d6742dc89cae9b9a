package blackboard.util.impl;

import blackboard.util.PackageCryptor;

/**
 * Cryptor for Vista Archive resources
 */
public class VistaArchivePackageCryptor extends PackageCryptor
{
  /**
   * Differs from the Epack key, so the two package types are not interchangeable.
   */
  @Override
  protected String getKey()
  {
    return "abcdefghijklmnop";
  }
}
