/*
 * Loads point definitions from a comma-separated file into a list and answers lookups either by
 * list position or by point ID. parse clears the list, then appends one entry per "data" record in
 * file order. The ByDpID methods turn an ID into a position with a binary search and then call the
 * positional getters, so they are correct only when the file lists data records in ascending ID
 * order. Enum points keep their value labels inside the type string, which getEnumValue splits
 * apart.
 */
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class GblCom
{
  private List <GblComEntry> list;

  public GblCom()
  {
    clear();
  }

  public void clear()
  {
    list = new ArrayList<GblComEntry>();
  }

  public void addEntry(String name, int dpID, String type, String units)
  {
    list.add(new GblComEntry(name, dpID, type, units));
  }

  public String getUnits(int index)
  {
    return list.get(index).getUnits();
  }

  public String getName(int index)
  {
    return list.get(index).getName();
  }

  public String getUnitsByDpID(int dpID)
  {
    int index = getIndexByDpID(dpID);
    return getUnits(index);
  }

  public String getNameByDpID(int dpID)
  {
    int index = getIndexByDpID(dpID);
    return getName(index);
  }

  public int getDpID(int index)
  {
    return list.get(index).getDpID();
  }

  public String getType(int index)
  {
    return list.get(index).getType();
  }

  public String getTypeByDpID(int dpID)
  {
    int index = getIndexByDpID(dpID);
    return getType(index);
  }

  // Binary search; assumes the list is sorted by dpID
  public int getIndexByDpID(int dpID) throws IndexOutOfBoundsException
  {
    // Halves the range on each pass. For example, with IDs 3, 7 and 12, looking for 5 checks 7
    // (high becomes 0), then 3 (low becomes 1), and stops with low past high. An absent ID
    // therefore throws, and every ByDpID caller passes that exception on.
    int low = 0;
    int high = list.size() - 1;

    while (low <= high) {
      int middle = (low + high) / 2;

      if (dpID == list.get(middle).getDpID())
        return middle;
      if (dpID < list.get(middle).getDpID())
        high = middle - 1;
      else
        low = middle + 1;
    }

    throw new IndexOutOfBoundsException();
  }

  public String getEnumValue(int index, int value)
  {
    return list.get(index).getEnumValue(value);
  }

  public String getEnumValueByDpID(int dpID, int value)
  {
    int index = getIndexByDpID(dpID);
    return getEnumValue(index, value);
  }

  public void parse(String filename) throws FileNotFoundException
  {
    int dpID;
    String name;
    String type;
    String units;
    String recType;

    // Create a new scanner for the gblcom file
    Scanner scanner = new Scanner(new File(filename));

    try {
      // Use comma and newline as delimiters
      scanner.useDelimiter(",|\n");

      // Clear the list prior to loading
      clear();

      // Begin parsing the input file
      while (scanner.hasNext()) {
        // Get the recType field
        recType = SyncLib.removeExtraQuotes(scanner.next());

        // A data record is read as fixed columns: ID, name, one skipped column, type, one skipped
        // column, units. nextLine drops any later columns and leaves the scanner at the start of
        // the next record.
        if (recType.equals("data")) {
          // Get the next set of fields
          dpID = Integer.parseInt(SyncLib.removeExtraQuotes(scanner.next()));
          name = SyncLib.removeExtraQuotes(scanner.next());
          scanner.next();  // Field not used
          type = SyncLib.removeExtraQuotes(scanner.next());
          scanner.next();  // Field not used
          units = SyncLib.removeExtraQuotes(scanner.next());
          scanner.nextLine();  // Remainder of fields not used

          // Add each point to our internal list
          addEntry(name, dpID, type, units);
        } else  // Skip all records that are not "data" records
          scanner.nextLine();
      }
    } finally {
      // Close the scanner
      scanner.close();
    }
  }

  public int size()
  {
    return list.size();
  }

  public class GblComEntry
  {
    private String name;
    private int dpID;
    private String type;
    private String units;

    public GblComEntry(String name, int dpID, String type, String units)
    {
      this.name = name;
      this.dpID = dpID;
      this.type = type;
      this.units = units;
    }

    public boolean isEnum()
    {
      if (type.startsWith("enum"))
        return true;

      return false;
    }

    public String getUnits()
    {
      return units;
    }

    public String getName()
    {
      return name;
    }

    public int getDpID()
    {
      return dpID;
    }

    public String getType()
    {
      // Every enum type string is reduced to the word enum, so callers reach the labels only
      // through getEnumValue.
      if (isEnum())
        return "enum";
      else
        return type;
    }

    public String getEnumValue(int value)
    {
      if (isEnum()) {
        // Splitting on semicolons, newlines and braces leaves the prefix before the brace at
        // position 0, so value is shifted by one. For "enum{Off;On}" the parts are enum, Off and
        // On, and value 1 gives On. An out-of-range value throws ArrayIndexOutOfBoundsException.
        String enumArray[] = type.split(";|\n|\\{|\\}");
        return enumArray[value + 1];
      }

      return null;
    }
  }

}
