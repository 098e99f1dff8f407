/**
 * The controller writes its logs little-endian while DataInputStream reads big-endian; each swap
 * returns its value with the byte order reversed.
 */
public class ByteSwapper
{
  public static short swap(short value)
  {
    return Short.reverseBytes(value);
  }

  public static char swap(char value)
  {
    return Character.reverseBytes(value);
  }

  public static int swap(int value)
  {
    return Integer.reverseBytes(value);
  }

  public static float swap(float value)
  {
    // Swapped through the raw int bits, since floatToIntBits would fold every NaN pattern into
    // one.
    return Float.intBitsToFloat(Integer.reverseBytes(Float.floatToRawIntBits(value)));
  }
}
