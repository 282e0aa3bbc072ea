/*
 * Gives GalleryActivity typed references to its layout's views. Each is handed in by the generated
 * subclass's constructor, except the action bar, which the constructor finds by id itself. The
 * handler the layout binds to is kept in mHandler and set through setHandler, which the subclass
 * implements.
 */
package com.bratalia.longscreenshot.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.bratalia.longscreenshot.R;
import com.bratalia.longscreenshot.ui.activity.GalleryActivity;
import com.bratalia.longscreenshot.ui.view.GalleryViewPager;

/**
 * Holds the gallery pager's views: the delete, edit and share actions, the index text, the toolbar and
 * the pager.
 */
public abstract class ActivityGalleryBinding extends ViewDataBinding {
  @NonNull
  public final TextView mDeleteView;

  @NonNull
  public final TextView mEditView;

  @NonNull
  public final TextView mShareView;

  @NonNull
  public final TextView indexText;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final GalleryViewPager viewPager;

  /** The bar of the three actions. */
  @NonNull
  public final View imageActions;

  @Bindable
  public GalleryActivity.DeleteHandler mHandler;

  public ActivityGalleryBinding(Object _bindingComponent, View _root, TextView deleteView,
      TextView editView, TextView shareView, TextView indexText, Toolbar toolbar,
      GalleryViewPager viewPager) {
    // The 0 tells ViewDataBinding that this layout observes no fields.
    super(_bindingComponent, _root, 0);
    this.mDeleteView = deleteView;
    this.mEditView = editView;
    this.mShareView = shareView;
    this.indexText = indexText;
    this.toolbar = toolbar;
    this.viewPager = viewPager;
    // Found by id within the root rather than passed to the constructor.
    this.imageActions = _root.findViewById(R.id.image_actions);
  }

  public abstract void setHandler(@Nullable GalleryActivity.DeleteHandler handler);
}
