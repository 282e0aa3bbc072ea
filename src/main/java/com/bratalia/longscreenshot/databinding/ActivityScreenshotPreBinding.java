/*
 * Holds typed references to the preview screen's image, title, subtitle, close icon and action
 * text, plus a bindable PreActivity.DeleteAction state. A concrete subclass implements setState.
 */
package com.bratalia.longscreenshot.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.bratalia.longscreenshot.ui.activity.PreActivity;

public abstract class ActivityScreenshotPreBinding extends ViewDataBinding {
  @NonNull
  public final ImageView previewImage;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final ImageView closeImage;

  @NonNull
  public final TextView actionText;

  @Bindable
  public PreActivity.DeleteAction state;

  public ActivityScreenshotPreBinding(Object _bindingComponent, View _root,
      ImageView previewImage, TextView titleText, TextView subtitleText, ImageView closeImage,
      TextView actionText) {
    // Zero observable slots are reserved, so no LiveData or observable field is watched through
    // this binding.
    super(_bindingComponent, _root, 0);
    this.previewImage = previewImage;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.closeImage = closeImage;
    this.actionText = actionText;
  }

  public abstract void setState(@Nullable PreActivity.DeleteAction state);
}
