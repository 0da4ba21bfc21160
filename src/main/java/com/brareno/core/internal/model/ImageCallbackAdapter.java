/*
 * Gives onPrepare, onLoad and onError empty bodies, so a subclass can override just the callbacks
 * it cares about.
 */
package com.brareno.core.internal.model;

import android.graphics.Bitmap;

/**
 * No-op implementation of {@link ImageCallback}.
 */
public class ImageCallbackAdapter implements ImageCallback {

  @Override
  public void onPrepare() {}

  @Override
  public void onLoad(Bitmap content) {}

  @Override
  public void onError(Throwable e) {

  }

}
