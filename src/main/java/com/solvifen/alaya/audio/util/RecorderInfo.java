/*
 * Holds one recording's metadata and moves it between a database cursor and a Parcel. The cursor
 * constructor reads the columns named in Columns. writeToParcel and readFromParcel handle the same
 * eight fields in the same order, and CREATOR rebuilds instances through the private Parcel
 * constructor. Scene, gain, size, createTime and the temporary flag are not parceled, so a copy
 * made from a Parcel has their defaults.
 */
package com.solvifen.alaya.audio.util;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;

public class RecorderInfo implements Parcelable {

  private static final long serialVersionUID = 6946603044692578439L;
  private int mId;
  private String path;
  private String mName;
  private String mark;
  private long duration;
  private String scene;
  private int order;
  private String stereo;
  private String release;
  private double gain;
  /**
   * True only for instances built by the name-only constructor.
   */
  private boolean temporary = false;
  private long size;
  private long createTime;

  public RecorderInfo() {}

  /**
   * Reads by column name, so the column order in the query does not matter; scene, gain and size
   * are not read and keep their defaults.
   */
  public RecorderInfo(Cursor cursor) {
    mId = cursor.getInt(cursor.getColumnIndex(Columns.COLUMN_ID));
    path = cursor.getString(cursor.getColumnIndex(Columns.PATH));
    mName = cursor.getString(cursor.getColumnIndex(Columns.NAME));
    duration = cursor.getLong(cursor.getColumnIndex(Columns.DURATION));
    createTime = cursor.getLong(cursor.getColumnIndex(Columns.CREATE_TIME));
    mark = cursor.getString(cursor.getColumnIndex(Columns.MARK));
    order = cursor.getInt(cursor.getColumnIndex(Columns.RECORDER_ORDER));
    stereo = cursor.getString(cursor.getColumnIndex(Columns.RECORDER_STEREO));
    release = cursor.getString(cursor.getColumnIndex(Columns.RECORDER_RELEASE));
  }

  /**
   * Marks the record temporary; every other field keeps its default, including an id of 0 and a
   * null path.
   */
  public RecorderInfo(String mName) {
    this.temporary = true;
    this.mName = mName;
  }

  private RecorderInfo(Parcel in) {
    readFromParcel(in);
  }

  public int getId() {
    return mId;
  }

  public void setId(int id) {
    this.mId = id;
  }

  public int getOrder() {
    return order;
  }

  public void setOrder(int order) {
    this.order = order;
  }

  public String getPath() {
    return path;
  }

  public void setPath(String path) {
    this.path = path;
  }

  public String getName() {
    return mName;
  }

  public void setName(String name) {
    this.mName = name;
  }

  public double getGain() {
    return gain;
  }

  public void setGain(double gain) {
    this.gain = gain;
  }

  public String getScene() {
    return scene;
  }

  public void setScene(String scene) {
    this.scene = scene;
  }

  public long getSize() {
    return size;
  }

  public void setSize(long size) {
    this.size = size;
  }

  public long getCreateTime() {
    return createTime;
  }

  public void setCreateTime(long createTime) {
    this.createTime = createTime;
  }

  public void setMark(String mark) {
    this.mark = mark;
  }

  public String getMark() {
    return mark;
  }

  public void setDuration(long mDuration) {
    this.duration = mDuration;
  }

  public long getDuration() {
    return duration;
  }

  public boolean isTemporary() {
    return temporary;
  }

  public String getStereo() { return stereo; }

  public void setStereo(String stereo) { this.stereo = stereo; }

  public String getRelease() { return release; }

  public void setRelease(String release) { this.release = release; }

  /**
   * Gives "name:take1---order:3" for a record named take1 with order 3.
   */
  @Override
  public String toString() {
    StringBuilder recordInfo = new StringBuilder();
    recordInfo.append("name:");
    recordInfo.append(mName);
    recordInfo.append("---");
    recordInfo.append("order:");
    recordInfo.append(order);
    return recordInfo.toString();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * The read order must mirror writeToParcel exactly: int id, path, name, mark, long duration, int
   * order, stereo, release. Changing one side without the other misreads every later field.
   */
  private void readFromParcel(Parcel in) {
    mId = in.readInt();
    path = in.readString();
    mName = in.readString();
    mark = in.readString();
    duration = in.readLong();
    order = in.readInt();
    stereo = in.readString();
    release = in.readString();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(mId);
    dest.writeString(path);
    dest.writeString(mName);
    dest.writeString(mark);
    dest.writeLong(duration);
    dest.writeInt(order);
    dest.writeString(stereo);
    dest.writeString(release);
  }

  /**
   * Required by Parcelable; createFromParcel delegates to the private Parcel constructor.
   */
  public static final Creator<RecorderInfo> CREATOR =
      new Creator<RecorderInfo>() {
        @Override
        public RecorderInfo[] newArray(int size) {
          return new RecorderInfo[size];
        }

        @Override
        public RecorderInfo createFromParcel(Parcel in) {
          return new RecorderInfo(in);
        }
      };

  /**
   * Column names for the recordings table; COLUMN_ID has the same value as BaseColumns._ID. FORMAT
   * and SAMPLING_RATE are not read by the cursor constructor.
   */
  public static final class Columns implements BaseColumns {
    private Columns() {}

    public static final String COLUMN_ID = "_id";
    public static final String PATH = "path";
    public static final String NAME = "name";
    public static final String FORMAT = "format";
    public static final String MARK = "mark";
    public static final String SAMPLING_RATE = "samplingRate";
    public static final String CREATE_TIME = "createTime";
    public static final String DURATION = "duration";
    public static final String RECORDER_ORDER = "recorder_order";
    public static final String RECORDER_STEREO = "recorder_stereo";
    public static final String RECORDER_RELEASE = "recorder_release";
  }
}
