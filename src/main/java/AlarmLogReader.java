import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Scanner;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class AlarmLogReader 
{
  /**
   * The three ALMDEF and MAX constants are never read by either parse method.
   */
  private final int ALMDEF_NUM_UNIT_SS = 17;
  private final int ALMDEF_NUM_CMPR_SS = 10;
  private final int MAX_CMPR_PER_CHLR = 4;
  
  public void parse2(HSSFWorkbook wb, String filename) throws FileNotFoundException
  {
    File file = new File(filename);
    FileInputStream fis = new FileInputStream(file);
    
    // Create Excel worksheet
    HSSFSheet sheet = wb.createSheet("Alarms");
    sheet.createFreezePane(0,1,0,1); // Freeze header row
    
    // Create header row
    HSSFRow row = sheet.createRow(sheet.getLastRowNum());
    
    // Create a scanner that splits the file into lines
    Scanner scanner = new Scanner(fis);
    // Splits on bare newline only, so a CRLF file leaves a trailing carriage return on the last
    // cell of each line.
    scanner.useDelimiter("\n");
    
    // Every line, including the first, goes into a new row after the empty row 0, so the frozen
    // row stays blank.
    while (scanner.hasNext()) {
      // Add a new row
      row = sheet.createRow(sheet.getLastRowNum() + 1);
      
      // Split out the row by commas
      Scanner cellscanner = new Scanner(scanner.next());
      cellscanner.useDelimiter(",");
      while (cellscanner.hasNext())
        row.createCell(row.getLastCellNum()).setCellValue(cellscanner.next());
    }
    
    scanner.close();
  }

  /**
   * Treats the file as one stream of fields and wraps them into rows of 60, ignoring where lines
   * actually end.
   */
  public void parse(HSSFWorkbook wb, String filename) throws FileNotFoundException
  {
    File file = new File(filename);
    Scanner scanner = new Scanner(file);
    scanner.useDelimiter(",|\n");
    
    // Create Excel worksheet
    HSSFSheet sheet = wb.createSheet("Alarms");
    sheet.createFreezePane(0,1,0,1); // Freeze header row
    
    // Create header row
    HSSFRow row = sheet.createRow(sheet.getLastRowNum());
    
    // Start a new row every sweep fields
    int sweep = 60;
    
    for (int i = 0; scanner.hasNext(); i++) {
      // Fields 0, 60, 120... start a row; a line with other than 60 fields shifts every later row.
      if ( i % sweep == 0 ) {
        // Row 0 holds the first 60 fields, so the file's header lands in the frozen row.
        if ( i == 0 )
          row = sheet.createRow(0);
        else
          row = sheet.createRow(sheet.getLastRowNum()+1);
        
        row.createCell(0).setCellValue(scanner.next());
      } else {
        row.createCell(row.getLastCellNum()).setCellValue(scanner.next());
      }
    }
    
    scanner.close();
  }

}
