/*
 * Shows the local image gallery page. When storage permission is held, or the device is below
 * Android M, it hides the empty layout and sets the shared isScanning flag to true, and an
 * observer on that flag asks appViewModel to load images. Without permission the empty layout
 * stays visible, and tapping its text opens a confirmation popup before the DOPermissions request.
 * That result comes back through onRequestPermissionsResult to onPermissionsGranted, which reruns
 * the same check. The pick-image handler bound into the layout checks permission again, puts a
 * SelectConfig into the global holder and then starts ImageSelectActivity.
 */
package com.bratalia.longscreenshot.ui.fragment

import android.content.Intent
import android.os.Build
import android.view.View
import android.widget.Toast
import com.zenvivel.umlibrary.UMPostUtils
import com.bratalia.longscreenshot.R
import com.bratalia.longscreenshot.base.AppBaseMVVMFragment
import com.bratalia.longscreenshot.base.BaseViewModel
import com.bratalia.longscreenshot.databinding.FragmentGalleryBinding
import com.bratalia.longscreenshot.select.ImageSelectActivity
import com.tools.permissions.library.DOPermissions
import ui.select.SelectConfig
import ui.select.SelectConfigHolder
import kotlinx.coroutines.Job
import popup.PermissionPopup
import popup.PopupHelper
import app.image.PermissionUtils

/**
 * 本地图库页面
 */
class GalleryFragment : AppBaseMVVMFragment<BaseViewModel, FragmentGalleryBinding>(), DOPermissions.DOPermissionsCallbacks {

    var job: Job? = null


    override fun initViews(view: View) {
        // The handler, view model and refresh listener are bound before refreshPermissionState
        // runs. That call only sets isScanning; the image loading itself happens in the observer
        // registered in initData.
        mDatabind.handler = PickImageClick()
        mDatabind.viewModel = appViewModel
        mDatabind.freshListener = GalleryRefreshListener(this)
        refreshPermissionState()
    }

    override fun getLayoutId(): Int = R.layout.fragment_gallery

    override fun initData() {
        // Only a true value starts loading. False, which is set when permission is missing, leaves
        // the current list untouched. The empty layout is hidden on the UI thread before
        // getImg(requireContext()) is called.
        appViewModel.isScanning.observe(this) {
            if (it) {
                requireActivity().runOnUiThread {
                    mDatabind.emptyLayout.visibility = View.GONE
                }
                appViewModel.getImg(requireContext())
            }
        }
    }

    override fun observeData() {

    }

    override fun onPermissionsGranted(perms: ArrayList<String?>) {
        refreshPermissionState()
    }

    /**
     * 刷新权限状态
     */
    fun refreshPermissionState() {
        // Below Android M, storage permissions are granted at install time, so scanning starts
        // without a runtime check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (DOPermissions.getInstance().hasPermission(requireContext(), *PermissionUtils.storagePermissions)) {
                mDatabind.emptyLayout.visibility = View.GONE
                appViewModel.isScanning.value = true
            } else {
                // Both isScanning and isLoading are cleared so no scan starts. The click listener
                // on emptyText is attached again on each call without permission.
                appViewModel.isScanning.value = false
                appViewModel.isLoading.value = false
                mDatabind.emptyLayout.visibility = View.VISIBLE
                mDatabind.emptyText.setOnClickListener { requestStoragePermission() }
            }
        } else {
            mDatabind.emptyLayout.visibility = View.GONE
            appViewModel.isScanning.value = true
        }
    }

    /**
     * 申请存储权限
     */
    fun requestStoragePermission() {
        // Nothing is requested until the user confirms the popup. The popup is dismissed first,
        // and then DOPermissions is asked with request code 122, whose result returns through
        // onRequestPermissionsResult.
        PopupHelper.getInstance().showPermissionPopup(requireActivity(), object : PermissionPopup.PopupListener {
            override fun onConfirm() {
                PopupHelper.getInstance().dismiss()
                DOPermissions
                    .getInstance()
                    .requestPermission(
                        this@GalleryFragment,
                        "需要开启必要权限",
                        122,
                        *PermissionUtils.storagePermissions
                    )
            }
        })
    }

    /**
     * 权限获取失败
     *
     * @param perms
     */
    override fun onPermissionsDenied(perms: MutableList<String?>) {
        // A denial only shows a toast. The empty layout stays visible, so the user can tap its
        // text to try again.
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
        // Forwarding to DOPermissions is the step that reaches onPermissionsGranted or
        // onPermissionsDenied on this fragment.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        DOPermissions.getInstance().onRequestPermissionsResult(
            requestCode, permissions, grantResults, this
        )
    }

    override fun onResume() {
        super.onResume()
        UMPostUtils.onFragmentResume(requireContext(), "GalleryFragment")
    }

    override fun onPause() {
        super.onPause()
        UMPostUtils.onFragmentPause(requireContext(), "GalleryFragment")
    }


    // 图片点击监听事件
    inner class PickImageClick {
        /**
         * Permission is checked again on each tap instead of relying on the earlier state. Without
         * permission the popup flow starts and the selector is not opened.
         */
        fun pickImages() {
            if (!DOPermissions.getInstance().hasPermission(requireContext(), *PermissionUtils.storagePermissions)) {
                requestStoragePermission()
                return
            }
            openSdcardImages()
        }

        fun openSdcardImages() {

            // The selector reads these values from the holder. MediaSelectionListener is built
            // with this fragment so the selection result can reach it.
            val config = SelectConfig().apply {
                maxCount = 15
                minVideoDuration = 2
                showGif = false
                filterLongImages = false
                mediaType = 1
                callback = MediaSelectionListener(this@GalleryFragment)
            }

            // 将配置传递给全局持有者并启动Activity
            SelectConfigHolder.instance!!.config = config
            // The holder must contain the config before the Activity starts, because this intent
            // carries no extras. If the holder instance is null, instance!! throws.
            val intent = Intent(requireContext(), ImageSelectActivity::class.java)
            requireContext().startActivity(intent)
        }
    }
}
