/*
 * Shows the list of piece bitmaps as rows, each with a thumbnail, a remove icon and a seam icon,
 * and each icon is wired to a StitchClickListener. ItemTouchHelperCallback calls onMove while a
 * piece is dragged and onDragCompleted when it is dropped, and the listener hears each move.
 */
package com.bratalia.longscreenshot.adapter

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.bratalia.longscreenshot.R
import com.bratalia.longscreenshot.databinding.ItemStitchBinding
import com.bratalia.longscreenshot.databinding.ItemStitchBindingImpl
import ui.stitch.ItemTouchCallback
import ui.stitch.StitchClickListener
import java.util.Collections

/**
 * The stitched pieces, top to bottom: each can be deleted, dragged to another place, or have the seam
 * above it trimmed.
 */
class StitchAdapter : RecyclerView.Adapter<StitchAdapter.StitchViewHolder>(), ItemTouchCallback {

    interface ItemActionListener {
        fun onDelete(position: Int, view: View)
        fun onMove(fromPosition: Int, toPosition: Int)
        fun onAdjust(view: View, position1: Int, position2: Int)
    }

    class StitchViewHolder(val binding: ItemStitchBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * Held as a star-projected list; each element must be a Bitmap, as onBindViewHolder casts it.
     */
    var dataList: ArrayList<*> = ArrayList<Bitmap>()

    var listener: ItemActionListener? = null

    override fun getItemCount(): Int = dataList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StitchViewHolder =
        StitchViewHolder(ItemStitchBindingImpl(LayoutInflater.from(parent.context).inflate(R.layout.item_stitch, parent, false), null))

    override fun onBindViewHolder(holder: StitchViewHolder, position: Int) {
        holder.binding.thumbnail.setImageBitmap(dataList[position] as Bitmap)
        holder.binding.removeIcon.setOnClickListener(StitchClickListener(this, holder))
        holder.binding.checkIcon.setOnClickListener(StitchClickListener(holder, this, 1))
        // The seam control sits on the seam above a piece: the first piece has none.
        holder.binding.checkIcon.visibility = if (position == 0) View.GONE else View.VISIBLE
    }

    override fun onMove(fromPosition: Int, toPosition: Int) {
        // Swapping neighbours is a one-step move: a drag from row 0 reported as 0→1 and then 1→2
        // ends with the first piece in row 2.
        Collections.swap(dataList, fromPosition, toPosition)
        notifyItemMoved(fromPosition, toPosition)
        listener?.onMove(fromPosition, toPosition)
    }

    override fun onDragCompleted() {
        // Rebinds every row after the drop, because only a bind hides the seam icon of the piece
        // now first and shows it on the one that left the top.
        notifyDataSetChanged()
    }

    override fun getMovementFlags(holder: RecyclerView.ViewHolder): Int =
        ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)

    override fun getDragHandle(holder: RecyclerView.ViewHolder): View = holder.itemView
}
