package ui.stitch

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 *  排序监听
 */
interface ItemTouchCallback {
    /**
     * 处理拖拽事件
     * @param fromPosition 开始位置
     * @param toPosition 结束位置
     */
    fun onMove(fromPosition: Int, toPosition: Int)

    /**
     * 拖拽结束
     */
    fun onDragCompleted()

    /**
     * 获取移动方向掩码
     */
    fun getMovementFlags(holder: RecyclerView.ViewHolder): Int

    /**
     * 获取拖拽手柄
     */
    fun getDragHandle(holder: RecyclerView.ViewHolder): View
}
