/*
 * Backs a RecyclerView of MediaData thumbnails with click-to-select and keeps the picks in click
 * order. A click adds or removes the item's adapter position in selectedPositions, flips the
 * item's isSelected and rebinds it, so the badge shows the pick's rank. selectedData maps those
 * positions back to items in the same order. With maxCount above one, confirming happens
 * elsewhere; with one or less, each accepted click calls the listener at once.
 */
package com.bratalia.longscreenshot.select

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bratalia.longscreenshot.R
import java.util.Locale
import java.util.concurrent.TimeUnit

class ImageSelectListAdapter(
    val maxCount: Int,
    callback: ImageSelectCallback?
) : ListAdapter<MediaData, RecyclerView.ViewHolder>(ImageSelectDiffCallback()) {

    val listener: OnSelectConfirmListener? = callback

    /**
     * Adapter positions in the order they were picked; a position's index plus one is its badge
     * number, e.g. picking 5 then 2 shows 1 on item 5 and 2 on item 2.
     */
    val selectedPositions = ArrayList<Int>()

    /**
     * False when maxCount is one or less; each accepted click then confirms through listener,
     * which must be non-null.
     */
    val isMultiple = maxCount > 1

    val selectedData: ArrayList<MediaData>
        get() = ArrayList<MediaData>(selectedPositions.map { getItem(it) })

    interface OnSelectConfirmListener {
        fun onConfirm()
    }

    class ImageSelectDiffCallback : DiffUtil.ItemCallback<MediaData>() {
        /**
         * Identity compares id, path, mime type and display name; areContentsTheSame also compares
         * isSelected, so a selection change rebinds the row.
         */
        override fun areItemsTheSame(oldItem: MediaData, newItem: MediaData): Boolean {
            return oldItem.id == newItem.id &&
                    oldItem.path == newItem.path &&
                    oldItem.mimeType() == newItem.mimeType() &&
                    oldItem.displayName == newItem.displayName
        }

        override fun areContentsTheSame(oldItem: MediaData, newItem: MediaData): Boolean {
            return oldItem.id == newItem.id &&
                    oldItem.path == newItem.path &&
                    oldItem.mimeType() == newItem.mimeType() &&
                    oldItem.displayName == newItem.displayName &&
                    oldItem.isSelected == newItem.isSelected
        }
    }

    inner class SelectViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val thumbView: ImageView = view.findViewById(R.id.iv_thumb)
        val selectIcon: ImageView = view.findViewById(R.id.iv_gif_icon)
        val durationText: TextView = view.findViewById(R.id.tv_duration)
        val orderText: TextView = view.findViewById(R.id.tv_order)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.rv_item_image_select, parent, false)
        return SelectViewHolder(view)
    }

    override fun submitList(list: MutableList<MediaData>?) {
        // Copies the list so that ListAdapter, which ignores a resubmitted identical instance,
        // runs a diff; null clears the adapter.
        super.submitList(if (list == null) null else ArrayList(list))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as SelectViewHolder
        val item = getItem(position)
        val context = viewHolder.itemView.context.applicationContext
        // Decodes thumbnails at 200x200, center-cropped; the application context ties the request
        // to the app, not the activity.
        Glide.with(context).load(item.path).override(200, 200).centerCrop()
            .into(viewHolder.thumbView)

        // Only the exact strings image/gif and image/GIF show the icon.
        viewHolder.selectIcon.visibility =
            if (item.mimeType()
                    ?.let { it == "image/gif" || it == "image/GIF" } == true
            ) View.VISIBLE else View.INVISIBLE
        viewHolder.durationText.visibility =
            if (item.mimeType()?.contains("video") == true) View.VISIBLE else View.INVISIBLE
        if (item.mimeType()?.contains("video") == true) {
            // Formats as minutes:seconds with minutes uncapped, e.g. 125000 ms gives 02:05 and
            // 3700000 ms gives 61:40.
            viewHolder.durationText.text =
                String.format(
                    Locale.getDefault(),
                    "%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(item.duration),
                    TimeUnit.MILLISECONDS.toSeconds(item.duration) -
                            TimeUnit.MINUTES.toSeconds(
                                TimeUnit.MILLISECONDS.toMinutes(item.duration)
                            )
                )
        }

        if (item.isSelected) {
            if (viewHolder.orderText.visibility != View.VISIBLE) {
                viewHolder.orderText.visibility = View.VISIBLE
            }
            viewHolder.orderText.text =
                (selectedPositions.indexOf(viewHolder.adapterPosition) + 1).toString()
        } else if (viewHolder.orderText.visibility != View.INVISIBLE) {
            viewHolder.orderText.visibility = View.INVISIBLE
            viewHolder.orderText.text = ""
        }
        viewHolder.itemView.setOnClickListener {
            // Reads the position at click time rather than at bind time, so it stays correct after
            // moves; NO_POSITION means the item is leaving.
            val currentPosition = viewHolder.adapterPosition
            if (currentPosition == RecyclerView.NO_POSITION) return@setOnClickListener
            val index = selectedPositions.indexOf(currentPosition)
            if (index == -1) {
                // Once maxCount picks exist, new picks are ignored but removing one is still
                // allowed; with maxCount 0, no pick is ever accepted.
                if (selectedPositions.size >= maxCount) return@setOnClickListener
                selectedPositions.add(currentPosition)
            } else {
                selectedPositions.removeAt(index)
            }
            getItem(currentPosition).isSelected = index == -1
            notifyItemChanged(currentPosition)
            if (!isMultiple) {
                listener!!.onConfirm()
            }
        }
    }
}
