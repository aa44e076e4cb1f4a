/*
 * Tests AudioViewer as AudioViewerExample builds it: each test packs the example's window without
 * showing it and drives the viewer through its buttons, scroll bar, mouse events and public
 * fields. The tests cover opening files, zooming, selecting, playing, recording, saving, and the
 * view options dialog. The tests share two files with the sound device. viewer() rewrites RECORD
 * and deletes PLAYED before each build, and played() reads PLAYED once the play button turns back
 * to "Play". So played() is only meaningful after the caller has started playing.
 */
package audio;

import static org.junit.Assert.*;

import audio.image.TranscriptEvent;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.junit.Test;

/* Runs under xvfb-run with the stand-in sound device of stubs/asound.conf. */
public class AudioViewerTest {
  static final int N = 16000;  // one second at 16 kHz
  /**
   * Two different ramps, so recorded input cannot pass for the opened audio; the values wrap at 16
   * bits, e.g. 1000 * 37 = 37000 is stored as -28536.
   */
  static final short[] AUDIO = samples(N, 37), INPUT = samples(N / 2, -5);

  /**
   * Gives the environment variable's value, or dflt when it is not set.
   */
  static String env(String name, String dflt) {
    return System.getenv(name) == null ? dflt : System.getenv(name);
  }
  /**
   * The device writes what it plays to PLAYED and reads its capture input from RECORD; both paths
   * can be moved with AUDIO_PLAY_FILE and AUDIO_RECORD_FILE.
   */
  static final File PLAYED = new File(env("AUDIO_PLAY_FILE", "/tmp/audio-play.raw")),
    RECORD = new File(env("AUDIO_RECORD_FILE", "/tmp/audio-record.raw"));

  static short[] samples(int n, int step) {
    short[] s = new short[n];
    for (int i = 0; i < n; i++)
      s[i] = (short)(i * step);
    return s;
  }

  /**
   * 16-bit little-endian PCM, two bytes a sample: 37 becomes 0x25, 0x00.
   */
  static byte[] bytes(short[] s) {
    ByteBuffer b = ByteBuffer.allocate(2 * s.length).order(ByteOrder.LITTLE_ENDIAN);
    b.asShortBuffer().put(s);
    return b.array();
  }

  /**
   * Reverse of bytes(); an odd trailing byte is dropped by the division.
   */
  static short[] shorts(File f) throws Exception {
    short[] s = new short[(int)f.length() / 2];
    ByteBuffer.wrap(Files.readAllBytes(f.toPath())).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(s);
    return s;
  }

  static File temp(String suffix) throws Exception {
    File f = File.createTempFile("viewer", suffix);
    f.deleteOnExit();
    return f;
  }

