/*
 * Shows a grid of media to pick from and hands the picked items back to the caller. initView sets
 * the title from the shared config's mediaType, wires the toolbar and the confirm button to
 * SelectClickListener, and passes an ImageSelectListLoader and 500 to runDelayed. confirmSelection
 * later reads the adapter's selection and either gives it to the config's callback or returns it
 * as the activity result, then finishes.
 */
package com.bratalia.longscreenshot.select

import android.content.Intent
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.bratalia.longscreenshot.R
import com.bratalia.longscreenshot.base.BaseActivity
import ui.select.SelectClickListener
import ui.select.SelectConfigHolder

class ImageSelectActivity : BaseActivity() {

    var recyclerView: RecyclerView? = null
    lateinit var okText: TextView
    lateinit var emptyText: TextView
    var adapter: ImageSelectListAdapter? = null

    companion object {
        const val DEFAULT_VALUE = 0
    }

    override fun initView() {
        val title = findViewById<TextView>(R.id.tv_title)
        // SelectConfigHolder.instance and its config must be set before this activity opens; if
        // either is null, this line throws.
        val config = SelectConfigHolder.instance!!.config
        when (config!!.mediaType) {
            DEFAULT_VALUE -> title.text = getString(R.string.title_all)
            1 -> title.text = getString(R.string.title_immg)
            else -> title.text = getString(R.string.title_ivod)
        }
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener(
            SelectClickListener(this, DEFAULT_VALUE)
        )
        recyclerView = findViewById(R.id.rv_iv)
        okText = findViewById(R.id.select_ok)
        emptyText = findViewById(R.id.empty_text)
        okText.setOnClickListener(SelectClickListener(this, 1))
        runDelayed(
            ImageSelectListLoader(this@ImageSelectActivity),
            500
        )
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_image_select
    }

    /**
     * adapter must be assigned before this runs, because both branches read selectedData through
     * adapter!!; finish runs on both paths.
     */
    fun confirmSelection() {
        val selectCallback = SelectConfigHolder.instance!!.config?.callback
        if (selectCallback != null) {
            selectCallback.onResult(adapter!!.selectedData)
        } else {
            setResult(
                RESULT_OK,
                Intent().putParcelableArrayListExtra(
                    "selected_data_name", adapter!!.selectedData
                )
            )
        }
        finish()
    }
}
