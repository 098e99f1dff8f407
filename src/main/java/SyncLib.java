/**
 * A source ID packs three numbers one byte each: the plant in bits 16-23, the unit in bits 8-15
 * and the controller in bits 0-7.
 */
public class SyncLib
{
  // One field of the comma-separated gblCom file without its enclosing double quotes
  public static String removeExtraQuotes(String field)
  {
    // A lone quote is left as it is, because substring(1, 0) would throw.
    if (field.length() >= 2 && field.startsWith("\"") && field.endsWith("\""))
      return field.substring(1, field.length() - 1);

    return field;
  }

  public static int plantExtract(int sourceID)
  {
    // For example, 0x01020B gives plant 1, unit 2 and controller 11, and the mask drops any higher
    // bits.
    return (sourceID >> 16) & 0xFF;
  }

  public static int unitExtract(int sourceID)
  {
    return (sourceID >> 8) & 0xFF;
  }

  public static int controllerExtract(int sourceID)
  {
    return sourceID & 0xFF;
  }
}
