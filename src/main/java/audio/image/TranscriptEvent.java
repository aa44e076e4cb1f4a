package audio.image;

// SKELETON (issue 5)
public class TranscriptEvent {
  public float start, end, score;
  public String event;
  public TranscriptEvent(float start, float end, String event, float score) {
    this.start = start; this.end = end; this.event = event; this.score = score;
  }
}
