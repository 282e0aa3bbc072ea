/*
 * One configuration entry per ad action, carried in the data list of SMResponseData.
 */
package com.zenvivel.switchmodel.bean

data class SMData(
        var adIsOpen: Boolean,  // 该类型广告位下所有广告开关
        var uadActionKey: String,   // 广告动作标识
        var uadActionDescription: String,   // 广告事件的中文描述
        var uadIntervalSeconds: Int,    // 广告的间隔时间限制
        var uadSdkSort: String  // 广告商排序列表
)
