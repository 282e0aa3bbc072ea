/*
 * Holds typed references to the long-screenshot screen's share and save images and cards, its root
 * and three inner layouts, the zoom-in and zoom-out images and the close image. It also carries
 * one bindable click handler, which is set through the abstract setHandler.
 */
package com.bratalia.longscreenshot.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.bratalia.longscreenshot.ui.fragment.LongScreenshotFragment;

public abstract class FragmentLongScreenshotBinding extends ViewDataBinding {
  @NonNull
  public final ImageView shareImage;

  @NonNull
  public final ImageView saveImage;

  @NonNull
  public final CardView shareCard;

  @NonNull
  public final CardView saveCard;

  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final LinearLayout toolsLayout;

  @NonNull
  public final LinearLayout previewLayout;

  @NonNull
  public final LinearLayout bottomLayout;

  @NonNull
  public final ImageView zoomInImage;

  @NonNull
  public final ImageView zoomOutImage;

  @NonNull
  public final ImageView closeImage;

  /**
   * Bindable click handler, null until it is assigned.
   */
  @Bindable
  public LongScreenshotFragment.EmptyClickStub mHandler;

  public FragmentLongScreenshotBinding(Object _bindingComponent, View _root,
      ImageView shareImage, ImageView saveImage, CardView shareCard,
      CardView saveCard, ConstraintLayout rootLayout, LinearLayout toolsLayout,
      LinearLayout previewLayout, LinearLayout bottomLayout, ImageView zoomInImage,
      ImageView zoomOutImage, ImageView closeImage) {
    // No observable slots are reserved, so nothing in this layout is watched for changes through
    // this binding.
    super(_bindingComponent, _root, 0);
    this.shareImage = shareImage;
    this.saveImage = saveImage;
    this.shareCard = shareCard;
    this.saveCard = saveCard;
    this.rootLayout = rootLayout;
    this.toolsLayout = toolsLayout;
    this.previewLayout = previewLayout;
    this.bottomLayout = bottomLayout;
    this.zoomInImage = zoomInImage;
    this.zoomOutImage = zoomOutImage;
    this.closeImage = closeImage;
  }

  public abstract void setHandler(@Nullable LongScreenshotFragment.EmptyClickStub handler);
}
