package blackboard.util;

/**
 * Bytes and their text of two hex digits per byte.
 */
public class Hex
{
  private final byte[] _bytes;

  public Hex(byte[] bytes)
  {
    // Copies the array, so later changes by the caller do not alter this value.
    _bytes = bytes.clone();
  }

  /**
   * @param hex an even number of hex digits
   */
  public Hex(String hex)
  {
    if (hex.length() % 2 != 0)
    {
      throw new IllegalArgumentException("Odd number of hex digits");
    }
    _bytes = new byte[hex.length() / 2];
    for (int i = 0; i < _bytes.length; i++)
    {
      // Each pair of digits becomes one byte. For example "ff" parses to 255 and the cast makes it
      // -1. A non-hex pair throws NumberFormatException.
      _bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
    }
  }

  public byte[] toByteArray()
  {
    // Returns a copy, so callers cannot change the held bytes.
    return _bytes.clone();
  }

  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder(_bytes.length * 2);
    for (byte b : _bytes)
    {
      // Masks each shifted nibble to four bits, so -1 gives "ff". Digits come out lower case.
      sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
    }
    return sb.toString();
  }
}
