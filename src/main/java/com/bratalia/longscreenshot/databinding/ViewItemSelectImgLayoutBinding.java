/*
 * Base binding for the image-select item layout. It exposes no views and no variables beyond the
 * root.
 */
package com.bratalia.longscreenshot.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class ViewItemSelectImgLayoutBinding extends ViewDataBinding {
  public ViewItemSelectImgLayoutBinding(Object _bindingComponent, View _root) {
    super(_bindingComponent, _root, 0);
  }
}
