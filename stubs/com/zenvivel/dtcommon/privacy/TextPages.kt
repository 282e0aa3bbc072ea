// Stand-in for the maker's common pages (com.zenvivel.dtcommon.privacy), which cannot be had here: the user
// agreement, the privacy policy and the ICP filing, each a page of text.
package com.zenvivel.dtcommon.privacy

import android.app.Activity
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

open class TextPageActivity(private val pageTitle: String, private val text: String) : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = pageTitle
        val padding = (16 * resources.displayMetrics.density).toInt()
        // The theme has no action bar, so the title is the page's first line.
        setContentView(ScrollView(this).apply {
            addView(LinearLayout(this@TextPageActivity).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(padding, padding, padding, padding)
                addView(TextView(this@TextPageActivity).apply {
                    textSize = 20f
                    setText(pageTitle)
                })
                addView(TextView(this@TextPageActivity).apply { setText(this@TextPageActivity.text) })
            })
        })
    }
}

class AgreementActivity : TextPageActivity("用户协议", "使用本应用即表示您同意按本协议使用截屏、长截屏、拼接与编辑功能。截图只保存在您的设备上。")

class PrivacyPolicyActivity : TextPageActivity("隐私政策", "本应用只在您的设备上处理截图，不上传图片。统计信息只在您同意本政策后收集。")

class ICPActivity : TextPageActivity("备案信息", "备案号：京ICP备12345678号-1A")
