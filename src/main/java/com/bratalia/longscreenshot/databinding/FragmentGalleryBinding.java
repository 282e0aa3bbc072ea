/*
 * Holds the gallery screen's root, content and card views and its empty-state text, plus three
 * bindable variables: an AppViewModel, a pick-image click handler and a swipe-refresh listener.
 * Each getter returns the last value stored, and a concrete subclass implements the setters that
 * apply them.
 */
package com.bratalia.longscreenshot.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bratalia.longscreenshot.ui.fragment.GalleryFragment;
import com.bratalia.longscreenshot.ui.viewmodel.AppViewModel;

public abstract class FragmentGalleryBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final LinearLayout contentLayout;

  /** The permission hint: the content layout. */
  @NonNull
  public final LinearLayout emptyLayout;

  @NonNull
  public final CardView card;

  @NonNull
  public final TextView emptyText;

  @Bindable
  public AppViewModel mViewModel;

  @Bindable
  public GalleryFragment.PickImageClick mHandler;

  /**
   * The pull-to-refresh listener, null until it is assigned.
   */
  @Bindable
  public SwipeRefreshLayout.OnRefreshListener mFreshListener;

  public FragmentGalleryBinding(Object _bindingComponent, View _root,
      ConstraintLayout rootLayout, LinearLayout contentLayout, CardView card, TextView emptyText) {
    // Reserves three observable slots for values the subclass watches.
    super(_bindingComponent, _root, 3);
    this.rootLayout = rootLayout;
    this.contentLayout = contentLayout;
    this.emptyLayout = contentLayout;
    this.card = card;
    this.emptyText = emptyText;
  }

  /**
   * Returns the last stored view model, or null before one has been set.
   */
  @Nullable
  public AppViewModel getViewModel() {
    return mViewModel;
  }

  public abstract void setViewModel(@Nullable AppViewModel viewModel);

  @Nullable
  public GalleryFragment.PickImageClick getHandler() {
    return mHandler;
  }

  public abstract void setHandler(@Nullable GalleryFragment.PickImageClick handler);

  /**
   * Returns the last stored refresh listener, or null if none has been assigned.
   */
  @Nullable
  public SwipeRefreshLayout.OnRefreshListener getFreshListener() {
    return mFreshListener;
  }

  public abstract void setFreshListener(@Nullable SwipeRefreshLayout.OnRefreshListener freshListener);
}
