/*
 * Picks a reader by file extension. A static block fills an extension-to-factory map and an
 * extension list from readerFactories. open() lowercases the file name, takes the text after its
 * last dot and looks up that factory; it then creates a reader, attaches the progress listener and
 * loads the file. It throws for a missing file and returns null when the name has no extension or
 * none matches.
 */
package app.media.reader;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;

public class MediaReader
{
  public interface ReaderFactory
  {
    public MediaReader create();

    public String[] getExtensions();
  }

  public interface ProgressListener
  {
    public boolean onProgress(double pct);
  }

  public static ReaderFactory readerFactories[] = new ReaderFactory[] {
    Mp3ReaderFactory.getFactory(), WavReaderFactory.getFactory(), M4aReaderFactory.getFactory()
  };

  public static HashMap<String,ReaderFactory> formatsByExtension = new HashMap<>();
  public static ArrayList<String> supportedExtensions = new ArrayList<>();

  static {
    // An extension listed by two factories appears twice in supportedExtensions, and the map keeps
    // the later factory. Keys must be lowercase, since open() only looks up lowercased names.
    for (ReaderFactory f : readerFactories) {
      for (String ext : f.getExtensions()) {
        supportedExtensions.add(ext);
        formatsByExtension.put(ext, f);
      }
    }
  }

  public File file = null;
  public ProgressListener progressListener = null;

  public MediaReader() { }

  public static MediaReader open(String file, ProgressListener progressListener)
    throws FileNotFoundException
  {
    File f = new File(file);
    if (!f.exists()) {
      throw new FileNotFoundException(file);
    }
    // For "Song.Final.MP3" this gives ["song","final","mp3"], so "mp3" is looked up. "track" and
    // "track." both give one part, because split drops trailing empty strings, so they return
    // null.
    String parts[] = f.getName().toLowerCase().split("\\.");
    if (parts.length < 2) return null;

    ReaderFactory factory = formatsByExtension.get(parts[parts.length-1]);
    if (factory == null) return null;

    MediaReader r = factory.create();
    r.progressListener = progressListener;
    r.load(f);
    return r;
  }

  // Base stubs; the readers created by the factories supply the real behaviour.
  public String getMimeType()
  {
    throw null;
  }

  public int getSampleTime(int i) { return -1; }

  public int getSampleCount()
  {
    throw null;
  }

  public int[] getWaveform()
  {
    throw null;
  }

  public int getSampleRate()
  {
    throw null;
  }

  public int getChannelCount()
  {
    throw null;
  }

  public int getBitDepth()
  {
    throw null;
  }

  public void load(File f)
  {
    throw null;
  }

  public void loadRange(File f, int sampleStart, int sampleEnd)
  {
    throw null;
  }
}
