/*
 * Forwards the adapter's confirm event to the activity's confirmSelection.
 */
package com.bratalia.longscreenshot.select

class ImageSelectCallback(val activity: ImageSelectActivity) :
    ImageSelectListAdapter.OnSelectConfirmListener {
    override fun onConfirm() {
        activity.confirmSelection()
    }
}
