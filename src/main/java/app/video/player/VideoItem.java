package app.video.player;

/**
 * Holder for one listed video. The duration is kept as text, not as a number.
 */
public class VideoItem
{
  public String path;
  public String name;
  public String duration;
  public String mimeType;

  public VideoItem(long id, String path, String name, String duration, String mime)
  {
    this.path = path;
    this.name = name;
    this.duration = duration;
    this.mimeType = mime;
  }
}
