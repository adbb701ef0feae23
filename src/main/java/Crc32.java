public final class Crc32
{
  // the CRC-32 lookup table, filled by its first user
  public static int[] table;
}
