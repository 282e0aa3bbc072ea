/*
 * Drives the long-screenshot tab. It shows a hint layout while overlay permission is missing and
 * lets the user pick one of two capture modes. It announces the mode by broadcasting action
 * floatbtn_service_action with a floatbtn_service_type extra. A mode card tap stores captureMode,
 * disables both cards and hands off to LongScreenshotClickListener, then posts
 * LongScreenshotRunnable for one second later. When the shared isLoading flag turns true and
 * overlay permission is held, switchCaptureMode runs after 500 ms to animate the cards and send
 * the broadcast for the stored mode.
 */
package com.bratalia.longscreenshot.ui.fragment

import android.content.Intent
import android.os.Build
import android.view.View
import android.widget.Toast
import androidx.core.view.ViewCompat
import com.zenvivel.umlibrary.UMPostUtils
import com.bratalia.longscreenshot.R
import com.bratalia.longscreenshot.base.AppBaseMVVMFragment
import com.bratalia.longscreenshot.base.BaseViewModel
import com.bratalia.longscreenshot.databinding.FragmentLongScreenshotBinding
import com.tools.permissions.library.DOPermissions
import app.image.PermissionUtils

class LongScreenshotFragment : AppBaseMVVMFragment<BaseViewModel, FragmentLongScreenshotBinding>(),
    DOPermissions.DOPermissionsCallbacks {

    companion object {
        /**
         * Returns true only when overlay drawing is already allowed. Otherwise it opens the
         * overlay dialog with a LongScreenshotDialogCallback for this fragment and returns false,
         * so callers must stop and wait for that callback.
         */
        @JvmStatic
        fun ensureScreenshotPermission(fragment: LongScreenshotFragment): Boolean {
            if (!PermissionUtils.canDrawOverlays(fragment.requireContext())) {
                PermissionUtils.showOverlayPermissionDialog(fragment.requireActivity(), LongScreenshotDialogCallback(fragment))
                return false
            }
            return true
        }
    }

    // 当前抓屏模式
    var captureMode = 1  // 0: 自动抓屏 1: 手动抓屏

    override fun initViews(view: View) {
        mDatabind.setHandler(EmptyClickStub())
        // 适配android7.0以下的机型
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // Below Android N only mode 1 is offered. The value is forced to 1, and shareCard,
            // which switchCaptureMode highlights for mode 0, is hidden.
            captureMode = 1
            mDatabind.shareCard.visibility = View.GONE
        }
        updatePermissionHint()
    }

    override fun getLayoutId(): Int = R.layout.fragment_long_screenshot

    override fun initData() {
        appViewModel.isLoading.observe(this) {
            // The mode switch only runs on a true value while overlay permission is held. The hint
            // is refreshed on every change, true or false.
            if (it) {
                if (PermissionUtils.canDrawOverlays(requireContext())) {
                    // The 500 ms delay means switchCaptureMode reads captureMode as it is when the
                    // delay ends, not as it was when the flag changed.
                    mDatabind.zoomInImage.postDelayed({
                        switchCaptureMode()
                    }, 500)
                }
            }
            updatePermissionHint()
        }
    }

    override fun observeData() {

    }

    /**
     * 控制显示的权限布局
     */
    fun updatePermissionHint() {
        // The tools layout gets its click listener only while permission is missing. Tapping it
        // calls ensureScreenshotPermission, which shows the overlay dialog.
        if (PermissionUtils.canDrawOverlays(requireContext())) {
            mDatabind.toolsLayout.visibility = View.GONE
        } else {
            mDatabind.toolsLayout.visibility = View.VISIBLE
            mDatabind.toolsLayout.setOnClickListener {
                ensureScreenshotPermission(this)
            }
        }
    }

    /**
     * 切换抓屏模式
     */
    fun switchCaptureMode() {
        // The two branches mirror each other. The chosen card scales to 1.04 over 200 ms, the
        // other returns to 1 over 100 ms, and the icons swap. Mode 0 broadcasts type 2; any other
        // value, including 1, broadcasts type 3.
        if (captureMode == 0) {
            ViewCompat.animate(mDatabind.shareCard).setDuration(200).scaleX(1.04f).scaleY(1.04f).start()
            ViewCompat.animate(mDatabind.saveCard).setDuration(100).scaleX(1f).scaleY(1f).start()
            mDatabind.shareImage.visibility = View.VISIBLE
            mDatabind.saveImage.setImageResource(R.drawable.ic_mode_selected)
            mDatabind.zoomOutImage.visibility = View.GONE
            mDatabind.closeImage.setImageResource(R.drawable.ic_mode_unselected)
            val intent = Intent("floatbtn_service_action")
            intent.putExtra("floatbtn_service_type", 2)
            requireContext().sendBroadcast(intent)
        } else {
            ViewCompat.animate(mDatabind.saveCard).setDuration(200).scaleX(1.04f).scaleY(1.04f).start()
            ViewCompat.animate(mDatabind.shareCard).setDuration(100).scaleX(1f).scaleY(1f).start()
            mDatabind.shareImage.visibility = View.GONE
            mDatabind.saveImage.setImageResource(R.drawable.ic_mode_unselected)
            mDatabind.zoomOutImage.visibility = View.VISIBLE
            mDatabind.closeImage.setImageResource(R.drawable.ic_mode_selected)
            val intent = Intent("floatbtn_service_action")
            intent.putExtra("floatbtn_service_type", 3)
            requireContext().sendBroadcast(intent)
        }
    }


    /** The mode cards: a tap picks the mode and starts the float service through the main screen's checks. */
    inner class EmptyClickStub {
        fun onAutoShotClick(view: View) = chooseMode(0, view)

        fun onLongShotClick(view: View) = chooseMode(1, view)

        private fun chooseMode(mode: Int, view: View) {
            // Both cards are disabled here and nothing in this class enables them again, so
            // further taps are blocked. LongScreenshotClickListener gets code 0 and runs at once,
            // while LongScreenshotRunnable with code 1 runs 1000 ms later on the same view.
            captureMode = mode
            mDatabind.shareCard.isEnabled = false
            mDatabind.saveCard.isEnabled = false
            LongScreenshotClickListener(this@LongScreenshotFragment, 0).onClick(view)
            view.postDelayed(LongScreenshotRunnable(this@LongScreenshotFragment, 1), 1000)
        }
    }

    override fun onResume() {
        super.onResume()
        // The tab_longshot_click event is sent on every resume, not only when the tab is tapped.
        UMPostUtils.onEvent(requireContext().applicationContext, "tab_longshot_click")
        UMPostUtils.onFragmentResume(requireContext(), "LongScreenshotFragment")

    }

    override fun onPause() {
        super.onPause()
        UMPostUtils.onFragmentPause(requireContext(), "LongScreenshotFragment")

    }

    /**
     * Nothing to do here, because overlay state is read through PermissionUtils.canDrawOverlays in
     * updatePermissionHint rather than through DOPermissions grants.
     */
    override fun onPermissionsGranted(perms: ArrayList<String?>) {
    }

    /**
     * 权限获取失败
     *
     * @param perms
     */
    override fun onPermissionsDenied(perms: MutableList<String?>) {
        Toast.makeText(requireContext(), "获取权限失败", Toast.LENGTH_SHORT).show()
    }

    /**
     * 授权回调 重写方法，代理回调给 EasyPermissions 同时可以再处理自己的操作
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String?>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarded so DOPermissions can deliver onPermissionsGranted or onPermissionsDenied to
        // this fragment.
        DOPermissions.getInstance().onRequestPermissionsResult(
            requestCode, permissions, grantResults, this
        )
    }
}
