/*
 * Gives SettingFragment typed references to its layout's views: the four switch images, the title
 * and app texts, the icon and the content block, all passed in once by the generated subclass's
 * constructor. The layout's expressions read the SettingViewModel in mViewModel and the click stub
 * in mClickStub. Both are set through the abstract setters the subclass implements, and
 * getViewModel returns the stored model, or null before one is set.
 */
package com.bratalia.longscreenshot.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.bratalia.longscreenshot.ui.fragment.SettingFragment;
import com.bratalia.longscreenshot.ui.viewmodel.SettingViewModel;

/**
 * Holds the settings tab's views: the four switches, the version text, the icon and the ICP text, and
 * the SettingViewModel they bind to.
 */
public abstract class FragmentSettingBinding extends ViewDataBinding {
  @NonNull
  public final TextView includeAppText;

  @NonNull
  public final ConstraintLayout includeContentLl;

  @NonNull
  public final ImageView iconImg;

  @NonNull
  public final ImageView noticeSwitch;

  @NonNull
  public final ImageView preSwitch;

  @NonNull
  public final ImageView shockSwitch;

  @NonNull
  public final ImageView soundSwitch;

  @NonNull
  public final TextView titleText;

  @Bindable
  public SettingViewModel mViewModel;

  @Bindable
  public SettingFragment.EmptyClickStub mClickStub;

  /**
   * Each view reference is final and set once here, so a new root needs a new binding.
   */
  public FragmentSettingBinding(Object _bindingComponent, View _root, TextView includeAppText,
      ConstraintLayout includeContentLl, ImageView iconImg, ImageView noticeSwitch,
      ImageView preSwitch, ImageView shockSwitch, ImageView soundSwitch, TextView titleText) {
    // Five observed fields: shockEnabled, preEnabled, noticeEnabled, title and soundEnabled.
    super(_bindingComponent, _root, 5);
    this.includeAppText = includeAppText;
    this.includeContentLl = includeContentLl;
    this.iconImg = iconImg;
    this.noticeSwitch = noticeSwitch;
    this.preSwitch = preSwitch;
    this.shockSwitch = shockSwitch;
    this.soundSwitch = soundSwitch;
    this.titleText = titleText;
  }

  @Nullable
  public SettingViewModel getViewModel() {
    return mViewModel;
  }

  public abstract void setViewModel(@Nullable SettingViewModel viewModel);

  public abstract void setClickStub(@Nullable SettingFragment.EmptyClickStub clickStub);
}
