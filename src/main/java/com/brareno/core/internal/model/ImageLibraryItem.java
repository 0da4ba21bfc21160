/*
 * Pairs a Bitmap with its file path and a rotation value; the three fields are final, set once in
 * the constructor and only read afterwards.
 */
package com.brareno.core.internal.model;

import android.graphics.Bitmap;

public class ImageLibraryItem {
  private final Bitmap bitmap;
  private final String filePath;
  private final int rotation;

  public ImageLibraryItem(Bitmap bitmap, String filePath, int rotation) {
    super();
    this.bitmap = bitmap;
    this.filePath = filePath;
    this.rotation = rotation;
  }

  public Bitmap getBitmap() {
    return bitmap;
  }

  public String getFilePath() {
    return filePath;
  }

  public int getRotation() {
    return rotation;
  }


}
