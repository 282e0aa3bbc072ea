/*
 * Shows a row of string tabs in a RecyclerView and highlights the selected one. A list of Boolean
 * flags, one per entry of mData and in the same order, marks the selection. Construction selects
 * index 0. A click clears all flags, sets the clicked tab's flag, redraws every row and then
 * passes the click to the listener. Binding reads the flag to choose the text colour and size.
 */
package api.txInfo

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.idotools.sdk.gdt.R

class TabAdapter(context: Context, mData: Array<String>, listener: TabOnItemClickListener) : RecyclerView.Adapter<TabAdapter.TabViewHolder>() {
    private val context: Context

    /**
     * 数据源
     */
    private val mData: Array<String>
    /**
     * Same length and order as mData, and true marks the highlighted tab.
     */
    private val isClicks = ArrayList<Boolean>()
    private val listener: TabOnItemClickListener

    /**
     * Recycler ItemView 的点击事件监听
     */
    interface TabOnItemClickListener {
        fun onItemClick(view: View, position: Int)
    }

    init {
        this.context = context
        this.mData = mData
        this.listener = listener
        //初始化 设置所有item都为未选中
        isClicks.clear()
        for (mDatum in this.mData) {
            isClicks.add(false)
        }
        // Index 0 is set directly, so mData must hold at least one entry.
        isClicks[0] = true //设置第一个为选中
    }

    /**
     * View 创建
     *
     * @param parent p
     * @param viewType t
     * @return VH
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TabViewHolder {
        val v: View = LayoutInflater.from(parent.context).inflate(R.layout.tab_item, parent, false)
        return TabViewHolder(v)
    }

    /**
     * 数据绑定
     *
     * @param holder h
     * @param position ps
     */
    override fun onBindViewHolder(holder: TabViewHolder, position: Int) {
            holder.title.text = mData[position]
            // A new listener is attached on each bind, replacing the one left on a recycled row.
            holder.title.setOnClickListener { view: View ->
                //点击时 置空之前的所有点击状态
                for (i in isClicks.indices) {
                    isClicks[i] = false
                }
                //设置当前点击状态
                isClicks.set(holder.layoutPosition, true);
                // Rebinds every row, so the old tab goes back to the 15f style and the clicked tab
                // takes the 18f style.
                notifyDataSetChanged();
                // Notify 点击事件
                listener.onItemClick(view, position)
            }
        holder.itemView.setTag(holder.title)
        // With three tabs and the second one clicked, the flags are false, true, false, so only
        // position 1 is drawn at 18f.
        if (isClicks[position]) {
            holder.title.setTextColor(Color.parseColor("#876742"))
            holder.title.setTextSize(18f)
        } else {
            holder.title.setTextColor(Color.parseColor("#9B7242"))
            holder.title.setTextSize(15f)
        }
    }

    /**
     * Get item count
     *
     * @return Int
     */
    //返回组件长度
    override fun getItemCount(): Int {
        return mData.size
    }

    /**
     * View holder
     */
    inner class TabViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Looked up once when the row is inflated and reused on every later bind.
         */
        var title: TextView
        init {
            title = itemView.findViewById(R.id.tab_title)
        }
    }
}
