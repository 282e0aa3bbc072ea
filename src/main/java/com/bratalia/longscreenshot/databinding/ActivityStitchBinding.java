/*
 * Holds the stitch screen's title text and toolbar, plus two bindable variables: a StitchViewModel
 * and an item action listener. The getters return whatever was last stored, and a concrete
 * subclass implements the setters.
 */
package com.bratalia.longscreenshot.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.bratalia.longscreenshot.adapter.StitchAdapter;
import com.bratalia.longscreenshot.ui.viewmodel.StitchViewModel;

public abstract class ActivityStitchBinding extends ViewDataBinding {
  @NonNull
  public final TextView titleText;

  @NonNull
  public final Toolbar toolbar;

  @Bindable
  public StitchViewModel mViewModel;

  @Bindable
  public StitchAdapter.ItemActionListener mAdapter;

  public ActivityStitchBinding(Object _bindingComponent, View _root,
      TextView titleText, Toolbar toolbar) {
    // Reserves one observable slot for a value the subclass watches.
    super(_bindingComponent, _root, 1);
    this.titleText = titleText;
    this.toolbar = toolbar;
  }

  /**
   * Returns the last stored view model, or null before one has been set.
   */
  @Nullable
  public StitchViewModel getViewModel() {
    return mViewModel;
  }

  public abstract void setViewModel(@Nullable StitchViewModel viewModel);

  public abstract void setAdapter(@Nullable StitchAdapter.ItemActionListener adapter);

  @Nullable
  public StitchAdapter.ItemActionListener getAdapter() {
    return mAdapter;
  }
}
