package audio;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Arrays;

import javax.swing.JFrame;

/**
 * Shows an audio file (a WAV, or headerless audio read as 8 kHz 16-bit mono) in an AudioViewer
 * with recording allowed: the waveform, the spectrogram and, when a second argument names a
 * transcript file, the transcript.
 */
public class AudioViewerExample {
  public static void main(String[] args) throws Exception {
    frame(args[0], args.length > 1 ? args[1] : null).setVisible(true);
  }

  /*
   * Builds the window around the viewer; closing it closes the viewer and ends the program.
   */
  static JFrame frame(String audioPath, String transcriptPath) throws Exception {
    String views[][] = {
      {"Waveform", "waveform", "true", "1.0"},
      {"Spectrogram", "spectrogram", "true", "1.0"},
      {"Transcript", "transcript", "true", "0.2", transcriptPath, "#303030"}};
    final AudioViewer viewer = new AudioViewer(audioPath, true, Arrays.copyOf(views, transcriptPath == null ? 2 : 3));
    JFrame frame = new JFrame("AudioViewer: " + audioPath);
    frame.add(viewer);
    frame.setSize(1000, 600);
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    frame.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        viewer.close();
      }
    });
    return frame;
  }
}
