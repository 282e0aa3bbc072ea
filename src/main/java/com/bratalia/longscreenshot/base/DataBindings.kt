/*
 * Turns a layout id into its binding by reflection, reusing a binding already attached to the
 * root.
 */
package com.bratalia.longscreenshot.base

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding

/**
 * What the data-binding processor would have made: layout res/layout/x_y.xml is bound by
 * databinding.XYBindingImpl, made with its (View, DataBindingComponent?) constructor.
 */
object DataBindings {

    /**
     * The root is inflated without being attached to parent, so the caller adds it.
     */
    fun inflate(inflater: LayoutInflater, layoutId: Int, parent: ViewGroup?): ViewDataBinding =
        bind(inflater.inflate(layoutId, parent, false), layoutId)

    fun bind(root: View, layoutId: Int): ViewDataBinding {
        ViewDataBinding.getBinding(root)?.let { return it }
        // For item_fragment_gallery the entry name splits into item, fragment and gallery, which
        // are capitalised to ItemFragmentGallery, giving ItemFragmentGalleryBindingImpl; a missing
        // class makes Class.forName throw.
        val name = root.resources.getResourceEntryName(layoutId).split('_')
            .joinToString("") { it.replaceFirstChar(Char::uppercaseChar) }
        val impl = Class.forName("com.bratalia.longscreenshot.databinding.${name}BindingImpl")
        return impl.getConstructor(View::class.java, DataBindingComponent::class.java)
            .newInstance(root, null) as ViewDataBinding
    }
}
