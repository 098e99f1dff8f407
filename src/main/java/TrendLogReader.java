/*
 * Converts one or more binary trend-log files into an Excel workbook through Apache POI. parse
 * sets up a date cell style and hands each file to parseHelper. parseHelper reads a mini header
 * holding a build number and a minute offset, loads a GblCom lookup from a CSV named after that
 * build, then reads the data-point header and the timestamped entries. Only the first file creates
 * the ten sheets, their name and units header rows, and lastEntry; later files overwrite lastEntry
 * by position. Entries update lastEntry in place, and every precision-th sample appends a row to
 * each sheet. Sheets of unselected controllers, or with no data columns, are removed at the end.
 */
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFDataFormat;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class TrendLogReader
{
  private GblCom gblCom;
  /**
   * Latest value of each data point, indexed by its position in the log header; the first file's
   * header sets its size.
   */
  private LogEntry[] lastEntry;
  /**
   * Per-controller selection flags, indexed from 0 for the first controller.
   */
  private boolean[] sheets;
  private boolean firstPass;
  private DataInputStream dataInput;
  private float buildNo;
  private int offset;
  private String source;
  /**
   * dpIDs that get a spreadsheet column; any other data point is read but not written.
   */
  private int[] dataPointArray = {5, 6, 7, 8, 11, 203, 224, 13, 30, 64, 228, 231, 158, 283, 284, 221, 269};
  private short nDpsInLog;
  private int rows;
  private short precision;

//poi
  private HSSFWorkbook wb;
  private HSSFSheet sheet;
  private HSSFRow row;
  private HSSFCellStyle style;

// 1 sec = 1 second in real time
  private static final int SECS_TO_BUFFER = 5;
  private static final int NUM_OF_CNTRL = 5;
  /**
   * Sheets 0 to 4 hold one per controller; sheets 5 to 9 hold that controller's dpIDs 400-499 and
   * 600-749.
   */
  private static final int NUM_OF_SHEETS = NUM_OF_CNTRL * 2;

  public class LogEntry
  {

    private int src;
    private int dpID;
    private Object value;

    public LogEntry(int src, int dpID, Object value)
    {
      this.setAll(src, dpID, value);
    }

    public void setAll(int src, int dpID, Object value)
    {
      this.src = src;
      this.dpID = dpID;
      this.value = value;
    }

    public void setSrc(int src)
    {
      this.src = src;
    }

    public void setDpID(int dpID)
    {
      this.dpID = dpID;
    }

    public void setValue(Object value)
    {
      this.value = value;
    }

    public int getSrc()
    {
      return this.src;
    }

    public int getDpID()
    {
      return this.dpID;
    }

    public Object getValue()
    {
      return this.value;
    }
  }

  /**
   * Linear scan of dataPointArray that keeps going after a match, so duplicate ids are harmless.
   */
  private boolean checkDataPoint(int indexDp)
  {
    boolean found = false;
    for (int i = 0; i < dataPointArray.length; i++) {
      if (indexDp == dataPointArray[i]) {
        found = true;
      }
    }
    return found;
  }

  public void parse(HSSFWorkbook wb, File[] filename, boolean[] sheets, short precision, LogReader read) throws IOException, IndexOutOfBoundsException
  {
    this.firstPass = true;
    this.rows = 0;
    this.source = filename[0].getParent();
    this.wb = wb;
    this.sheets = sheets;
    this.precision = precision;
    HSSFDataFormat format = wb.createDataFormat();
    style = wb.createCellStyle();
    style.setDataFormat(format.getFormat("mm/dd/yy h:mm:ss"));

    for (int i = 0; i < filename.length; i++)
    {
      // Integer division: three files give a step of 26, so the calls pass 0, 26 and 52.
      read.incProgress(i * (80 / filename.length));
      this.parseHelper(filename[i].toString());
    }

   // Removes from the highest index down (9 to 5, then 4 to 0) so pending indices do not shift;
   // one controller flag governs both of its sheets.
   for(int i=2; i>0; i--){
      for(int j=NUM_OF_CNTRL; j>0; j--){
        int index = j-1+NUM_OF_CNTRL*(i-1);
        if(sheets[j-1] == false ){
          wb.removeSheetAt(index);
        }
        else if(wb.getSheetAt(index).getRow(0).getLastCellNum()<=1){
          wb.removeSheetAt(index);
        }
      }
    }
  }

  public void parseHelper(String filename) throws IOException, IndexOutOfBoundsException
  {
    File file = new File(filename);
    FileInputStream fileInput = new FileInputStream(file);
    dataInput = new DataInputStream(fileInput);
    try
    {
      parseMiniHeader();
      gblCom = new GblCom();
      // The build number is appended as a float, e.g. "gblCom.csv-3.5", and the lookup is reloaded
      // for every file.
      gblCom.parse(source + File.separator + "gblCom.csv" + "-" + buildNo);

      if (firstPass)
      {
        wb.createSheet("Unit");
        wb.createSheet("Cmpr1");
        wb.createSheet("Cmpr2");
        wb.createSheet("Cmpr3");
        wb.createSheet("Cmpr4");

        wb.createSheet("Unit sysCfg");
        wb.createSheet("MB1");
        wb.createSheet("MB2");
        wb.createSheet("MB3");
        wb.createSheet("MB4");

        for (int i = 0; i < NUM_OF_SHEETS; i++)
        {
          // Freezes the top header row.
          wb.getSheetAt(i).createFreezePane(0, 1, 0, 1);
        }
      }
      parseHeader();
      parseEntries();
    }
    finally
    {
      this.dataInput.close();
    }
  }

  private void parseMiniHeader() throws IOException
  {
    // Fields are stored little-endian while DataInputStream reads big-endian, so each one is
    // byte-swapped.
    this.buildNo = ByteSwapper.swap(this.dataInput.readFloat());
    this.offset = ByteSwapper.swap(this.dataInput.readInt());
  }

  private void parseHeader() throws IOException, IndexOutOfBoundsException
  {
    this.nDpsInLog = ByteSwapper.swap(this.dataInput.readShort());

    if (this.firstPass)
    {
      this.lastEntry = new LogEntry[this.nDpsInLog];
      for (int i = 0; i < NUM_OF_SHEETS; i++)
      {
        sheet = wb.getSheetAt(i);
        row = sheet.createRow(0);
        row.createCell(0).setCellValue("timestamp");
        row = sheet.createRow(1);
        // Row 1 is the units row; column 0 gets a placeholder so units align under the names.
        row.createCell(0).setCellValue(" ");
      }
    }

    for (int i = 0; i < this.nDpsInLog; i++)
    {
      int src = ByteSwapper.swap(this.dataInput.readInt());
      int dpID = ByteSwapper.swap(this.dataInput.readInt());
      // The header carries an initial value per point, whose byte size depends on the type GblCom
      // reports.
      Object value = this.readValue(dpID);
      if (this.firstPass)
      {
        this.lastEntry[i] = new LogEntry(src, dpID, value);
        if (SyncLib.unitExtract(src) == 1)
        { //if src entry is unit
          // The controller number divided by 10 selects the sheet index.
          int cntrl = SyncLib.controllerExtract(src) / 10;
          if (sheets[cntrl] == true)
          {
            if (dpID >= 400 && dpID < 500 || dpID >= 600 && dpID < 750)
            {
              sheet = wb.getSheetAt(cntrl + NUM_OF_CNTRL);
            }
            else
            {
              sheet = wb.getSheetAt(cntrl);
            }

            if (checkDataPoint(dpID) == true)
            {
              row = sheet.getRow(0);
              // Columns are appended in header order; data rows later append values in that same
              // order, which keeps them aligned.
              row.createCell(row.getLastCellNum()).setCellValue(gblCom.getNameByDpID(dpID));
              row = sheet.getRow(1);
              row.createCell(row.getLastCellNum()).setCellValue(gblCom.getUnitsByDpID(dpID));
            }
          }
        }
      }
      else
      {
        // Later files reuse the first file's entries by position.
        this.lastEntry[i].setAll(src, dpID, value);
      }
    }
    this.firstPass = false;
  }

  private void parseEntries() throws IOException, IndexOutOfBoundsException
  {
    try
    {
      while (true)
      {
        // The length is skipped; the loop ends only when a read hits end of file.
        this.dataInput.readShort(); //read in entry length
        // Seconds become milliseconds here and are divided back when the date cell is written.
        long timestamp = ByteSwapper.swap(this.dataInput.readInt()) * 1000L;
        for (int i = 0; i < SECS_TO_BUFFER; i++)
        {
          short nVals = ByteSwapper.swap(this.dataInput.readShort());
          for (int j = 0; j < nVals; j++)
          {
            int src = ByteSwapper.swap(this.dataInput.readInt());
            int dpID = ByteSwapper.swap(this.dataInput.readInt());
            // A pair absent from the header gives -1, which makes this array access throw.
            LogEntry entry = this.lastEntry[this.getIndexByDpIDAndSrc(dpID, src)];
            entry.value = this.readValue(dpID);
          }

          // rows counts one-second groups across all files, so precision 5 writes every fifth
          // group; precision 0 throws ArithmeticException.
          if (rows % precision == 0)
          {

            // For timestamp 86400, group 2 and offset 60, the cell gets (86400 + 2 + 3600) / 86400
            // + 25569, about 25570.04.
            for (int j = 0; j < NUM_OF_SHEETS; j++)
            { //create new row
              sheet = wb.getSheetAt(j);
              row = sheet.createRow(sheet.getLastRowNum() + 1);
              // Excel serial date: days since 1899-12-30, 25569 is 1970-01-01
              row.createCell(0).setCellValue((((timestamp / 1000.0) + i + this.offset * 60) / (24.0 * 60 * 60)) + 25569);
              row.getCell(0).setCellStyle(style);
            }

            for (int j = 0; j < nDpsInLog; j++)
            {
              if (SyncLib.unitExtract(lastEntry[j].src) == 1)
              { //if src entry is unit.
                int cntrl = SyncLib.controllerExtract(lastEntry[j].src) / 10;
                if (sheets[cntrl] == true)
                {
                  if (((lastEntry[j].dpID >= 400 && lastEntry[j].dpID < 500) ||
                          (lastEntry[j].dpID >= 600 && lastEntry[j].dpID < 750)))

                  {
                    sheet = wb.getSheetAt(cntrl + NUM_OF_CNTRL);
                  }
                  else
                  {
                    sheet = wb.getSheetAt(cntrl);
                  }
                  // This is the row just created above, so values land beside the timestamp.
                  row = sheet.getRow(sheet.getLastRowNum());
                  if (checkDataPoint(lastEntry[j].getDpID()) == true)
                  {
                    // Writes the value held in lastEntry, which may be carried over from earlier
                    // groups.
                    writeValue(j);
                  }
                }
              }
            }
          }
          rows++;
        }
      }
    }
    catch (EOFException e)
    {
    }
  }//end parseEntries

  /**
   * Reads a number of bytes set by the GblCom type; an unlisted type reads nothing and returns
   * null.
   */
  public Object readValue(int dpID) throws IOException, IndexOutOfBoundsException
  {
    String type = this.gblCom.getTypeByDpID(dpID);
    if (type.equals("int") || type.equals("enum"))
    {
      return ByteSwapper.swap(this.dataInput.readInt());
    }
    else if (type.equals("short"))
    {
      return ByteSwapper.swap(this.dataInput.readShort());
    }
    else if (type.equals("float"))
    {
      byte[] bytes = new byte[4];
      this.dataInput.readFully(bytes, 0, 4);
      // Floats are decoded straight from little-endian bytes rather than through ByteSwapper.
      ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
      return buffer.getFloat();
    }
    else if (type.equals("char"))
    {
      return ByteSwapper.swap(this.dataInput.readChar());
    }
    return null;
  }

  /**
   * Appends one cell to the current row field at its next free column; enums are turned into text
   * through GblCom, and an unlisted type adds no cell.
   */
  public void writeValue(int index) throws IOException
  {
    String type = this.gblCom.getTypeByDpID(lastEntry[index].getDpID());
    if (type.equals("int"))
    {
      row.createCell(row.getLastCellNum()).setCellValue(Integer.parseInt(this.lastEntry[index].value.toString()));
    }
    else if (type.equals("short"))
    {
      row.createCell(row.getLastCellNum()).setCellValue(Short.parseShort(this.lastEntry[index].value.toString()));
    }
    else if (type.equals("float"))
    {
      row.createCell(row.getLastCellNum()).setCellValue(Float.parseFloat(this.lastEntry[index].value.toString()));
    }
    else if (type.equals("enum"))
    {
      int iVal = Integer.parseInt(this.lastEntry[index].value.toString());
      row.createCell(row.getLastCellNum()).setCellValue(this.gblCom.getEnumValueByDpID(this.lastEntry[index].dpID, iVal));
    }
    else if (type.equals("char"))
    {
      row.createCell(row.getLastCellNum()).setCellValue(((Character) this.lastEntry[index].value).charValue());
    }
  }

  /**
   * Returns the first position whose dpID and source both match, or -1 when none does.
   */
  public int getIndexByDpIDAndSrc(int dpID, int src)
  {
    for (int i = 0; i < this.nDpsInLog; i++)
    {
      if (this.lastEntry[i].getDpID() == dpID && this.lastEntry[i].getSrc() == src)
      {
        return i;
      }
    }
    return -1;
  }
}//end TrendLogReader class
