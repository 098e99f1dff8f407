/*
 * Runs the conversion on a SwingWorker background thread, gathering trend, alarm and event data
 * into one Excel workbook and writing it to the output file. The sheets flags choose the inputs:
 * positions 0 to 4 request trend sheets, 5 the alarm log and 6 the event log. Between stages the
 * task checks for cancellation and raises progress to 70, 80, 90 and then 99, and done sets it to
 * 100.
 */
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class LogReader extends SwingWorker {
	private JFrame frame;
	private File[] filenameIn;
	private String filenameOut;
	private boolean[] sheets;
	private short precision;
	private String alarmSelected;
	private String eventSelected;

	public LogReader(JFrame parent, File[] filenameIn, String alarmSelected, String eventSelected,
			String filenameOut, boolean[] sheets, short precision) {
		this.frame = parent;
		this.filenameIn = filenameIn;
		this.filenameOut = filenameOut;
		this.sheets = sheets;
		this.precision = precision;
		this.alarmSelected = alarmSelected;
		this.eventSelected = eventSelected;
	}

	/**
	 * Public wrapper around the protected setProgress, so the trend reader, which receives this
	 * worker, can report its own progress. SwingWorker rejects values outside 0 to 100.
	 */
	public void incProgress(int p) {
		setProgress(p);
	}

	@Override
	protected Object doInBackground() throws Exception {
		HSSFWorkbook wb = new HSSFWorkbook();

		if (isCancelled())
			return null;

		// Process trend logs
		if (sheets[0] || sheets[1] || sheets[2] || sheets[3] || sheets[4]) {
			TrendLogReader trend = new TrendLogReader();
			// Any trend failure ends the run without writing a file, unlike the alarm and event
			// stages, which drop only their own sheet.
			try {
				trend.parse(wb, filenameIn, sheets, precision, this);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(frame, "GblCom does not exist");
				return null;
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(frame, "Bad trend log");
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(frame, "Bad trend log");
				return null;
			}
		}
		
		if (isCancelled())
			return null;
		
		setProgress(70);

		// Process alarm log
		if (sheets[5]) {
			AlarmLogReader alarm = new AlarmLogReader();
			try {
				alarm.parse(wb, alarmSelected+"_alarms.csv");
			} catch (FileNotFoundException e) {
				JOptionPane.showMessageDialog(frame, "No alarm log");
				// Clearing the flag stops a missing alarm log from counting as data in the final
				// write check. The file name is the selection plus a suffix, so unit1 gives
				// unit1_alarms.csv.
				sheets[5] = false;
			}
		}
		
		if (isCancelled())
			return null;
		
		setProgress(80);

		// Process event log
		if (sheets[6]) {
			EventLogReader event = new EventLogReader();
			try {
				event.parse(wb, eventSelected+"_events.log");
			} catch (FileNotFoundException e) {
				JOptionPane.showMessageDialog(frame, "No event log");
				sheets[6] = false;
			}
		}
		
		if (isCancelled())
			return null;
		
		setProgress(90);

		// Write out completed workbook
		if (sheets[0] || sheets[1] || sheets[2] || sheets[3] || sheets[4]
				|| sheets[5] || sheets[6]) {
			FileOutputStream fileOut = new FileOutputStream(filenameOut);
			wb.write(fileOut);
			fileOut.close();

			JOptionPane.showMessageDialog(frame, "Output written to "
					+ filenameOut);
		} else
			JOptionPane.showMessageDialog(frame, "No data to write");
		
		if (isCancelled())
			return null;

		setProgress(99);

		return null;
	}

	// Executed in event dispatch thread
	@Override
	public void done() {
		setProgress(100);
	}

}
