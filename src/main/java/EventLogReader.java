import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFDataFormat;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class EventLogReader {
  private final int EVENTMSG_MAXLEN = 128;
  
  public String readMessage(DataInputStream fp) throws IOException
  {
    int i;
    // Each record carries a fixed 128-byte message slot after its four ints.
    byte[] buf = new byte[EVENTMSG_MAXLEN];
    
    // Read max bytes from stream
    fp.readFully(buf, 0, EVENTMSG_MAXLEN);
    // Decodes with the platform default charset, so non-ASCII bytes may change length or shape.
    String str = new String(buf);
    
    // Search for null terminator or first control character
    for (i=0; i < str.length(); i++)
      if ((str.charAt(i) != '\t') && (str.charAt(i) != ' ') && 
          (Character.isISOControl(str.charAt(i))))
        break;
    
    // Strip out null terminator and extraneous characters
    return str.substring(0, i);
  }
 
  /**
   * Excel serial day 25569 is 1970-01-01; e.g. 86400 seconds gives 25570.0, one day later.
   */
  public double unixToExcelTime(int unixTime)
  {
    return unixTime / 86400.0 + 25569.0;
  }

  public void parse(HSSFWorkbook wb, String filename) throws IOException
  {
    File file = new File(filename);
    FileInputStream fi = new FileInputStream(file);
    DataInputStream fp = new DataInputStream(fi);

    // Create Excel worksheet
    HSSFSheet sheet = wb.createSheet("Events");
    sheet.createFreezePane(0,1,0,1); // Freeze header row
    
    // Create header row
    HSSFRow row = sheet.createRow(0);
    row.createCell(0).setCellValue("DATE/TIME");
    row.createCell(row.getLastCellNum()).setCellValue("SOURCE");
    row.createCell(row.getLastCellNum()).setCellValue("EVENT");
    
    // Create new cell style for date/time
    HSSFCellStyle cellStyle = wb.createCellStyle();
    HSSFDataFormat dataFormat = wb.createDataFormat();
    cellStyle.setDataFormat(dataFormat.getFormat("mm/dd/yy hh:mm:ss"));

    try {
      // Loops until readInt hits end of file; a partial final record also ends the loop without a
      // row.
      while (true) {
        // Fields are stored in the opposite byte order to Java's big-endian readInt, hence the
        // swap.
        int defnType = ByteSwapper.swap(fp.readInt());
        int sourceID = ByteSwapper.swap(fp.readInt());
        int time     = ByteSwapper.swap(fp.readInt());
        // A zone of -300 minutes becomes -18000 seconds added to the time.
        int timezone = ByteSwapper.swap(fp.readInt()) * 60;  // Convert min to sec
        
        String msg = readMessage(fp);
        
        // Add new row for next entry
        row = sheet.createRow(sheet.getLastRowNum()+1);

        // Date cell, shifted by the time zone offset
        row.createCell(0).setCellValue(unixToExcelTime(time + timezone));
        row.getCell(0).setCellStyle(cellStyle);  // Apply time/date style
        
        // Source cell
        row.createCell(row.getLastCellNum()).setCellValue( 
            SyncLib.plantExtract(sourceID)+"."+
            SyncLib.unitExtract(sourceID)+"."+
            SyncLib.controllerExtract(sourceID)
        );
            
        // Message cell
        row.createCell(row.getLastCellNum()).setCellValue(msg);
         
      }
    } catch (IOException e) {
      // Reached end of file
      return;
    } finally {
      fp.close();
    }
  }  
  
}
