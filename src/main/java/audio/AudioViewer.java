/*
 * Loads an audio file, or headerless data when the header can't be read, into one array of signed
 * 16-bit mono samples, and shows it in stacked viewers built from a descriptor table that share
 * one time window. Toolbar buttons, the scroll bar, view toggles and mouse events all arrive at
 * this panel, which turns them into zoom, selection, playback and recording changes and pushes the
 * results to every viewer. Selections are kept in viewer pixels and the visible window in seconds,
 * with pix2sec and sec2pix converting between them using the first viewer's width. Playback and
 * capture run on worker threads that coordinate with the UI through stateLock and the
 * playingP/recordingP flags. Stopping a recording writes it out as a temporary WAV and reopens it
 * here, which rebuilds all viewers.
 */
package audio;

import audio.image.TranscriptEvent;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JToolBar;

/**
 * Listens to its own buttons, the scroll bar, the view toggles, the options dialog and the mouse
 * events of every viewer, so all state changes pass through methods of this one object.
 */
public class AudioViewer extends JPanel
			  implements MouseMotionListener, MouseListener, ActionListener, AdjustmentListener, ItemListener,
				     WindowListener {

    /**
     * Default format is for reading data or formatless sound files.
     * This shouldn't affect reading of WAV files.
     */
    public static interface AudioFormatRequester {
	/**
	 * Consulted only when the file header can't be read; the returned format then fixes frame
	 * size, sample rate and layout of the raw bytes.
	 */
	public AudioFormat getFormat();
    }

    /**
     * Delegates with recording off and a requester that returns whatever defaultFormat holds when
     * a headerless file is read.
     */
    public AudioViewer(String audioPath, final Object desc[][]) throws Exception {
	this(audioPath,
		false,
		desc,
		new AudioFormatRequester() {public AudioFormat getFormat(){return defaultFormat;}});
    }

    public AudioViewer(String audioPath, boolean allowRecord, final Object desc[][]) throws Exception {
	this(audioPath,
		allowRecord,
		desc,
		new AudioFormatRequester() {public AudioFormat getFormat(){return defaultFormat;}});
    }

    public AudioViewer(String audioPath, Object desc[][], AudioFormatRequester formatRequester) throws Exception {
	this(audioPath, false, desc, formatRequester);
    }

    /**
     * Builds the toolbar and options dialog first; viewers wait until a file is loaded, because
     * each ViewInfo reads buffer, start and end. With a null path, Play and View Options stay
     * disabled until open is called.
     */
    public AudioViewer(String audioPath, boolean allowRecord, Object desc[][], AudioFormatRequester formatRequester) throws Exception {
	super();
	// Create GUI:
	    // Buttons:
	        //  Zoom, Play, Record, View Options
	    // Scroll Bar
	    // viewers
	endSel = -1;
	startSel = -1;
	enableRecord = allowRecord;
	viewDescriptor = desc;  // saved for building the viewers when a file is opened
	// Checked only with assertions enabled; the first row matters because displayWidth, zoom,
	// scrolling and playback take their conversions from views[0].
	assert desc.length >= 1;
	setLayout(new GridBagLayout());

	bar = new JToolBar();
	bar.setFloatable(false);
	bar.setRollover(true);
	zoomIn = new JButton("Zoom In");  zoomIn.setIcon(zoomInIcon);
	zoomIn.addActionListener(this); zoomIn.setActionCommand("zoom-in");
	zoomIn.setFocusable(false);

	zoomOut = new JButton("Zoom Out");  zoomOut.setIcon(zoomOutIcon);
	zoomOut.addActionListener(this); zoomOut.setActionCommand("zoom-out");
	zoomOut.setFocusable(false);

	zoomFull = new JButton("Zoom Full");  zoomFull.setIcon(zoomFullIcon);
	zoomFull.addActionListener(this); zoomFull.setActionCommand("zoom-full");
	zoomFull.setFocusable(false);

	play = new JButton("Play");  play.setIcon(playIcon);
	play.addActionListener(this); play.setActionCommand("play");
	play.setEnabled(false);
	play.setFocusable(false);

	record = new JButton("Record");  record.setIcon(recordIcon);
	record.addActionListener(this); record.setActionCommand("Record");
	record.setEnabled(enableRecord);
	record.setFocusable(false);

	vOpts = new JButton("View Options");
	vOpts.addActionListener(this);
	vOpts.setEnabled(false);
	vOpts.setActionCommand("vOpts");
	vOpts.setFocusable(false);
	setupToolbar();

	// The dialog ignores its close button itself; windowClosing hides it and re-enables View
	// Options, which actionPerformed disables while the dialog is shown.
	voDialog.setTitle("View Options");
	dPanel = (JPanel) voDialog.getContentPane();
	dPanel.setLayout(new GridBagLayout());
	voDialog.setModalityType(Dialog.ModalityType.MODELESS);
	voDialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
	voDialog.addWindowListener(this);
	voDialog.setSize(550, 768);

	if (audioPath != null)
	    openWithDefault(audioPath, formatRequester);
    }

    /**
     * Refills the toolbar and places it in grid row 0; the near-zero weighty leaves almost all
     * extra height to the viewer rows. SetupViewers calls it again after removeAll, so it re-adds
     * the bar to the panel each time.
     */
    void setupToolbar() {
	GridBagConstraints c=new GridBagConstraints();
	c.gridy = 0;
	c.gridx = 0;
	c.gridwidth = 2;
	c.weightx = 1.0;
	c.weighty = 0.0000001;
	c.fill = GridBagConstraints.HORIZONTAL;
	c.anchor = GridBagConstraints.NORTH;

	bar.removeAll();
	bar.add(zoomIn);
	bar.add(zoomOut);
	bar.add(zoomFull);
	bar.addSeparator();
	bar.add(play);
	if (enableRecord)
	    bar.add(record);
	bar.addSeparator();
	// The glue pushes View Options, and the view toggles SetupViewers appends after it, to the
	// right end.
	bar.add(Box.createHorizontalGlue());
	bar.add(vOpts);

	add(bar, c);
    }

    /**
     * Replaces every component: one ViewInfo per descriptor row, their toggles appended to the
     * toolbar, checked viewers stacked from row 1, the scroll bar in the next free row, and one
     * options panel per view in the dialog.
     */
    void SetupViewers(Object desc[][]) throws Exception {
	int r=1;
	GridBagConstraints c=new GridBagConstraints();

	removeAll();

	views = new ViewInfo[desc.length];
	for (int i=0; i < desc.length; i++) {
	    views[i] = new ViewInfo(this, desc[i]);
	}

	setupToolbar();
	int v;
	for (v=0; v < views.length; v++) {
	    bar.add(views[v].toggle);
	}

	// add the viewers:
	for (v=0; v < views.length; v++) {
	    // Constraints are saved for every view, shown or not, so itemStateChanged can put a view
	    // back in the same row later.
	    GridBagConstraints ct = views[v].cons = new GridBagConstraints();
	    ct.weightx = 0.0;
	    ct.weighty = views[v].yWeight;
	    ct.gridy = r++;
	    ct.gridx = 0;
	    ct.gridwidth = 2;
	    ct.fill = GridBagConstraints.BOTH;

	    if (views[v].toggle.isSelected())
		add(views[v].view, ct);
	}

	// then the scroll bar:
	c.gridy = r++;
	c.gridx = 0;
	c.gridwidth = 2;
	c.weightx = 1.0;
	c.weighty = 0.0;
	c.fill = GridBagConstraints.HORIZONTAL;
	// The new bar starts with an empty range; zoom gives it a range in frames once the window is
	// narrower than the file.
	scroll = new JScrollBar();
	scroll.setOrientation(JScrollBar.HORIZONTAL);
	scroll.setValues(0, 0, 0, 0);
	scroll.addAdjustmentListener(this);
	add(scroll, c);

	// generate the view options dialog
	dPanel.removeAll();
	c.weighty = 1.0;
	c.weightx = 1.0;
	c.gridwidth = 1;

	c.gridx = 0;
	c.fill = GridBagConstraints.HORIZONTAL;
	c.anchor =GridBagConstraints.CENTER;

	for (v=0; v < views.length; v++) {
	    c.gridy = v;
	    // One options panel per row in the dialog, in descriptor order.
	    dPanel.add(views[v].view.OptionsPanel(views[v].name), c);
	}

	play.setEnabled(true);
	vOpts.setEnabled(true);
    }

    /**
     * Uses defaultFormat as the fallback for headerless input; stopRecording loads its WAV through
     * here.
     */
    public void open(String audioPath) throws Exception {
	openWithDefault(audioPath,
		new AudioFormatRequester() {public AudioFormat getFormat(){return defaultFormat;}});
    }

    /**
     * Reads the whole file into buffer, then resets the time range and rebuilds the viewers from
     * viewDescriptor.
     */
    public void openWithDefault(String audioPath, AudioFormatRequester formatRequester) throws Exception {
	File f = new File(audioPath);
	AudioInputStream fileStream;
	int frameCount;
	try {
	    fileStream = AudioSystem.getAudioInputStream(f);
	    format = AudioSystem.getAudioFileFormat(f);
	    frameCount = format.getFrameLength();
	} catch (UnsupportedAudioFileException e) {
	    System.err.printf("WARNING: Unable to reader audio file header. Opening file as RAW.\n");
	    AudioFormat rawFormat = formatRequester.getFormat();
	    // Frame count for raw input is file length over frame size, e.g. 16000 bytes at 2-byte
	    // frames gives 8000 frames, one second at 8 kHz.
	    frameCount = (int)f.length() / rawFormat.getFrameSize();
	    fileStream = new AudioInputStream(new FileInputStream(f), rawFormat, frameCount);
	    format = new AudioFileFormat(AudioFileFormat.Type.SND, rawFormat, frameCount);
	}

	System.err.println("Format: "+format.toString());
	// All later code treats the data as 16-bit little-endian mono signed PCM, so any readable
	// encoding is converted to PCM_SIGNED, then to that layout, before the samples are copied.
	AudioInputStream wav = AudioSystem.getAudioInputStream(new AudioFormat(fileStream.getFormat().getSampleRate(), 16, 1, true, false),
		AudioSystem.getAudioInputStream(AudioFormat.Encoding.PCM_SIGNED, fileStream));
	audioFormat = wav.getFormat();

	// Two bytes per frame because the converted stream is 16-bit mono; if the stream ends early,
	// readNBytes leaves the rest of the new array zero, which becomes silent samples.
	byte []tmp=new byte[2 * frameCount];
	buffer = new short[frameCount];
	wav.readNBytes(tmp, 0, tmp.length);
	wav.close();
	fileStream.close();
	for (int i=0; i < frameCount; i++) {
	    // Each frame is rebuilt from two bytes, low byte first; the low byte is masked so sign
	    // extension cannot spill into the high bits, while the high byte keeps its sign, e.g.
	    // bytes 0x34, 0x12 become 0x1234.
	    buffer[i] = (short)((tmp[i*2] & 0xff) | ((tmp[i*2+1] << 8)));
	}

	start = 0.0f;
	// end is the duration in seconds, e.g. 16000 frames at 8000 frames per second gives 2.0; the
	// display starts at the full range.
	end = buffer.length / audioFormat.getFrameRate();
	startDisplay = 0;
	endDisplay = end;
	// Viewers are built only now because ViewInfo derives frames per second from buffer.length /
	// (end - start).
	SetupViewers(viewDescriptor);
	record.setEnabled(enableRecord);
    }

    /**
     * Playback is stopped and its thread joined first; stopping an active recording then converts
     * it and reloads it into the viewer.
     */
    public void close() {
	stop();
	stopRecording();
    }

    /**
     * After checking that an output line exists, claims the idle state under stateLock, so a play
     * during playback or recording returns at once; the Play button turns into Stop and PThread
     * writes the audio off the calling thread.
     */
    public void play(float st, float et) {
	DataLine.Info info = new DataLine.Info(SourceDataLine.class, audioFormat);
	if (!AudioSystem.isLineSupported(info)) {
	    JOptionPane.showMessageDialog(this, "Can't find an appropriate audio device for playback!");
	    return;
	}

	synchronized(stateLock) {
	    if (playingP || recordingP)
		return;
	    if (!play.isEnabled())  // somehow
		return;
	    playingP = true;
	    record.setEnabled(false);
	    // Every play bar is placed at the start time before any audio is written.
	    for (int v=0; v < views.length; v++)
		views[v].view.updatePlayBar(st);
	    play.setText("Stop");
	    play.setActionCommand("stop");
	    play.setIcon(stopIcon);
	}
	pthread = new PThread(st, et, info);
	pthread.start();
    }

    /**
     * Clearing playingP makes PThread leave its loop at the next frame; join then waits until the
     * line is drained and the buttons are reset. With no playback ever started, pthread is null
     * and only the Record button is enabled.
     */
    public void stop() {
	// stop playing
	synchronized (stateLock) {
	    playingP = false;
	}
	// wait for it to stop..
	try {
	    if (pthread != null)
		pthread.join();
	    record.setEnabled(true);
	} catch (Exception e) {
	    e.printStackTrace();
	    System.exit(1);
	}
    }

    /**
     * "raw" copies the headerless capture, any other type copies the WAV made by stopRecording; if
     * that file doesn't exist yet, FileNotFoundException is thrown.
     */
    public long save(String outputPath, String type) throws Exception {
	// Saves any recording to disk.
	File input = type.equals("raw") ? recRawf : recTmpf;
	if (input != null) {
	    return saveF(input.getPath(), outputPath, type);
	} else
	    throw new FileNotFoundException("recording");
    }

    public static long saveF(String inputPath, String outputPath, String type) throws Exception {
	// The whole source is copied in one transfer; the return value is the size of the written
	// file. Both channels are closed, also when opening or copying fails.
	try (FileChannel srcChannel = new FileInputStream(inputPath).getChannel();
	     FileChannel dstChannel = new FileOutputStream(outputPath).getChannel()) {
	    dstChannel.transferFrom(srcChannel, 0, srcChannel.size());
	}
	return (new File(outputPath)).length();
    }

    public boolean isRecorded(String outputPath) {
	// True once a recording has been written to the temporary WAV file.
	if (recTmpf != null)
	    return true;
	else
	    return false;
    }

    /**
     * Opens a capture line for recFormat and a temporary raw file, then claims the recording state
     * under stateLock and hands the line to RThread.
     */
    public void record() {
	// Record audio
	DataLine.Info info = new DataLine.Info(TargetDataLine.class, recFormat);
	if (!AudioSystem.isLineSupported(info)) {
	    JOptionPane.showMessageDialog(this, "Can't find an appropriate audio device for playback!");
	    return;
	}

	TargetDataLine line = null;
	// open recording device:
	try {
	    line = (TargetDataLine) AudioSystem.getLine(info);
	    // The raw file is deleted when the JVM exits; save and stopRecording read it until then.
	    recRawf = File.createTempFile("wavz-record-tmp", ".raw", null);
	    recRawf.deleteOnExit();
	    recTmp = new FileOutputStream(recRawf);
	} catch (Exception e) {
	    e.printStackTrace();
	    System.exit(1);
	}

	synchronized (stateLock) {
	    if (playingP || recordingP)
		return;
	    if (!record.isEnabled())  // somehow
		return;
	    recordingP = true;
	    play.setEnabled(false);
	    record.setText("Stop");
	    record.setActionCommand("Stop Recording");
	    record.setIcon(stopIcon);
	}

	// The line is opened only after the state check, so a refused call never starts capture.
	try {
	    line.open(recFormat);
	    line.start();
	} catch (Exception e) {
	    e.printStackTrace();
	    System.exit(1);
	}
	rthread = new RThread(line);
	rthread.start();
    }

    /**
     * Returns at once unless a recording is active; otherwise clearing recordingP ends RThread's
     * loop, and join waits until every captured byte is in the raw file before it is closed.
     */
    public void stopRecording() {
	// stop recording audio
	synchronized (stateLock) {
	    if (!record.isEnabled())
		return;
	    if (!recordingP)
		return;
	    recordingP = false;
	}
	// wait for it to stop..
	try {
	    rthread.join();
	    recTmp.close();
	    recTmp = null;
	    // convert the raw recording to a temporary WAV file
	    AudioInputStream recordedStream = new AudioInputStream(new FileInputStream(recRawf), recFormat, recRawf.length() / recFormat.getFrameSize());
	    recTmpf = File.createTempFile("wavz-record", ".wav", null);
	    recTmpf.deleteOnExit();
	    FileOutputStream fout = new FileOutputStream(recTmpf);
	    AudioSystem.write(recordedStream, AudioFileFormat.Type.WAVE, fout);
	    fout.close();
	    recordedStream.close();
	} catch (Exception e) {
	    e.printStackTrace();
	    System.exit(1);
	}

	synchronized (stateLock) {
	    try {
		// The recording is loaded like any file, which rebuilds every viewer while recTmpf stays
		// available to save.
		open(recTmpf.getPath());
	    } catch (Exception e) {
		e.printStackTrace();
		System.exit(1);
	    }

	    // reset buttons
	    play.setEnabled(true);
	    record.setText("Record");
	    record.setActionCommand("Record");
	    record.setIcon(recordIcon);
	}
	// Tells listeners registered on this panel that a recording has been stored.
	firePropertyChange("recorded", false, true);
    }

    /**
     * Width of the first viewer in pixels; before layout it is 0, so the panel width is used.
     * Every pixel/second conversion shares this width.
     */
    int displayWidth() {
	int w = views[0].view.getWidth();
	return (w == 0) ? getSize().width : w;
    }

    /**
     * The result is relative to startDisplay, so callers add it; e.g. a 2 s window over 400 px
     * maps offset 100 to 0.5 s.
     */
    public float pix2sec(int xoffset) {
	// convert viewer x offset to seconds
	float timerange = endDisplay-startDisplay;
	return ((float)xoffset / displayWidth()) * timerange;
    }

    /**
     * Takes absolute seconds; times outside the window give -1. E.g. a 1..3 s window over 400 px
     * maps 2 s to round(400 * 0.5) = 200.
     */
    public int sec2pix(float time) {
	// convert seconds to viewer x offset
	float width = displayWidth();
	float timerange = endDisplay-startDisplay;
	if (time > endDisplay || time < startDisplay)
	    return -1;
	return Math.round(width * ((time-startDisplay)/timerange));
    }

    /**
     * Sets the visible window on every viewer and syncs the scroll bar in frames of views[0]. The
     * listener is detached during setValues so the update doesn't reach adjustmentValueChanged and
     * zoom again.
     */
    public void zoom(float st, float et) {
	int v;
	for (v=0; v < views.length; v++)
	    views[v].view.zoom(st, et);
	startDisplay = st;
	endDisplay = et;
	// now: move scroll bar value (i.e. start point), without firing the listener.
	float dur = et-st;
	scroll.removeAdjustmentListener(this);
	// A window as long as the file collapses the bar; otherwise the value is the start frame, the
	// extent the visible frame count and the maximum the total frames, with a block step 20 frames
	// short of a page and a unit step of a tenth of the window.
	if (dur == (end - start)) {
	    scroll.setValues(0, 0, 0, 0);
	} else {
	    scroll.setValues(views[0].toFrames(st), views[0].toFrames(dur), 0, buffer.length);
	    scroll.setBlockIncrement(views[0].toFrames(dur)-20);
	    scroll.setUnitIncrement(views[0].toFrames(dur * 0.1f));
	}
	scroll.addAdjustmentListener(this);
    }

    /**
     * The pixel selection is turned into absolute seconds before zoom changes startDisplay;
     * afterwards the selection spans the whole new width.
     */
    public void zSel() {
	float st = pix2sec(startSel)+startDisplay;
	float et = pix2sec(endSel)+startDisplay;
	// zoom to selection
	zoom(st, et);
	// update views selected region:
	int v;
	startSel = 0;
	endSel = displayWidth();
	for (v=0; v < views.length; v++)
	    views[v].view.UpdateSelection(startSel, endSel);
    }

    public void zIn() {
	// Keeps the start and trims 20% of the range off the end, e.g. 0..10 s becomes 0..8 s.
	zoom(startDisplay, (endDisplay - (endDisplay-startDisplay)*0.2f));
    }
    
    public void zOut() {
	// Widens by 10% of the range on each side, clamped to 0 and end, e.g. 2..7 s becomes 1.5..7.5
	// s.
	float edge = (endDisplay-startDisplay)*0.1f;
	zoom(Math.max(startDisplay-edge, 0), Math.min(endDisplay+edge, end));
	// Both ends move inward by a tenth of the width, the end using the already moved start:
	// 100..300 becomes 120, then 300 - 18 = 282. With no selection the width is 0 and both stay
	// -1.
	startSel = Math.max(startSel, (int)(startSel+.1f*(endSel-startSel)));
	endSel= Math.min(endSel, (int)(endSel-.1f*(endSel-startSel)));
	int v;
	for (v=0; v < views.length; v++)
	    views[v].view.UpdateSelection(startSel, endSel);
    }

    public void zFull() {
	zoom(start, end);
    }

    /**
     * Dispatches on the command strings set on the buttons; Play and Record swap their commands to
     * "stop" and "Stop Recording" while active, so each button toggles.
     */
    public void actionPerformed(ActionEvent e) {
	String command = e.getActionCommand();
	if (command.equals("zoom-in")) {
	    if (startSel > -1)
		zSel();
	    else
		zIn();
	} else if (command.equals("zoom-out")) {
	    zOut();
	} else if (command.equals("zoom-full")) {
	    zFull();
	} else if (command.equals("Record")) {
	    record();
	} else if (command.equals("Stop Recording")) {
	    stopRecording();
	} else if (command.equals("stop")) {
	    stop();
	} else if (command.equals("play")) {
	    // play selected region?
	    if (startSel > -1)
		play(pix2sec(startSel)+startDisplay, pix2sec(endSel)+startDisplay);
	    else
		play(start, end);
	} else if (command.equals("vOpts")) {
	    // position, show the view dialog.
	    Point cur = getTopLevelAncestor().getLocation();
	    // Puts the dialog to the right by the viewer width, but no further than the screen width
	    // minus the dialog width, so its right edge stays on screen.
	    cur.setLocation(Math.min(cur.getX()+displayWidth(), (Toolkit.getDefaultToolkit().getScreenSize().width)-voDialog.getWidth()), cur.getY());
	    voDialog.setLocation(cur);
	    vOpts.setEnabled(false);
	    voDialog.setVisible(true);
	}
    }

    /**
     * Takes absolute seconds; if either end lies outside the window, the current selection is
     * kept.
     */
    public void setSelection(float startSec, float endSec) {
	int spix = sec2pix(startSec);
	int epix = sec2pix(endSec);
	if (spix == -1 || epix == -1)
	    return;
	startSel = spix;
	endSel = epix;
	for (int v=0; v < views.length; v++)
	    views[v].view.UpdateSelection(startSel, endSel);
    }

    /**
     * Unchecking a toggle removes its viewer; checking re-adds it at its saved row, and revalidate
     * lays out the remaining rows again.
     */
    public void itemStateChanged(ItemEvent e) {
	Object source = e.getItemSelectable();
	for (int v=0; v < views.length; v++) {
	    if (source == views[v].toggle) {
		if (e.getStateChange() == ItemEvent.DESELECTED)
		    remove(views[v].view);
		else
		    add(views[v].view, views[v].cons);
		revalidate();
	    }
	}
    }

    // We only have one scroll bar controlling all sub-viewer, so we
    // only need one adjustment listener.
    public void adjustmentValueChanged(AdjustmentEvent e) {
	// The scroll value is the start frame and the window keeps its width; a window running past
	// end is shifted back, e.g. end 10, width 3, start 8.5 gives 11.5, moved by 1.5 to zoom(7,
	// 10).
	if (e.getSource() == scroll) {
	    float ns = views[0].view.toSeconds(e.getValue());
	    float w = (endDisplay-startDisplay);
	    float ne = ns+w;
	    if (ne > end) {
		float del = ne-end;
		ns -= del;
		ne += del;
	    }
	    zoom(Math.max(ns, 0), Math.min(ne, end));
	}

    }

    /**
     * The selection starts with zero width at the press point, in the pressed viewer's own
     * coordinates.
     */
    public void mousePressed(MouseEvent e) {
	// Begin selecting region.
	startSel = endSel = e.getX();
    }

    /**
     * Dragging leftward leaves the end below the start, so the two are swapped.
     */
    public void mouseReleased(MouseEvent e) {
	// Finish region select: put the endpoints in order.
	if (startSel > endSel) {
	    int s = startSel;
	    startSel = endSel;
	    endSel = s;
	}
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    /**
     * A double-click on a transcript viewer selects and plays the event under the pointer; on any
     * other viewer it selects the whole visible width. Other click counts clear the selection.
     */
    public void mouseClicked(MouseEvent e) {
	// clear or zoom region.
	if (e.getClickCount() == 2) {
	    Point p = e.getPoint();
	    Viewer c = (Viewer)e.getSource();
	    if (c.type().equals("transcript")) {
	      TranscriptEvent token = ((TranscriptView)c).eventAt(p.x, p.y);
	      if (token != null) {
	          setSelection(token.start, token.end);
	          play(token.start, token.end);
	      }
	    } else {
	      // select the whole visible range
	      startSel = 0;
	      endSel = displayWidth()-1;
	      for (int v=0; v < views.length; v++)
		  views[v].view.UpdateSelection(startSel, endSel);
	    }
	} else {
	    // drop the previous selection:
	    endSel = -1;
	    startSel = -1;
	    for (int v=0; v < views.length; v++)
		views[v].view.UpdateSelection(startSel, endSel);
	}
    }

    public void mouseMoved(MouseEvent e) {
    }

    public void mouseDragged(MouseEvent e) {
	// Region selection operation.
	endSel = Math.max(Math.min(e.getX(), displayWidth()), 0);
	for (int v=0; v < views.length; v++)
	    views[v].view.UpdateSelection(startSel, endSel);
    }

    public void windowOpened(WindowEvent e) {
    }
    public void windowClosing(WindowEvent e) {
	voDialog.setVisible(false);
	vOpts.setEnabled(true);
    }
    public void windowClosed(WindowEvent e) {
    }
    public void windowIconified(WindowEvent e) {
    }
    public void windowDeiconified(WindowEvent e) {
    }
    public void windowActivated(WindowEvent e) {
    }
    public void windowDeactivated(WindowEvent e) {
    }

    /**
     * Writes buffer from st to et to an output line in blocks, moving the play bars after each
     * block and resetting buttons and bars when done or stopped.
     */
    class PThread extends Thread {
	float st, et;
	DataLine.Info info;

	PThread(float startSec, float endSec, DataLine.Info lineInfo) {
	    st = startSec;
	    et = endSec;
	    info = lineInfo;
	}

	public void run() {
	    // Block size in frames is the segment length capped at defaultBufferSize; the byte array
	    // is twice that for 16-bit samples.
	    int bufSize = Math.min(views[0].toFrames(et-st), defaultBufferSize);
	    int bufIndex = 0;
	    byte buf[] = new byte[bufSize*2];
	    try {
		SourceDataLine line = (SourceDataLine) AudioSystem.getLine(info);
		line.open(audioFormat, bufSize);

		line.start();

		// playingP is checked on every frame, so stop takes effect within one frame; the loop then
		// ends and drain and the reset below still run.
		for (int i = views[0].toFrames(st); i < views[0].toFrames(et); i++) {
		    synchronized (stateLock) {
			if (!playingP)
			    break;
		    }
		    // Low byte first, matching the little-endian audioFormat.
		    buf[bufIndex++] = (byte)(buffer[i] & 0x000000FF);
		    buf[bufIndex++] = (byte)((buffer[i] & 0x0000FF00) >> 8);
		    // Writes when the block is full or at the last frame, so a final short block is played
		    // too; the bars get the time of the last frame written.
		    if (bufIndex >= bufSize * 2 || i == views[0].toFrames(et)-1) {
			line.write(buf, 0, bufIndex);
			for (int v=0; v < views.length; v++)
			    views[v].view.updatePlayBar(views[v].view.toSeconds(i));
			bufIndex = 0;
		    }
		}
		line.drain();
		line.close();
		synchronized(stateLock) {
		    playingP = false;
		    play.setText("Play");
		    play.setActionCommand("play");
		    play.setIcon(playIcon);
		    record.setEnabled(true);
		    for (int v=0; v < views.length; v++)
			 views[v].view.playBar = -1;
		}
	    } catch (Exception e) {
		e.printStackTrace();
		System.exit(1);
	    }
	}
    }

    /**
     * Copies captured bytes from the line into the raw temp file in BufSize blocks until
     * recordingP is cleared or a read comes back short.
     */
    class RThread extends Thread {
	TargetDataLine line;

	RThread(TargetDataLine targetLine) {
	    line = targetLine;
	}

	public void run() {
	    int nread=-1;
	    try {
		// Either exit leaves the block just read unwritten here; it is written after the line is
		// stopped.
		while( (nread = line.read(buffer, 0, BufSize)) == BufSize) {
		    synchronized(stateLock) {
			if (!recordingP)
			    break;
		    }
		    recTmp.write(buffer);
		}

		line.stop();

		// The block read before the loop ended is written after the line is stopped; then any data
		// still buffered is copied out, the last short block too.
		if (nread > 0)
		    recTmp.write(buffer, 0, nread);
		// write any remaining data.
		while( (nread = line.read(buffer, 0, BufSize)) > 0)
		    recTmp.write(buffer, 0, nread);

		line.flush();
		line.close();
	    } catch (Exception e) {
		e.printStackTrace();
		System.exit(1);
	    }
	}

	/**
	 * 2048 bytes is 1024 frames of recFormat.
	 */
	int BufSize = 2048;
	byte buffer[] = new byte[BufSize];
    }

    /**
     * Upper bound in frames on each playback block.
     */
    static int defaultBufferSize = 1000;
    JScrollBar scroll;
    JToolBar bar;
    JPanel dPanel;
    JButton zoomIn, zoomOut, zoomFull, play, record, vOpts;
    JDialog voDialog = new JDialog();
    /**
     * Resolved relative to the audio package on the class path when the class is loaded.
     */
    static ImageIcon playIcon=new ImageIcon(AudioViewer.class.getResource("icons/toolbarButtonGraphics/media/Play16.gif"), "Play Audio");
    static ImageIcon stopIcon=new ImageIcon(AudioViewer.class.getResource("icons/toolbarButtonGraphics/media/Stop16.gif"), "Stop Audio");
    static ImageIcon recordIcon=new ImageIcon(AudioViewer.class.getResource("icons/toolbarButtonGraphics/general/Stop16.gif"), "Record Audio");
    static ImageIcon zoomInIcon=new ImageIcon(AudioViewer.class.getResource("icons/toolbarButtonGraphics/general/ZoomIn16.gif"), "Zoom In");
    static ImageIcon zoomOutIcon=new ImageIcon(AudioViewer.class.getResource("icons/toolbarButtonGraphics/general/ZoomOut16.gif"), "Zoom Out");
    static ImageIcon zoomFullIcon=new ImageIcon(AudioViewer.class.getResource("icons/toolbarButtonGraphics/general/Zoom16.gif"), "Zoom Full");

    /**
     * Fallback for headerless files: 8 kHz, 16-bit, mono, signed, little-endian.
     */
    public static AudioFormat defaultFormat = new AudioFormat(8000.0f,  16, 1, true, false);
    /**
     * Capture format, 16 kHz in the same layout; the raw file and its WAV conversion both use it.
     */
    public static AudioFormat recFormat = new AudioFormat(16000.0f,  16, 1, true, false);
    /**
     * WAV copy of the last recording, set by stopRecording and read by save and isRecorded.
     */
    public File recTmpf = null;
    /**
     * Headerless capture that RThread writes through recTmp.
     */
    File recRawf = null;
    FileOutputStream recTmp = null;

    /**
     * Header of the loaded file, or an SND header built for raw input.
     */
    public AudioFileFormat format;
    /**
     * Converted 16-bit mono format; its frame rate gives end, and play opens its line with it.
     */
    AudioFormat audioFormat;
    /**
     * One sample per frame of the whole file, read by every viewer and by PThread.
     */
    short buffer[];
    float start, end;
    PThread pthread;
    RThread rthread;
    /**
     * Both flags are read and written only while holding stateLock, by the UI thread and the
     * worker threads.
     */
    boolean playingP=false;
    boolean recordingP=false;
    Object stateLock=new Object();
    /**
     * Selection ends in viewer pixels; -1 in both means none.
     */
    int startSel, endSel;
    /**
     * Visible window in absolute seconds.
     */
    float startDisplay, endDisplay;
    public Object viewDescriptor[][];

    /**
     * Stays null until a file is opened; zooming, selecting and playing all index into it.
     */
    ViewInfo views[] = null;
    boolean enableRecord = false;

    /**
     * Ties a viewer to its toolbar toggle, row weight and saved grid constraints.
     */
    class ViewInfo {
	String name;
	Viewer view;
	JCheckBox toggle;
	float yWeight;
	GridBagConstraints cons;

	ViewInfo(AudioViewer parent, Object []info) throws Exception {
	    // 0 - name
	    // 1 - viewer type
	    // 2 - enabled
	    // 3 - (y) weight
		// special
	    // 4 - Payload (transcript file or events)
	    // 5 - color
	    super();
	    // Frames per second of the loaded file, e.g. 16000 samples over 2 s gives 8000.
	    float fps = buffer.length / (end - start);
	    name = (String) info[0];
	    // Column 2 shows the view at start only when the string reads "true", ignoring case;
	    // anything else starts it hidden.
	    toggle = new JCheckBox(name, Boolean.valueOf((String) info[2]).booleanValue());
	    toggle.addItemListener(parent);
	    toggle.setFocusable(false);
	    toggle.setFont(new Font("Dialog", Font.PLAIN, 10));
	    yWeight = Float.valueOf((String) info[3]);

	    // "transcript" takes its payload as a string and "mlf-transcript" as an event array; both
	    // read column 5 through Color.decode.
	    if (info[1].equals("waveform"))
		view = new WaveformView(buffer, fps);
	    else if (info[1].equals("spectrogram"))
		view = new SpectrumView(buffer, fps);
	    else if (info[1].equals("transcript")) {
		 view = new TranscriptView(buffer, fps, (String) info[4], Color.decode((String) info[5]));}
	    else if (info[1].equals("mlf-transcript")) {
       view = new TranscriptView(buffer, fps, (TranscriptEvent [])info[4], Color.decode((String) info[5]));}
	    view.addMouseListener(parent);
	    view.addMouseMotionListener(parent);
	}

	/**
	 * Pixel and scroll conversions to frames go through the wrapped viewer.
	 */
	int toFrames(float sec) {
	    return view.toFrames(sec);
	}
    }
}
