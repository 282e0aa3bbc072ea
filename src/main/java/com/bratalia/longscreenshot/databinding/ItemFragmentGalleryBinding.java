/*
 * Holds the gallery list item's title text and card, plus a bindable ImageMedia. A concrete
 * subclass implements setMedia.
 */
package com.bratalia.longscreenshot.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.bratalia.longscreenshot.bean.ImageMedia;

public abstract class ItemFragmentGalleryBinding extends ViewDataBinding {
  public static final int DEFAULT_VALUE = 0;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final CardView card;

  @Bindable
  public ImageMedia mMedia;

  public ItemFragmentGalleryBinding(Object _bindingComponent, View _root,
      TextView titleText, CardView card) {
    // Reserves one observable slot for a value the subclass watches.
    super(_bindingComponent, _root, 1);
    this.titleText = titleText;
    this.card = card;
  }

  public abstract void setMedia(@Nullable ImageMedia media);
}
