/*
 * Feeds a RecyclerView grid from lists of ImageMedia, and ListAdapter diffs each submitted list
 * against the last one off the main thread. Rows bind through the generated item binding, and a
 * tap on a row starts GalleryActivity with the picture's file name.
 */
package com.bratalia.longscreenshot.adapter

import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bratalia.longscreenshot.R
import com.bratalia.longscreenshot.bean.ImageMedia
import com.bratalia.longscreenshot.databinding.ItemFragmentGalleryBinding
import com.bratalia.longscreenshot.databinding.ItemFragmentGalleryBindingImpl
import com.bratalia.longscreenshot.ui.activity.GalleryActivity

/**
 * The gallery grid: a tap opens the gallery pager on that picture.
 */
class GalleryListAdapter : ListAdapter<ImageMedia, GalleryListAdapter.GalleryViewHolder>(Diff()) {

    class GalleryViewHolder(val binding: ItemFragmentGalleryBinding) : RecyclerView.ViewHolder(binding.root)

    class Diff : DiffUtil.ItemCallback<ImageMedia>() {
        /**
         * Rows match by media id and count as unchanged while the path stays the same, so a
         * renamed file rebinds its row.
         */
        override fun areItemsTheSame(oldItem: ImageMedia, newItem: ImageMedia) = oldItem.id == newItem.id

        override fun areContentsTheSame(oldItem: ImageMedia, newItem: ImageMedia) = oldItem.path == newItem.path
    }

    /** A copy is shown, so a list changed in place is still seen as new. */
    override fun submitList(list: List<ImageMedia>?) {
        super.submitList(list?.let { ArrayList(it) })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = GalleryViewHolder(
        ItemFragmentGalleryBindingImpl(LayoutInflater.from(parent.context).inflate(R.layout.item_fragment_gallery, parent, false), null)
    )

    override fun onBindViewHolder(holder: GalleryViewHolder, position: Int) {
        val media = getItem(position)
        holder.binding.setMedia(media)
        // Applies the new media at once, so a recycled row does not show its old picture for a
        // frame.
        holder.binding.executePendingBindings()
        // The listener is replaced on every bind and captures this media, so a recycled row opens
        // its current picture.
        holder.binding.root.setOnClickListener {
            val context = it.context
            context.startActivity(Intent(context, GalleryActivity::class.java).putExtra("gallery_select_name", media.fileName))
        }
    }
}
