/*
 * Holds typed references to the trim screen's two images, its top and bottom trim views, the title
 * text and the toolbar. It has no bindable variables, so it only serves to locate these views.
 */
package com.bratalia.longscreenshot.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import com.bratalia.longscreenshot.ui.view.stitch.TrimBottomView;
import com.bratalia.longscreenshot.ui.view.stitch.TrimTopView;

public abstract class ActivityStitchTrimBinding extends ViewDataBinding {
  @NonNull
  public final ImageView imageLeft;

  @NonNull
  public final ImageView imageRight;

  @NonNull
  public final TrimBottomView bottomView;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TrimTopView topView;

  public ActivityStitchTrimBinding(Object _bindingComponent, View _root,
      ImageView imageLeft, ImageView imageRight, TrimBottomView bottomView, TextView titleText,
      Toolbar toolbar, TrimTopView topView) {
    // No observable slots are reserved, because no values are bound to these views.
    super(_bindingComponent, _root, 0);
    this.imageLeft = imageLeft;
    this.imageRight = imageRight;
    this.bottomView = bottomView;
    this.titleText = titleText;
    this.toolbar = toolbar;
    this.topView = topView;
  }
}
