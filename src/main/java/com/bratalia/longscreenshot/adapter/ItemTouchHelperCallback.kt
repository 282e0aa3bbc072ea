/*
 * Bridges ItemTouchHelper to StitchAdapter: the adapter decides the drag directions, performs each
 * move and is told when a drop ends.
 */
package com.bratalia.longscreenshot.adapter

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Long-press drag of the stitched pieces, handed on to the adapter.
 */
class ItemTouchHelperCallback(private val adapter: StitchAdapter) : ItemTouchHelper.Callback() {

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
        adapter.getMovementFlags(viewHolder)

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        adapter.onMove(viewHolder.adapterPosition, target.adapterPosition)
        // Returning true tells ItemTouchHelper the move happened, so it keeps dragging from the
        // new place.
        return true
    }

    /**
     * Left empty because the adapter's movement flags allow no swipe.
     */
    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        adapter.onDragCompleted()
    }

    override fun isLongPressDragEnabled(): Boolean = true
}
