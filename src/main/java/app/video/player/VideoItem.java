package app.video.player;

/**
 * Holder for one listed video. The size and duration are kept as text, not as numbers.
 */
public class VideoItem
{
  public String path;
  public String name;
  public String size;
  public String duration;

  public VideoItem(long id, String path, String name, String size, String duration)
  {
    this.path = path;
    this.name = name;
    this.size = size;
    this.duration = duration;
  }
}
