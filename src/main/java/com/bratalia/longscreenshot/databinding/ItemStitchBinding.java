/*
 * Holds typed references to a stitch list item's thumbnail, check icon, root layout and remove
 * icon. It has no bindable variables.
 */
package com.bratalia.longscreenshot.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class ItemStitchBinding extends ViewDataBinding {
  public static final int DEFAULT_VALUE = 0;

  @NonNull
  public final ImageView thumbnail;

  @NonNull
  public final ImageView checkIcon;

  @NonNull
  public final RelativeLayout rootLayout;

  @NonNull
  public final ImageView removeIcon;

  public ItemStitchBinding(Object _bindingComponent, View _root,
      ImageView thumbnail, ImageView checkIcon, RelativeLayout rootLayout, ImageView removeIcon) {
    // No observable slots are reserved, because the item binds no values.
    super(_bindingComponent, _root, 0);
    this.thumbnail = thumbnail;
    this.checkIcon = checkIcon;
    this.rootLayout = rootLayout;
    this.removeIcon = removeIcon;
  }
}
