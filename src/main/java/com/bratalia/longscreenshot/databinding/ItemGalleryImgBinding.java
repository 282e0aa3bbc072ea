/*
 * Holds the gallery image item's SubsamplingScaleImageView and a bindable ImageMedia. setMedia is
 * left to a concrete subclass.
 */
package com.bratalia.longscreenshot.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.bratalia.longscreenshot.bean.ImageMedia;

public abstract class ItemGalleryImgBinding extends ViewDataBinding {
  @NonNull
  public final SubsamplingScaleImageView imageView;

  @Bindable
  public ImageMedia mMedia;

  public ItemGalleryImgBinding(Object _bindingComponent, View _root,
      SubsamplingScaleImageView imageView) {
    // Reserves one observable slot.
    super(_bindingComponent, _root, 1);
    this.imageView = imageView;
  }

  public abstract void setMedia(@Nullable ImageMedia media);
}
