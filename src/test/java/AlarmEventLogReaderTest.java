/*
 * Reads one day's stub alarm CSV and binary event log, each into a fresh POI workbook, then checks
 * the named sheet's row count, header cells and sample values. The two tests share only the DAY
 * path prefix, so either can run alone.
 */
import static org.junit.Assert.assertEquals;

import java.io.IOException;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;

public class AlarmEventLogReaderTest
{
  // The day's logs as LogReaderPanel names them: the folder, the day, then the reader's suffix
  private static final String DAY = "stubs/logs/2026-03-14";

  @Test
  public void alarmLogGivesARowPerSixtyFields() throws IOException
  {
    HSSFWorkbook wb = new HSSFWorkbook();
    new AlarmLogReader().parse(wb, DAY + "_alarms.csv");

    HSSFSheet sheet = wb.getSheet("Alarms");
    // A last row index of 3 means row 0 holds the headers and rows 1 to 3 hold three alarms;
    // Field59 in column 59 confirms sixty columns per row.
    assertEquals(3, sheet.getLastRowNum());
    assertEquals("Time", sheet.getRow(0).getCell(0).getStringCellValue());
    assertEquals("Field59", sheet.getRow(0).getCell(59).getStringCellValue());
    assertEquals("Low Suction Pressure", sheet.getRow(2).getCell(3).getStringCellValue());
    assertEquals("259", sheet.getRow(3).getCell(59).getStringCellValue());
  }

  @Test
  public void eventLogGivesARowPerRecord() throws IOException
  {
    HSSFWorkbook wb = new HSSFWorkbook();
    new EventLogReader().parse(wb, DAY + "_events.log");

    HSSFSheet sheet = wb.getSheet("Events");
    // This has the same shape as the alarm sheet: header row 0 and then three records, with the
    // source in column 1 and the message in column 2.
    assertEquals(3, sheet.getLastRowNum());
    assertEquals("EVENT", sheet.getRow(0).getCell(2).getStringCellValue());
    HSSFRow row = sheet.getRow(1);
    // 2026-03-14 13:05:00 UTC shifted by the record's -300 minutes
    assertEquals((1773493500L - 18000) / 86400.0 + 25569, row.getCell(0).getNumericCellValue(), 1e-9);
    assertEquals("1.1.1", row.getCell(1).getStringCellValue());
    assertEquals("Unit started", row.getCell(2).getStringCellValue());
    // The message ends at its first control character
    assertEquals("Compressor 1 on", sheet.getRow(2).getCell(2).getStringCellValue());
    assertEquals("2.1.21", sheet.getRow(3).getCell(1).getStringCellValue());
  }
}
