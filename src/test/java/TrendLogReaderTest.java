/*
 * Runs TrendLogReader and GblCom against the stub logs folder. One test reads two hourly trend
 * logs and checks which sheets are written, the header rows, the sampling and the Excel time
 * values. One checks which gblCom records are kept and how dpID lookups behave. One writes a
 * hand-built little-endian trend log whose record names a point missing from its header, and
 * expects an IndexOutOfBoundsException.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TrendLogReaderTest
{
  private static final File LOGS = new File("stubs/logs");
  // 2026-03-14 13:00:00 UTC, the first record of the first hour; the logs' offset is -300 minutes
  private static final long HOUR1 = 1773493200L;

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private static double excelTime(long seconds)
  {
    // Turns Unix seconds into an Excel day serial: subtract the logs' 300-minute offset, divide by
    // seconds per day, then add 25569, the Unix epoch's serial. For example, HOUR1 + 4 gives
    // (1773493204 - 18000) / 86400 + 25569.
    return (seconds - 300 * 60) / 86400.0 + 25569;
  }

  @Test
  public void writesCheckedControllersSampledAcrossBothHours() throws IOException
  {
    HSSFWorkbook wb = new HSSFWorkbook();
    File[] hours = {new File(LOGS, "2026-03-14-13_trnd.log"), new File(LOGS, "2026-03-14-14_trnd.log")};
    // Only the first two sheet flags are set, so Unit and Cmpr1 are written and Cmpr2 is left out.
    boolean[] sheets = {true, true, false, false, false, false, false};
    new TrendLogReader().parse(wb, hours, sheets, (short) 2, new LogReader(null, hours, "", "", "", sheets, (short) 2));

    // Cmpr2 is unchecked, Cmpr3-4 and the sysCfg/MB sheets have no column
    assertEquals(2, wb.getNumberOfSheets());
    HSSFSheet unit = wb.getSheet("Unit");
    HSSFSheet cmpr1 = wb.getSheet("Cmpr1");
    assertEquals("Leaving Water Temp", unit.getRow(0).getCell(1).getStringCellValue());
    assertEquals("Stage", unit.getRow(0).getCell(4).getStringCellValue());
    assertEquals("degF", unit.getRow(1).getCell(1).getStringCellValue());
    assertEquals("%", unit.getRow(1).getCell(3).getStringCellValue());
    // A last cell number of 5 means columns 0 to 4: the time plus four unit points.
    assertEquals(5, unit.getRow(0).getLastCellNum());
    assertEquals("rpm", cmpr1.getRow(1).getCell(2).getStringCellValue());

    // Ten one-second slots, every second one kept: seconds 0, 2, 4 of the first hour, 1, 3 of the second
    assertEquals(6, unit.getLastRowNum());
    HSSFRow row = unit.getRow(4);
    assertEquals(excelTime(HOUR1 + 4), row.getCell(0).getNumericCellValue(), 1e-9);
    assertEquals(42.0, row.getCell(1).getNumericCellValue(), 1e-6);
    assertEquals("Run", row.getCell(2).getStringCellValue());
    assertEquals(30, row.getCell(3).getNumericCellValue(), 0);
    assertEquals(3, row.getCell(4).getNumericCellValue(), 0);
    assertEquals(3000, cmpr1.getRow(4).getCell(2).getNumericCellValue(), 0);
    row = unit.getRow(5);
    assertEquals(excelTime(HOUR1 + 3601), row.getCell(0).getNumericCellValue(), 1e-9);
    assertEquals(60, row.getCell(3).getNumericCellValue(), 0);
    assertEquals(56.0, cmpr1.getRow(5).getCell(1).getNumericCellValue(), 1e-6);
  }

  @Test
  public void gblComKeepsDataRecordsOnly() throws IOException
  {
    GblCom gblCom = new GblCom();
    gblCom.parse(new File(LOGS, "gblCom.csv-3.0").getPath());

    // Seven records survive parsing. An unknown dpID such as 9 throws IndexOutOfBoundsException
    // rather than returning a value.
    assertEquals(7, gblCom.size());
    assertEquals(5, gblCom.getDpID(0));
    assertEquals("Auto", gblCom.getEnumValueByDpID(7, 1));
    assertEquals("enum", gblCom.getTypeByDpID(7));
    try {
      gblCom.getTypeByDpID(9);
      fail("unknown dpID");
    } catch (IndexOutOfBoundsException e) {
    }
  }

  @Test(expected = IndexOutOfBoundsException.class)
  public void entryMissingFromHeaderIsBadTrendLog() throws IOException
  {
    File dir = tmp.getRoot();
    // The copy puts gblCom.csv-3.0 beside the hour file, as in the stub folder.
    Files.copy(new File(LOGS, "gblCom.csv-3.0").toPath(), new File(dir, "gblCom.csv-3.0").toPath());
    // Header: point 8 of controller 1; the record then names point 8 of controller 11
    ByteBuffer log = ByteBuffer.allocate(48).order(ByteOrder.LITTLE_ENDIAN);
    log.putFloat(3.0f).putInt(0).putShort((short) 1).putInt(0x010101).putInt(8).putInt(7);
    log.putShort((short) 18).putInt((int) HOUR1).putShort((short) 1).putInt(0x01010B).putInt(8).putInt(9);
    File hour = new File(dir, "2026-03-14-13_trnd.log");
    FileOutputStream out = new FileOutputStream(hour);
    // The header and the record fill 42 of the 48 bytes. Only the bytes up to position are
    // written, so no trailing zeros reach the reader.
    out.write(log.array(), 0, log.position());
    out.close();

    File[] hours = {hour};
    boolean[] sheets = {true, true, false, false, false, false, false};
    // The expected exception must come from this parse call, since every earlier step only builds
    // the file.
    new TrendLogReader().parse(new HSSFWorkbook(), hours, sheets, (short) 1, new LogReader(null, hours, "", "", "", sheets, (short) 1));
  }
}
