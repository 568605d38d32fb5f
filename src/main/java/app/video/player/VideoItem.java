package app.video.player;

/**
 * Holder for one listed video. The size and duration are kept as text, not as numbers.
 */
public class VideoItem
{
  // The row's _ID in the media provider
  public long id;
  public String path;
  public String name;
  public String size;
  public String duration;

  public VideoItem(long id, String path, String name, String size, String duration)
  {
    this.id = id;
    this.path = path;
    this.name = name;
    this.size = size;
    this.duration = duration;
  }
}
