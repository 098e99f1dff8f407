import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;

public class LogReaderPanel 
	extends JPanel 
	implements ActionListener, 
					PropertyChangeListener {
	
	private final static long serialVersionUID = 9090604978059133225L;
	private final static int NUM_OF_CNTRL = 5;
	// Header
	private ImageIcon imgLogo;
	private JLabel lblLogo;
	// Alarm and event
	private DefaultComboBoxModel alarmModel;
	private JComboBox alarmComboBox;
	private JPanel alarmPanel;
	private DefaultComboBoxModel eventModel;
	private JComboBox eventComboBox;
	private JPanel eventPanel;
	// Date/time part
	private JLabel timeLabel;
	private DefaultListModel model;
	private JList jlist;
	private JScrollPane jsp;
	// File selection part
	private JLabel destinationLabel;
	private JTextField destinationTextField;
	private JButton destinationButton;
	private JLabel sourceLabel;
	private JTextField sourceTextField;
	private JButton sourceButton;
	// Sheets selection part
	private JCheckBox unitCheckBox;
	private JCheckBox compressor1CheckBox;
	private JCheckBox compressor2CheckBox;
	private JCheckBox compressor3CheckBox;
	private JCheckBox compressor4CheckBox;
	private JCheckBox alarmCheckBox;
	private JCheckBox eventCheckBox;
	// Configuration part
	private JLabel precisionLabel;
	private JComboBox precisionComboBox;
	// Parse button
	private JButton parseButton;
	// Sheet panel
	private JPanel sheetPanel;
	private JPanel precisionPanel;
	// Log reader
	private LogReader reader;
	private ProgressMonitor progressMonitor;
	// File chooser
	private JFileChooser fileChooser;
	private File[] trendList;
	private File[] alarmList;
	private File[] eventList;
	private JFrame frame;
	// Version information
	private float buildNo; 
	private int offset;
	
	// Initialize all the GUI components
	private void init() {
		// Logo
		imgLogo = new ImageIcon(".logo.png");
		lblLogo = new JLabel();
		lblLogo.setIcon(imgLogo);
		// Progress monitor
		progressMonitor = new ProgressMonitor(this, "Parsing...", "", 0,100);
		// File chooser
		fileChooser = new JFileChooser();
		// Date/Time
		timeLabel = new JLabel("Date/Time:");
		// JList
		model = new DefaultListModel();
	  jlist = new JList(model);
	  jlist.setFixedCellWidth(325); 
	  jlist.setFixedCellHeight(16);
	  jlist.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
	  // Add ListBox to a scroll pane
	  jsp = new JScrollPane(jlist);
	  jsp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
	  jsp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS); 
	  // Alarm and event
	  alarmModel = new DefaultComboBoxModel();
	  alarmComboBox = new JComboBox(alarmModel); 
	  alarmComboBox.setPreferredSize(new Dimension(110,20));
	  alarmPanel = new JPanel();
	  alarmPanel.setLayout(new FlowLayout(FlowLayout.LEADING, 0, 0));
	  eventModel = new DefaultComboBoxModel();
	  eventComboBox = new JComboBox(eventModel); 
	  eventComboBox.setPreferredSize(new Dimension(110,20));
	  eventPanel = new JPanel();
	  eventPanel.setLayout(new FlowLayout(FlowLayout.LEADING, 0, 0));
	  // Source file chooser
	  sourceLabel = new JLabel("Source Folder:");
	  sourceTextField = new JTextField(23);
	  sourceTextField.setEditable(false);
	  sourceButton = new JButton("Browse");
	  sourceButton.setPreferredSize(new Dimension(80, 22));
	  sourceButton.addActionListener(this);
	  // Destination file chooser
	  destinationLabel = new JLabel("Destination File:");
	  destinationTextField = new JTextField(23);
	  destinationTextField.setEditable(false);
	  destinationButton = new JButton("Browse");
	  destinationButton.setPreferredSize(new Dimension(80, 22));
	  destinationButton.addActionListener(this);
	  // Sheets
	  unitCheckBox = new JCheckBox("Unit Controller");
	  compressor1CheckBox = new JCheckBox("Compressor 1 Controller");
	  compressor2CheckBox = new JCheckBox("Compressor 2 Controller");
	  compressor3CheckBox = new JCheckBox("Compressor 3 Controller");
	  compressor4CheckBox = new JCheckBox("Compressor 4 Controller");
	  alarmCheckBox = new JCheckBox("Alarm");
	  eventCheckBox = new JCheckBox("Event");
		// Data request period
		precisionLabel = new JLabel("Extract every ");
    String[] comboBoxStrings = 
    	{"1s",	"2s",	"5s",	"10s",	"30s",	"60s"};
		precisionComboBox = new JComboBox(comboBoxStrings); 
		precisionComboBox.setPreferredSize(new Dimension(50,20));
		precisionComboBox.setSelectedIndex(0);
		// Parse button
		parseButton = new JButton("Parse");
		parseButton.setPreferredSize(new Dimension(80, 22));
		parseButton.addActionListener(this);		
		// Sheets
		sheetPanel = new JPanel();
		precisionPanel = new JPanel();
		// Layout
		GridBagConstraints c;
		setLayout(new GridBagLayout());
		sheetPanel.setLayout(new GridLayout(4, 2));
		precisionPanel.setLayout(new GridLayout(1, 2));
		// Set the position
		int x_row = 0;
		int y_row = 0;
		c = new GridBagConstraints();
		// Header
		c.anchor = GridBagConstraints.WEST;
		c.gridx = x_row;
		c.gridy = y_row;
		c.gridwidth = 4;
		add(lblLogo, c);
		// Date/Time
		c.gridx = x_row;
		c.gridy = ++y_row;
		add(timeLabel, c);
		// Row 2 is left empty
		x_row = 0; 
		c.gridx = x_row;
		y_row += 2;
		c.gridy = y_row;
		c.gridwidth = 2;
		add(jsp,c);
		// Source
		c.gridwidth = 1;
		x_row = 0;
		c.gridx = x_row++;
		c.gridy = ++y_row;
		add(sourceLabel, c);
		x_row = 0;
		c.gridx = x_row++;
		c.gridy = ++y_row;
		add(sourceTextField, c);
		c.gridx = x_row;
		c.gridy = y_row;
		c.anchor = GridBagConstraints.EAST;
		add(sourceButton, c);
		// Destination
		c.anchor = GridBagConstraints.WEST;
		c.gridx = 0;
		c.gridy = ++y_row;
		add(destinationLabel, c);
		c.gridx = 0;
		c.gridy = ++y_row;
		add(destinationTextField, c);
		c.gridx = x_row;
		c.gridy = y_row;
		c.anchor = GridBagConstraints.EAST;
		add(destinationButton, c);
		// Sheets
		c.anchor = GridBagConstraints.WEST;
		sheetPanel.add(unitCheckBox);
		sheetPanel.add(new JLabel(""));
		sheetPanel.add(compressor1CheckBox);
		alarmPanel.add(alarmCheckBox);
		alarmPanel.add(alarmComboBox);
		sheetPanel.add(alarmPanel);
		sheetPanel.add(compressor2CheckBox);
		eventPanel.add(eventCheckBox);
		eventPanel.add(eventComboBox);
		sheetPanel.add(eventPanel);
		sheetPanel.add(compressor3CheckBox);
		sheetPanel.add(compressor4CheckBox);
		// Add sheets panel
		c.gridx = 0;
		c.gridy = ++y_row;
		c.gridwidth = 2;		
		add(sheetPanel, c);
		// Others
		precisionPanel.add(precisionLabel);
		precisionPanel.add(precisionComboBox);
		c.gridx = 0;
		c.gridy = ++y_row;
		c.gridwidth = 1;
		add(precisionPanel, c);
		c.gridx = 1;
		c.gridy = y_row;
		c.anchor = GridBagConstraints.EAST;
		add(parseButton, c);		
	}
	
	// Basic frame layout
	public LogReaderPanel(JFrame f) {
		frame = f;
		JOptionPane.showMessageDialog(frame, 
				"Please make sure that the destination file is not opened\n" +
				"by any other program while using this application.");
		// Init GUI components
		init();
	}
	
	// Button handler
	@Override
	public void actionPerformed(ActionEvent e) {
		// SourceFolder button
		if (sourceButton == e.getSource()) {
			fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			int returnVal = fileChooser.showOpenDialog(this);
			if(returnVal == JFileChooser.APPROVE_OPTION) {
        File file = fileChooser.getSelectedFile();
        try {
        	// loadList refills every list and combo model before the folder is known to be valid,
        	// so a rejected choice leaves the lists empty.
        	if (loadList(file.getCanonicalPath()) > 0) {
            System.out.println("Not a valid directory");
        	}
        	else
        		sourceTextField.setText(file.getCanonicalPath());
				} catch (IOException e1) {
					e1.printStackTrace();
				}
	    } 
		}
		// DestinationFile button
		else if (destinationButton == e.getSource()) {
			fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			int returnVal = fileChooser.showOpenDialog(this);
			if(returnVal == JFileChooser.APPROVE_OPTION) {
        File file = fileChooser.getSelectedFile();
        try {
        	// If the chosen name does not end in ".xls", the extension is appended, so "out"
        	// becomes "out.xls".
        	if (file.toString().endsWith(".xls"))
        		destinationTextField.setText(file.getCanonicalPath());
        	else
        		destinationTextField.setText(file.getCanonicalPath() + ".xls");
				} catch (IOException e1) {
					e1.printStackTrace();
				}
	    }
		}
		// Parse button
		else if (parseButton == e.getSource()) {
			parse();
		}
	}
	
	// Parse button handler
	public void parse() {
		int[] indices = jlist.getSelectedIndices();
		// The layout is indexes 0 to 4 for the unit and compressor controllers, 5 for alarm and 6
		// for event. LogReader receives this array as given.
		boolean[] sheets = new boolean[NUM_OF_CNTRL + 2];
		// Unit controller
		if (unitCheckBox.isSelected()) 
			sheets[0] = true;
		// Compressor 1 controller
		if (compressor1CheckBox.isSelected()) 			
			sheets[1] = true;
		// Compressor 2 controller
		if (compressor2CheckBox.isSelected()) 
			sheets[2] = true;
		// Compressor 3 controller
		if (compressor3CheckBox.isSelected()) 
			sheets[3] = true;
		// Compressor 4 controller 
		if (compressor4CheckBox.isSelected()) 
			sheets[4] = true;
		// Alarm
		if (alarmCheckBox.isSelected()) 			
			sheets[5] = true;
		// Event
		if (eventCheckBox.isSelected()) 
			sheets[6] = true;
		// A controller sheet needs at least one date/time selected
		if (((sheets[0] == true) || (sheets[1] == true) || (sheets[2] == true) ||
				(sheets[3] == true) || (sheets[4] == true)) && (indices.length == 0)) { 
			JOptionPane.showMessageDialog(this, "No date/time selected");
			return;
		}
		// Invalid input directory
		if (sourceTextField.getText().isEmpty()) {
			JOptionPane.showMessageDialog(this, "No source directory selected");
			return;
		}
  	// Invalid output file
		if (destinationTextField.getText().isEmpty()) {
			JOptionPane.showMessageDialog(this, "No destination file selected");
			return;
		}
		// If any controller is selected, check the trend log versions
		if ((sheets[0] == true) || (sheets[1] == true) || (sheets[2] == true) ||
				(sheets[3] == true) || (sheets[4] == true)) {
			// Check for log version
			if (indices.length > 1) {
				// Entries are built in loadList as "yyyy-MM-dd hh:00 a [vN.x]", and the date part
				// is always 20 characters (for example "2013-04-05 03:00 PM "). So substring(20)
				// leaves just the "[vN.x]" tag. Changing the output date pattern shifts this
				// index.
				// A file whose name holds no date is listed by its name, with no such tag.
				String oldBuild = model.getElementAt(indices[0]).toString().substring(20);
				// loadList writes "[v0.0.x]" when the header build number was out of range or
				// unreadable, because buildNo is reset to 0 and the float prints as "0.0".
				if (oldBuild.equals("[v0.0.x]")) {
					JOptionPane.showMessageDialog(this, "Bad log version");
					return;
				}
				for (int i = 1; i < indices.length; i++) {
					String newBuild = model.getElementAt(indices[i]).toString().substring(20);
					if (newBuild.equals("[v0.0.x]")) {
						JOptionPane.showMessageDialog(this, "Bad log version");
						return;
					}
					// Every selected entry is compared against the first one, so all selected
					// trend logs must share one build tag.
					if (oldBuild.equals(newBuild) == false) {
						JOptionPane.showMessageDialog(this, "Cannot mix different log versions");
						return;
					}
				}
			}
			else if (indices.length == 1){
				String oldBuild = model.getElementAt(indices[0]).toString().substring(20);
				if (oldBuild.equals("[v0.0.x]")) {
					JOptionPane.showMessageDialog(this, "Bad log version");
					return;
				}
			}
		}
		// Collect the selected trend files
		File[] selectedTrendFiles = new File[indices.length];
		for (int i = 0; i < indices.length; i++)
			selectedTrendFiles[i] = trendList[indices[i]];
		// Check for valid option
		if ((sheets[0] == false) && (sheets[1] == false) && (sheets[2] == false) &&
				(sheets[3] == false) && (sheets[4] == false) && (sheets[5] == false) && 
				(sheets[6] == false)) {
			JOptionPane.showMessageDialog(this, "No sheet(s) selected");
			return;
		}
		// Generate alarm file information
		String alarmSelected = "";
		if (sheets[5] == true) {
			// alarmComboBox holds only the first 10 characters of each alarm file name, not the
			// whole file name.
			alarmSelected = sourceTextField.getText() + File.separator + 
				alarmComboBox.getSelectedItem(); 
			if (alarmComboBox.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, "No alarm log selected");
				return;
			}
		}
		// Generate event file information
		String eventSelected = "";
		if (sheets[6] == true) {
			eventSelected = sourceTextField.getText() + File.separator + 
				eventComboBox.getSelectedItem(); 	
			if (eventComboBox.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, "No event log selected");
				return;
			}
		}
		// Generate precision
		short precision = 1;
		// The indices follow the order of comboBoxStrings in init: 1s, 2s, 5s, 10s, 30s, 60s.
		// Reordering that array changes the result here.
		switch (precisionComboBox.getSelectedIndex()) {
		case 1:
			precision = 2;
			break;
		case 2:
			precision = 5;
			break;
		case 3:
			precision = 10;
			break;
		case 4:
			precision = 30;
			break;
		case 5:
			precision = 60;
			break;
		case 0: 
		default:
			precision = 1;
		}
		// Dataset smaller than 24 hours
		if (selectedTrendFiles.length >= 24) {
			JOptionPane.showMessageDialog(this, "Too many hours");
			return;
		}
		// 12 to 23 hours of data sets have to use precision = 60s
		else if (selectedTrendFiles.length >= 12) {
			if (precision < 60) {
				JOptionPane.showMessageDialog(this, "Precision must be 60s");
				return;
			}
		}
		// 9 to 11 hours of data sets have to use precision >= 30s
		else if (selectedTrendFiles.length >= 9) {
			if (precision < 30) {
				JOptionPane.showMessageDialog(this, "Precision must be >= 30s");
				return;
			}
		}
		// 6 to 8 hours of data sets have to use precision >= 10s
		else if (selectedTrendFiles.length >= 6) {
			if (precision < 10) {
				JOptionPane.showMessageDialog(this, "Precision must be >= 10s");
				return;
			}
		}
		// 3 to 5 hours of data sets have to use precision >= 5s
		else if (selectedTrendFiles.length >= 3) {
			if (precision < 5) {
				JOptionPane.showMessageDialog(this, "Precision must be >= 5s");
				return;
			}
		}
		// 2 hours of data sets have to use precision >= 2s
		else if (selectedTrendFiles.length >= 2) {
			if (precision < 2) {
				JOptionPane.showMessageDialog(this, "Precision must be >= 2s");
				return;
			}
		}
		// Launch a new worker thread
		parseButton.setEnabled(false);
		reader = new LogReader(frame, selectedTrendFiles, alarmSelected, eventSelected, 
				destinationTextField.getText(), sheets, precision);
		// Show progress
		int progress = reader.getProgress();
		String message = String.format("Completed %d%%.\n", progress);
		progressMonitor.setNote(message);
		progressMonitor.setProgress(progress);
		// Add listener
		reader.addPropertyChangeListener(this);
		reader.execute();
		return;
	}
	
	// Parse header
	public void parseHeader(File f) {
		buildNo = 0;
		offset = 0;
		try (FileInputStream fileInput = new FileInputStream(f)) {
			DataInputStream dataInput = new DataInputStream(fileInput);
		  // Byte swapper for little and big endian issue
			buildNo = ByteSwapper.swap(dataInput.readFloat());
			if ((buildNo < 0) || (buildNo > 100))
				buildNo = 0;
			offset = ByteSwapper.swap(dataInput.readInt());
			// Offsets above 780 in magnitude are taken as invalid and treated as 0. For example,
			// an offset of -60 moves the 14:00 file entry to 01:00 PM.
			if (Math.abs(offset) > 780)
				offset = 0;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
  // Create a list containing the list of files
	public int loadList(String dirname) {
    // Clear all elements
		model.clear();
		alarmModel.removeAllElements();
		eventModel.removeAllElements();
		DateFormat dateFormatIn = 
			new SimpleDateFormat("yyyy-MM-dd-HH");
		DateFormat dateFormatOut = 
			new SimpleDateFormat("yyyy-MM-dd hh:00 a");
		File file = new File(dirname);
    if (file.isDirectory()) {
    	// Only list *_trnd.log files
    	trendList = file.listFiles(new TrendFileFilter());
    	// Sort files so that it is easier for users to see the information
      Arrays.sort(trendList);
      for (int i = 0; i < trendList.length; i++) {
      	// Add list
      	parseHeader(trendList[i]);
      	// Date
      	try {
					Date date = dateFormatIn.parse(trendList[i].getName().substring(0, 13));
					// Shift by the header offset in minutes
		      model.addElement(dateFormatOut.format(new Date(date.getTime() + offset * 60 * 1000)) 
		      			+ " [v" + buildNo + ".x]");
				} catch (ParseException e) {
					e.printStackTrace();
					// Listed by its name, so the list's indexes still match trendList
					model.addElement(trendList[i].getName());
				}
      }
      // Create a list for available alarms
      alarmList = file.listFiles(new AlarmFileFilter());
      Arrays.sort(alarmList);
      for (int i = 0; i < alarmList.length; i++) {
      	// Alarm
	    	alarmModel.addElement(alarmList[i].getName().substring(0, 10));
      }
      // Create a list for available events
      eventList = file.listFiles(new EventFileFilter());
      Arrays.sort(eventList);
      for (int i = 0; i < eventList.length; i++) {
      	// Event
	    	eventModel.addElement(eventList[i].getName().substring(0, 10));
      }
    	// 0 means success. The caller treats any value above 0 as "not a directory". The models
    	// are cleared even in that case.
    	return 0;
    }
    return 1;
	}
	
	// Filter to get trnd log file
	class TrendFileFilter implements FileFilter {
		@Override
		public boolean accept(File pathname) {
			if (pathname.getName().endsWith("_trnd.log")) 
				return true;
			return false; 
		}
	}
	
	// Filter to get event log file
	class EventFileFilter implements FileFilter {
		@Override
		public boolean accept(File pathname) {
			if (pathname.getName().endsWith("_events.log")) 
				return true;
			return false; 
		}
	}
	
	// Filter to get alarm log file
	class AlarmFileFilter implements FileFilter {
		@Override
		public boolean accept(File pathname) {
			if (pathname.getName().endsWith("_alarms.csv")) 
				return true;
			return false; 
		}
	}
	
	// PropertyChangeListener to get the progress of reader
	@Override
	public void propertyChange(PropertyChangeEvent e) {
    // The strings are compared with == rather than equals. This matches only when the property
    // name is the same interned instance.
    if ("progress" == e.getPropertyName()) {
      int progress = (Integer) e.getNewValue();
      progressMonitor.setProgress(progress);
      String message = 
        String.format("Completed %d%%.\n", progress);
      progressMonitor.setNote(message);
      // isDone is checked only when a "progress" event arrives. If no progress event follows
      // completion, the button stays disabled.
      if (progressMonitor.isCanceled() || reader.isDone()) {
        if (progressMonitor.isCanceled()) {
          reader.cancel(true);
        } 
        parseButton.setEnabled(true);
      }
    }		
	}
	
  // Create the GUI and show it.  For thread safety,
  // this method should be invoked from the
  // event dispatch thread.
  private static void createAndShowGUI() {
    // Create and set up the window.
    JFrame frame = new JFrame("WMETrendTool v2.1");
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    // Create and set up the content pane.
    JComponent newContentPane = new LogReaderPanel(frame);
    newContentPane.setOpaque(true); 
    newContentPane.setPreferredSize(new Dimension(460,460));
    frame.setContentPane(newContentPane);
    // Display the window.
    frame.pack();
    frame.setResizable(false);
    frame.setVisible(true);    
  }

  public static void main(String[] args) {
    // Schedule a job for the event dispatch thread:
    // creating and showing this application's GUI.
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        createAndShowGUI();
      }
    });
  }
}