  /* The viewer of the example's window, laid out but not shown, on AUDIO as a 16 kHz WAV or headerless. */
  static AudioViewer viewer(boolean header, boolean transcript) throws Exception {
    // The stand-in offers a capture line only if its recording file exists.
    Files.write(RECORD.toPath(), bytes(INPUT));
    // Deleted so that played() fails rather than reading a file left over from an earlier test.
    PLAYED.delete();
    File f = temp(".wav"), t = temp(".txt");
    // A 16 kHz mono WAV of N frames, or the same bytes with no header under a .wav name.
    if (header)
      AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(bytes(AUDIO)), new AudioFormat(16000, 16, 1, true, false), N),
                        AudioFileFormat.Type.WAVE, f);
    else
      Files.write(f.toPath(), bytes(AUDIO));
    // One event, "token", from 0.25 s to 0.5 s.
    Files.write(t.toPath(), "0.25 0.5 token\n".getBytes());
    JFrame frame = AudioViewerExample.frame(f.getPath(), transcript ? t.getPath() : null);
    // Layout without showing gives the views their sizes, which pixel positions in the tests
    // depend on.
    frame.pack();
    // The viewer is the only component that frame() adds to the content pane.
    return (AudioViewer) frame.getContentPane().getComponent(0);
  }

  /* Waits for the playing started by the caller to end, and returns what the stand-in received. */
  static short[] played(AudioViewer v) throws Exception {
    assertEquals("Stop", v.play.getText());
    // Polls for at most 500 * 10 ms = 5 s.
    for (int i = 0; i < 500 && v.play.getText().equals("Stop"); i++)
      Thread.sleep(10);
    assertEquals("Play", v.play.getText());
    return shorts(PLAYED);
  }

  /**
   * Dispatched synchronously at (x, 5), with no modifiers and the given click count.
   */
  static void mouse(Component c, int id, int x, int clicks) {
    c.dispatchEvent(new MouseEvent(c, id, 0, 0, x, 5, clicks, false));
  }

  @Test
  public void opens() throws Exception {
    AudioViewer v = viewer(true, true);
    assertArrayEquals(AUDIO, v.buffer);
    // 16000 frames in a 16 kHz WAV last 1 s.
    assertEquals(1f, v.end, 0f);
    String views = "";
    for (AudioViewer.ViewInfo i : v.views)
      views += i.name + ":" + i.view.type() + " ";
    assertEquals("Waveform:waveform Spectrogram:spectrogram Transcript:transcript ", views);
    v = viewer(false, false);
    assertArrayEquals(AUDIO, v.buffer);
    // Headerless audio is read as 8 kHz, so the same 16000 samples last 2 s, and no transcript
    // means two views.
    assertEquals(2f, v.end, 0f);
    assertEquals(2, v.views.length);
    // big-endian stereo is read as its 16-bit samples
    ByteBuffer stereo = ByteBuffer.allocate(4 * N);
    for (short s : AUDIO)
      stereo.putShort(s).putShort(s);
    File aif = temp(".aif");
    AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(stereo.array()), new AudioFormat(16000, 16, 2, true, true), N),
                      AudioFileFormat.Type.AIFF, aif);
    v.open(aif.getPath());
    assertArrayEquals(AUDIO, v.buffer);
    // an mlf-transcript row carries its events
    v = new AudioViewer(aif.getPath(), new Object[][] {{"Events", "mlf-transcript", "true", "0.2",
                                                        new TranscriptEvent[] {new TranscriptEvent(0.25f, 0.5f, "token", 1)}, "#303030"}});
    // At 100 pixels for 1 s, x = 30 is 0.3 s, inside 0.25..0.5.
    v.views[0].view.setSize(100, 20);
    assertEquals("token", ((TranscriptView) v.views[0].view).eventAt(30, 0).event);
  }

  @Test
  public void zooms() throws Exception {
    AudioViewer v = viewer(true, false);
    v.zoomIn.doClick();
    assertEquals(0.8f, v.endDisplay, 1e-6f);
    v.scroll.setValue(N / 10);
    // N / 10 samples is 0.1 s; the 0.8 s width is kept, so the range becomes 0.1..0.9.
    assertEquals(0.1f, v.startDisplay, 1e-6f);
    assertEquals(0.9f, v.endDisplay, 1e-6f);
    assertEquals(N / 10, v.views[1].view.displayStart);
    v.zoomOut.doClick();
    // The width grows from 0.8 to 0.96 about the centre 0.5, giving 0.02..0.98.
    assertEquals(0.02f, v.startDisplay, 1e-6f);
    assertEquals(0.98f, v.endDisplay, 1e-6f);
    v.zoomFull.doClick();
    assertEquals(N, v.views[0].view.displayEnd);
    assertEquals(0, v.scroll.getMaximum());
    v.setSelection(0.25f, 0.5f);
    // With a selection, zooming in shows just the selection, to within 2 ms, and the selection
    // then spans the display.
    v.zoomIn.doClick();
    assertEquals(0.25f, v.startDisplay, 2e-3f);
    assertEquals(0.5f, v.endDisplay, 2e-3f);
    assertEquals(v.displayWidth(), v.endSel);
  }

  @Test
  public void selectsWithMouse() throws Exception {
    AudioViewer v = viewer(true, true);
    Viewer w = v.views[0].view, t = v.views[2].view;
    mouse(w, MouseEvent.MOUSE_PRESSED, 300, 1);
    mouse(w, MouseEvent.MOUSE_DRAGGED, 100, 1);
    mouse(w, MouseEvent.MOUSE_RELEASED, 100, 1);
    // Dragging right to left still gives start < end.
    assertEquals(100, v.startSel);
    assertEquals(300, v.endSel);
    // The selection is shared with the other views.
    assertEquals(100, t.startX);
    mouse(w, MouseEvent.MOUSE_CLICKED, 100, 1);
    assertEquals(-1, v.startSel);
    assertEquals(-1, t.endX);
    mouse(w, MouseEvent.MOUSE_CLICKED, 100, 2);
    assertEquals(0, v.startSel);
    assertEquals(v.displayWidth() - 1, v.endSel);
    // 3/8 of the width is 0.375 s, inside "token", so the double click selects that event and
    // plays it.
    mouse(t, MouseEvent.MOUSE_CLICKED, t.getWidth() * 3 / 8, 2);
    assertEquals(v.sec2pix(0.25f), v.startSel);
    assertEquals(v.sec2pix(0.5f), v.endSel);
    assertArrayEquals(Arrays.copyOfRange(AUDIO, N / 4, N / 2), played(v));
  }

  @Test
  public void playsSelection() throws Exception {
    AudioViewer v = viewer(true, false);
    v.setSelection(0.25f, 0.5f);
    v.play.doClick();
    // Playback runs from the selection's pixels converted back to frames, so rounding to pixels
    // decides the range, not exactly 0.25 s to 0.5 s.
    int a = v.views[0].toFrames(v.pix2sec(v.startSel)), b = v.views[0].toFrames(v.pix2sec(v.endSel));
    assertArrayEquals(Arrays.copyOfRange(AUDIO, a, b), played(v));
  }

  @Test(timeout = 20000)
  public void records() throws Exception {
    AudioViewer v = viewer(true, false);
    v.record.doClick();
    // The stand-in does not keep time: stop as soon as the input has been read.
    while (v.recRawf.length() < 2 * INPUT.length)
      Thread.sleep(1);
    v.record.doClick(0);
    assertArrayEquals(INPUT, Arrays.copyOf(v.buffer, INPUT.length));
    // The recorded audio comes first in the buffer.
    assertTrue(v.isRecorded(null));
    File wav = temp(".wav"), raw = temp(".raw");
    v.save(wav.getPath(), "wav");
    v.save(raw.getPath(), "raw");
    // The saved WAV has as many frames as the buffer has samples.
    assertEquals(v.buffer.length, AudioSystem.getAudioFileFormat(wav).getFrameLength());
    assertArrayEquals(v.buffer, shorts(raw));
  }

  /**
   * The values of the view's parameters, in map order, for comparing before and after.
   */
  static String values(Viewer w) {
    String s = "";
    for (ViewParameter p : w.params.values())
      s += p.getValue() + " ";
    return s;
  }

  static void click(JToolBar bar, int i) throws Exception {
    ((JButton) bar.getComponent(i)).doClick();
    // Waits until the event queue has handled what the click posted.
    SwingUtilities.invokeAndWait(() -> {});
  }

  @Test
  public void hidesViewsAndSetsOptions() throws Exception {
    AudioViewer v = viewer(true, true);
    // Opens the view options dialog.
    v.vOpts.doClick();
    assertTrue(v.voDialog.isVisible());
    for (int k = 0; k < v.views.length; k++) {
      Viewer w = v.views[k].view;
      // Each toggle removes the view from the viewer, and a second click adds it back.
      v.views[k].toggle.doClick();
      assertNull(w.getParent());
      v.views[k].toggle.doClick();
      assertSame(v, w.getParent());
      // Each view's panel in the dialog holds a toolbar first: button 1 restores the defaults and
      // button 0 marks the view dirty.
      JToolBar bar = (JToolBar) ((JPanel) v.dPanel.getComponent(k)).getComponent(0);
      String defaults = values(w);
      for (ViewParameter p : w.params.values())
        if (p.getControl() instanceof JComboBox)
          ((JComboBox) p.getControl()).setSelectedIndex(((JComboBox) p.getControl()).getSelectedIndex() == 0 ? 1 : 0);
      assertNotEquals(defaults, values(w));
      click(bar, 1);
      assertEquals(defaults, values(w));
      // Cleared so that the next assertion shows that button 0 set it.
      w.dirty = false;
      click(bar, 0);
      assertTrue(w.dirty);
    }
    v.voDialog.dispose();
  }
}
