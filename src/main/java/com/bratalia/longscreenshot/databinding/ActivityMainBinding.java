/*
 * Holds typed references to the main screen's layout, title text, bottom navigation and pager,
 * plus the MainViewModel bound to them. A concrete subclass supplies setViewModel and the code
 * that pushes view-model values into these views.
 */
package com.bratalia.longscreenshot.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.bratalia.longscreenshot.ui.viewmodel.MainViewModel;

public abstract class ActivityMainBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout mainLayout;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final BottomNavigationView bottomNav;

  @NonNull
  public final ViewPager viewPager;

  @Bindable
  public MainViewModel mViewModel;

  public ActivityMainBinding(Object _bindingComponent, View _root,
      ConstraintLayout mainLayout, TextView titleText, BottomNavigationView bottomNav,
      ViewPager viewPager) {
    // The 4 reserves four observable slots, which the subclass uses to watch the view model's
    // LiveData fields.
    super(_bindingComponent, _root, 4);
    this.mainLayout = mainLayout;
    this.titleText = titleText;
    this.bottomNav = bottomNav;
    this.viewPager = viewPager;
  }

  public abstract void setViewModel(@Nullable MainViewModel viewModel);
}
