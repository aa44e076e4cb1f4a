package audio.image;

/*
 * A labelled event of a transcript, from start to end in seconds, with a score in 0..1.
 */
public class TranscriptEvent {
  public float start, end, score;
  public String event;
  public TranscriptEvent(float start, float end, String event, float score) {
    this.start = start; this.end = end; this.event = event; this.score = score;
  }
}
