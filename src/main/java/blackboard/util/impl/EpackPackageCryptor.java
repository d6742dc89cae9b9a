/*
 * Supplies the fixed key string that PackageCryptor asks for through getKey.
 */
package blackboard.util.impl;

import blackboard.util.PackageCryptor;

/**
 * Cryptor for Epack resources
 */
public class EpackPackageCryptor extends PackageCryptor
{
  @Override
  protected String getKey()
  {
    return "abcdefghigklmnop";
  }
}
