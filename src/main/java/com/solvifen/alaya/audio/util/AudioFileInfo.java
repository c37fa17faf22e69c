/*
 * Collects MediaStore metadata for one audio file path. The constructor first derives a title from
 * the file name. queryMediaInfo then looks up the row whose DATA column matches the path and
 * copies its columns into fields through the column helpers. Any exception there is printed, and
 * the fields keep what they held. The rest are plain getters and setters, and genre is only ever
 * set through its setter.
 */
package com.solvifen.alaya.audio.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class AudioFileInfo {
  public AudioFileInfo(Context context, String filePath) {
    this.context = context;
    this.filePath = filePath;
    // Set before the query so a title exists even if the lookup fails; for "/music/take1.mp3" it
    // is "take1". This call sits outside the try, so a path that makes fileBaseName throw fails
    // the constructor.
    this.title = fileBaseName(filePath);
    try {
      queryMediaInfo();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void queryMediaInfo() {
    String where;
    // Picks the MediaStore volume URI the path belongs to, so the query runs against that volume's
    // audio table.
    Uri uri = MediaStore.Audio.Media.getContentUriForPath(filePath);

    String[] projection = {
      MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
      MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DISPLAY_NAME,
      MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.YEAR, MediaStore.Audio.Media.DURATION,
      MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DATE_ADDED,
      MediaStore.Audio.Media.MIME_TYPE
    };
    where = MediaStore.Audio.Media.DATA + " LIKE ?";
    // The full path is passed as the LIKE argument with no wildcards added. An unknown column in
    // the helpers makes getColumnIndexOrThrow throw, and the constructor's catch absorbs that.
    Cursor cursor =
        context.getContentResolver().query(uri, projection, where, new String[] {filePath}, null);

    try {
      // With no matching row only title, artist, album, year, id and MIME type are reset; display
      // name, data path, duration, size and date added keep their field defaults.
      if (cursor.getCount() == 0) {
        this.title = fileBaseName(filePath);
        this.artist = "";
        this.album = "";
        this.year = -1;
        this.mId = "";
        this.mimeType = "";
        return;
      }

      // Only the first row is read when several match.
      cursor.moveToFirst();
      this.title = getStringColumn(cursor, MediaStore.Audio.Media.TITLE);
      if ((this.title == null) || (this.title.length() == 0)) {
        this.title = fileBaseName(filePath);
      }

      // These may end up null rather than "", because getStringColumn turns empty values into
      // null.
      this.mId = getStringColumn(cursor, MediaStore.Audio.Media._ID);
      this.artist = getStringColumn(cursor, MediaStore.Audio.Media.ARTIST);
      this.album = getStringColumn(cursor, MediaStore.Audio.Media.ALBUM);
      this.displayName = getStringColumn(cursor, MediaStore.Audio.Media.DISPLAY_NAME);
      this.dataPath = getStringColumn(cursor, MediaStore.Audio.Media.DATA);
      this.year = getIntColumn(cursor, MediaStore.Audio.Media.YEAR);
      this.duration = getLongColumn(cursor, MediaStore.Audio.Media.DURATION);
      this.mSize = getIntColumn(cursor, MediaStore.Audio.Media.SIZE);
      this.dateAdded = getLongColumn(cursor, MediaStore.Audio.Media.DATE_ADDED);
      this.mimeType = getStringColumn(cursor, MediaStore.Audio.Media.MIME_TYPE);
      // 秒转换为毫秒
      this.dateAdded *= 1000;
    } finally {
      // Also runs on the early return for an empty result, so the cursor is closed on every path
      // out of the try.
      cursor.close();
    }
  }

  /**
   * Returns the column's text, or null when it is null or empty; an unknown column name throws
   * IllegalArgumentException.
   */
  private String getStringColumn(Cursor cursor, String columnName) {
    String value = cursor.getString(cursor.getColumnIndexOrThrow(columnName));
    if ((value != null) && (value.length() > 0)) {
      return value;
    } else {
      return null;
    }
  }

  private int getIntColumn(Cursor cursor, String columnName) {
    Integer value = cursor.getInt(cursor.getColumnIndexOrThrow(columnName));
    if (value != null) {
      return value.intValue();
    } else {
      return -1;
    }
  }

  /**
   * A stored 0 comes back as -1, so callers see -1 for a zero duration or date.
   */
  private long getLongColumn(Cursor cursor, String columnName) {
    long value = cursor.getLong(cursor.getColumnIndexOrThrow(columnName));
    if (value != 0) {
      return value;
    } else {
      return -1;
    }
  }

  /**
   * Keeps the text between the last '/' and the last '.': "/a/b/song.mp3" gives "song", and a path
   * with no '/' starts at index 0. The path must have a '.' after its last '/', or substring
   * throws.
   */
  private String fileBaseName(String filePath) {
    int position = filePath.lastIndexOf('/') + 1;
    int lastDot = filePath.lastIndexOf('.');
    return filePath.substring(position, lastDot);
  }

  public String getId() {
    return mId;
  }

  public void setId(String mId) {
    this.mId = mId;
  }

  public String getFilePath() {
    return filePath;
  }

  public void setFilePath(String filePath) {
    this.filePath = filePath;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getArtist() {
    return artist;
  }

  public void setArtist(String artist) {
    this.artist = artist;
  }

  public String getDataPath() {
    return dataPath;
  }

  public void setDataPath(String dataPath) {
    this.dataPath = dataPath;
  }

  public String getAlbum() {
    return album;
  }

  public void setAlbum(String album) {
    this.album = album;
  }

  public String getGenre() {
    return genre;
  }

  public void setGenre(String genre) {
    this.genre = genre;
  }

  public String getDisplayName() {
    return displayName;
  }

  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  public String getMimeType() {
    return mimeType;
  }

  public void setMimeType(String mimeType) {
    this.mimeType = mimeType;
  }

  public long getDuration() {
    return duration;
  }

  public void setDuration(long duration) {
    this.duration = duration;
  }

  public int getSize() {
    return this.mSize;
  }

  public void setSize(int size) {
    this.mSize = size;
  }

  public int getYear() {
    return year;
  }

  public void setYear(int year) {
    this.year = year;
  }

  public long getDateAdded() {
    return dateAdded;
  }

  public void setDateAdded(long dateAdded) {
    this.dateAdded = dateAdded;
  }

  private Context context;
  private Uri genreUri = MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI;
  private String mId = "";
  private String filePath = "";
  private String title = "";
  private String artist = "";
  private String album = "";
  private String genre = "";
  private String displayName = "";
  private String dataPath = "";
  private String mimeType = "";

  private long duration = 0;
  private int mSize = 0;
  private int year = -1;
  private long dateAdded = 0;
}
