/*
 * Binds the settings screen layout to a SettingViewModel and a click stub. It keeps four switch
 * images and a title text in step with the view model's LiveData, and sends ten click listeners to
 * one onClick dispatcher. Setters and LiveData change callbacks only OR bits into mDirtyFlags
 * under the object's lock and request a rebind; executeBindings later swaps the flags for zero and
 * updates only the views whose bits were set. Clicks read mClickStub at click time and act through
 * its fragment. Toggling a switch writes a preference and then the LiveData, which comes back
 * through onFieldChange to redraw that switch image.
 */
package com.bratalia.longscreenshot.databinding

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.util.SparseIntArray
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.NotificationManagerCompat
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import androidx.databinding.adapters.TextViewBindingAdapter
import ui.binding.BindingAdapters
import callback.OnClickListener
import com.zenvivel.dtcommon.privacy.AgreementActivity
import com.zenvivel.dtcommon.privacy.ICPActivity
import com.zenvivel.dtcommon.privacy.PrivacyPolicyActivity
import com.bratalia.longscreenshot.R
import com.bratalia.longscreenshot.ui.fragment.SettingDialogCallback
import com.bratalia.longscreenshot.ui.fragment.SettingFragment
import com.bratalia.longscreenshot.ui.viewmodel.SettingViewModel
import app.image.PermissionUtils

/**
 * Indices 0 to 11 of bindings hold bound views, handed to the base class or kept as mboundView
 * fields, and indices 12 to 19 are filled through sViewsWithIds. The class is itself the
 * OnClickListener.Listener for all ten callbacks, so every click on a bound view ends up in
 * onClick.
 */
class FragmentSettingBindingImpl private constructor(
    component: DataBindingComponent?,
    root: View,
    bindings: Array<Any?>
) : FragmentSettingBinding(
    component,
    root,
    bindings[11] as TextView,
    bindings[0] as ConstraintLayout,
    bindings[10] as ImageView,
    bindings[1] as ImageView,
    bindings[4] as ImageView,
    bindings[3] as ImageView,
    bindings[2] as ImageView,
    bindings[9] as TextView
), OnClickListener.Listener {
    /**
     * The four row containers are taken from bindings indices 5 to 8 in init, and executeBindings
     * gives them callbacks 5 to 8 in that order.
     */
    @JvmField
    val mboundView1: RelativeLayout
    @JvmField
    val mboundView2: RelativeLayout
    @JvmField
    val mboundView3: RelativeLayout
    @JvmField
    val mboundView4: RelativeLayout
    /**
     * Each callback is created once in init with its own id, which onClick receives as sourceView;
     * the number in each field name equals that id.
     */
    @JvmField
    val mCallback1: OnClickListener?
    @JvmField
    val mCallback10: OnClickListener?
    @JvmField
    val mCallback2: OnClickListener?
    @JvmField
    val mCallback3: OnClickListener?
    @JvmField
    val mCallback4: OnClickListener?
    @JvmField
    val mCallback5: OnClickListener?
    @JvmField
    val mCallback6: OnClickListener?
    @JvmField
    val mCallback7: OnClickListener?
    @JvmField
    val mCallback8: OnClickListener?
    @JvmField
    val mCallback9: OnClickListener?

    constructor(view: View, component: DataBindingComponent?) : this(
        component,
        view,
        ViewDataBinding.mapBindings(component, view, 20, null, sViewsWithIds)
    )

    /**
     * The data binding runtime calls this with generated variable ids: 5 goes to setViewModel and
     * 1 goes to setClickStub. Any other id is ignored and reported with false, so the caller knows
     * this layout has no such variable. A value of the wrong type fails the cast with
     * ClassCastException.
     */
    override fun setVariable(variableId: Int, variable: Any?): Boolean {
        var variableSet = true
        if (5 == variableId) {
            setViewModel(variable as SettingViewModel?)
        } else if (1 == variableId) {
            setClickStub(variable as SettingFragment.EmptyClickStub?)
        } else {
            variableSet = false
        }
        return variableSet
    }

    /**
     * Bit 0x40 is left out of the 0xbf mask and out of every other mask in executeBindings, so a
     * new stub redraws no view; onClick simply uses whatever mClickStub holds at the next click.
     */
    override fun setClickStub(clickStub: SettingFragment.EmptyClickStub?) {
        this.mClickStub = clickStub
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 0x40L
        }
        notifyPropertyChanged(1)
        super.requestRebind()
    }

    /**
     * Bit 0x20 is part of every per-LiveData mask (0xa1, 0xa2, 0xa4, 0xa8, 0xb0), so a new view
     * model makes the next pass re-read, re-register and redraw all five values.
     */
    override fun setViewModel(viewModel: SettingViewModel?) {
        this.mViewModel = viewModel
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 0x20L
        }
        notifyPropertyChanged(5)
        super.requestRebind()
    }

    override fun executeBindings() {
        var shockEnabledGetValue = false
        var preEnabledGetValue = false
        var noticeEnabledGetValue = false
        var titleGetValue: String? = null
        var viewModelSoundEnabledGetValue = false
        var dirtyFlags = 0L
        // The flags are copied and cleared under the same lock the setters and onFieldChange use,
        // so a change that arrives during this pass sets a fresh bit for another pass instead of
        // being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags
            mDirtyFlags = 0L
        }
        val viewModel = mViewModel
        // bits 0..4 track the view model's live data, 0x20 the view model itself, 0x80 a full rebind
        if ((dirtyFlags and 0xbfL) != 0L) {
            // Example: a change to soundEnabled alone leaves dirtyFlags at 0x10, and 0x10 and 0xa1
            // is zero, so shockEnabled is skipped. Only the 0xb0 block reads a value, and only
            // soundSwitch is redrawn below.
            if ((dirtyFlags and 0xa1L) != 0L) {
                // read shockEnabled
                val shockEnabled = viewModel?.shockEnabled
                // Registering under local id 0 points the observer at the current view model's
                // LiveData, so later changes come back through onFieldChange with localFieldId 0.
                updateLiveDataRegistration(0, shockEnabled)
                // safeUnbox turns a null view model or a LiveData without a value into false, so
                // the switch then shows its off image.
                shockEnabledGetValue = ViewDataBinding.safeUnbox(shockEnabled?.value)
            }
            if ((dirtyFlags and 0xa2L) != 0L) {
                // read preEnabled
                val preEnabled = viewModel?.preEnabled
                updateLiveDataRegistration(1, preEnabled)
                preEnabledGetValue = ViewDataBinding.safeUnbox(preEnabled?.value)
            }
            if ((dirtyFlags and 0xa4L) != 0L) {
                // read noticeEnabled
                val noticeEnabled = viewModel?.noticeEnabled
                updateLiveDataRegistration(2, noticeEnabled)
                noticeEnabledGetValue = ViewDataBinding.safeUnbox(noticeEnabled?.value)
            }
            if ((dirtyFlags and 0xa8L) != 0L) {
                // read title
                val title = viewModel?.title
                updateLiveDataRegistration(3, title)
                // The title is not unboxed, so a null view model or an unset title leaves null for
                // the text.
                titleGetValue = title?.value
            }
            if ((dirtyFlags and 0xb0L) != 0L) {
                // read soundEnabled
                val soundEnabled = viewModel?.soundEnabled
                updateLiveDataRegistration(4, soundEnabled)
                viewModelSoundEnabledGetValue = ViewDataBinding.safeUnbox(soundEnabled?.value)
            }
        }
        // The callbacks never change after init, so listeners are attached only on the full rebind
        // requested by invalidateAll, not on every pass.
        if ((dirtyFlags and 0x80L) != 0L) {
            this.includeAppText.setOnClickListener(mCallback10)
            this.iconImg.setOnClickListener(mCallback9)
            this.mboundView1.setOnClickListener(mCallback5)
            this.mboundView2.setOnClickListener(mCallback6)
            this.mboundView3.setOnClickListener(mCallback7)
            this.mboundView4.setOnClickListener(mCallback8)
            this.noticeSwitch.setOnClickListener(mCallback1)
            this.preSwitch.setOnClickListener(mCallback4)
            this.shockSwitch.setOnClickListener(mCallback3)
            this.soundSwitch.setOnClickListener(mCallback2)
        }
        if ((dirtyFlags and 0xa4L) != 0L) {
            // Each view update is guarded by the same mask that read its value, so a skipped read
            // never writes the default false over a switch.
            BindingAdapters.setSettingSwitchImage(this.noticeSwitch, noticeEnabledGetValue)
        }
        if ((dirtyFlags and 0xa2L) != 0L) {
            BindingAdapters.setSettingSwitchImage(this.preSwitch, preEnabledGetValue)
        }
        if ((dirtyFlags and 0xa1L) != 0L) {
            BindingAdapters.setSettingSwitchImage(this.shockSwitch, shockEnabledGetValue)
        }
        if ((dirtyFlags and 0xb0L) != 0L) {
            BindingAdapters.setSettingSwitchImage(this.soundSwitch, viewModelSoundEnabledGetValue)
        }
        if ((dirtyFlags and 0xa8L) != 0L) {
            TextViewBindingAdapter.setText(this.titleText, titleGetValue)
        }
    }

    /**
     * Returns true while any dirty bit is set, including the 0x40 click-stub bit that redraws no
     * view.
     */
    override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            if (mDirtyFlags != 0L) {
                return true
            }
        }
        return false
    }

    /**
     * The flags are replaced, not ORed. Because 0x80 is in every mask, the next pass re-reads all
     * LiveData and reattaches all listeners.
     */
    override fun invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x80L
        }
        requestRebind()
    }

    /**
     * Receives the LiveData change notifications registered in executeBindings. localFieldId is
     * the slot given to updateLiveDataRegistration (0 shockEnabled, 1 preEnabled, 2 noticeEnabled,
     * 3 title, 4 soundEnabled) and is turned into the matching dirty bit. Only fieldId 0 counts,
     * and returning true tells the runtime to schedule a rebind.
     */
    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int): Boolean {
        when (localFieldId) {
            0 -> {
                if (fieldId == 0) {
                    synchronized(this) {
                        mDirtyFlags = mDirtyFlags or 1L
                    }
                    return true
                }
                return false
            }
            1 -> return onChangeViewModelPreEnabled(fieldId)
            2 -> return onChangeViewModelNoticeEnabled(fieldId)
            3 -> return onChangeViewModelTitle(fieldId)
            4 -> return onChangeViewModelSoundEnabled(fieldId)
        }
        return false
    }

    /**
     * This helper and the three after it each set one LiveData bit when fieldId is 0 (title 0x8,
     * preEnabled 0x2, noticeEnabled 0x4, soundEnabled 0x10) and report false otherwise.
     */
    fun onChangeViewModelTitle(fieldId: Int): Boolean {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 8L
            }
            return true
        }
        return false
    }

    fun onChangeViewModelPreEnabled(fieldId: Int): Boolean {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 2L
            }
            return true
        }
        return false
    }

    fun onChangeViewModelNoticeEnabled(fieldId: Int): Boolean {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 4L
            }
            return true
        }
        return false
    }

    fun onChangeViewModelSoundEnabled(fieldId: Int): Boolean {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x10L
            }
            return true
        }
        return false
    }

    // Listener Stub Implementations
    override fun onClick(sourceView: Int, callbackArg0: View?) {
        // sourceView is the id a callback was built with in init. Every handler except 9 does
        // nothing while mClickStub is null, and each reaches the screen through the stub's
        // fragment.
        when (sourceView) {
            // Callback 1, attached to noticeSwitch.
            1 -> {
                val clickStub = mClickStub
                if (clickStub != null) {
                    val fragment = clickStub.fragment
                    // When the app cannot post notifications, the switch is not toggled; the
                    // dialog gets a SettingDialogCallback for the fragment instead.
                    if (!NotificationManagerCompat.from(fragment.requireActivity()).areNotificationsEnabled()) {
                        // notifications are off: ask for the permission first
                        PermissionUtils.showNotificationPermissionDialog(
                            fragment.requireActivity(),
                            SettingDialogCallback(fragment)
                        )
                    } else {
                        // The current value is negated, so noticeEnabled must already hold a
                        // value; on null the !! throws NullPointerException.
                        val noticeEnabled = !fragment.mViewModel.noticeEnabled.value!!
                        fragment.requireActivity().getSharedPreferences("tools_config", Context.MODE_PRIVATE).edit()
                            .putBoolean("notice_switch", noticeEnabled)
                            .apply()
                        // Setting the LiveData reaches onFieldChange slot 2, which sets bit 0x4 so
                        // the next pass redraws noticeSwitch.
                        fragment.mViewModel.noticeEnabled.value = noticeEnabled
                        // Only this switch sends a broadcast after toggling. It is sent from the
                        // application context with the action and a service type extra of 8, and
                        // no target component is set.
                        val intent = Intent("floatbtn_service_action")
                        intent.putExtra("floatbtn_service_type", 8)
                        fragment.requireContext().applicationContext.sendBroadcast(intent)
                    }
                }
            }
            // Callback 2, attached to soundSwitch, does the same toggle without the notification
            // check or broadcast; the redraw comes through bit 0x10.
            2 -> {
                val clickStub = mClickStub
                if (clickStub != null) {
                    val fragment = clickStub.fragment
                    // The stored value is written first, then the view model updated.
                    val soundEnabled = !fragment.mViewModel.soundEnabled.value!!
                    // apply() updates the in-memory preferences at once and writes to disk in the
                    // background, so the stored value is already visible before the LiveData
                    // update causes a redraw.
                    fragment.requireActivity().getSharedPreferences("tools_config", Context.MODE_PRIVATE).edit()
                        .putBoolean("sound_switch", soundEnabled)
                        .apply()
                    fragment.mViewModel.soundEnabled.value = soundEnabled
                }
            }
            // Callback 3, attached to shockSwitch, stores under shock_switch, and the redraw comes
            // through bit 0x1.
            3 -> {
                val clickStub = mClickStub
                if (clickStub != null) {
                    val fragment = clickStub.fragment
                    val shockEnabled = !fragment.mViewModel.shockEnabled.value!!
                    fragment.requireActivity().getSharedPreferences("tools_config", Context.MODE_PRIVATE).edit()
                        .putBoolean("shock_switch", shockEnabled)
                        .apply()
                    fragment.mViewModel.shockEnabled.value = shockEnabled
                }
            }
            // Callback 4, attached to preSwitch, stores under pre_switch, and the redraw comes
            // through bit 0x2.
            4 -> {
                val clickStub = mClickStub
                if (clickStub != null) {
                    val fragment = clickStub.fragment
                    val preEnabled = !fragment.mViewModel.preEnabled.value!!
                    fragment.requireActivity().getSharedPreferences("tools_config", Context.MODE_PRIVATE).edit()
                        .putBoolean("pre_switch", preEnabled)
                        .apply()
                    fragment.mViewModel.preEnabled.value = preEnabled
                }
            }
            // Callback 5, attached to the first row mboundView1.
            5 -> {
                val clickStub = mClickStub
                if (clickStub != null) {
                    val fragment = clickStub.fragment
                    try {
                        // The market: URI carries this app's own package name as its id.
                        val marketUri = Uri.parse("market://details?id=" + fragment.requireActivity().packageName)
                        // open the app store page
                        fragment.startActivity(Intent(Intent.ACTION_VIEW, marketUri))
                    } catch (e: Exception) {
                        // Any exception from startActivity, such as when no app handles market:
                        // URIs, ends here and shows a short toast.
                        Toast.makeText(
                            fragment.requireActivity(),
                            "未找到应用商店",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }
            // Callback 6 on the second row opens AgreementActivity; callback 7 on the third row
            // opens PrivacyPolicyActivity the same way.
            6 -> {
                val clickStub = mClickStub
                if (clickStub != null) {
                    val fragment = clickStub.fragment
                    val context = fragment.requireActivity()
                    val intent =
                        Intent(context, AgreementActivity::class.java)
                    fragment.startActivity(intent)
                }
            }
            7 -> {
                val clickStub = mClickStub
                if (clickStub != null) {
                    val fragment = clickStub.fragment
                    val context = fragment.requireActivity()
                    val intent =
                        Intent(context, PrivacyPolicyActivity::class.java)
                    fragment.startActivity(intent)
                }
            }
            // Callback 8 on the fourth row opens a mail composer.
            8 -> {
                val clickStub = mClickStub
                if (clickStub != null) {
                    val context = clickStub.fragment.requireActivity()
                    val intent = Intent(Intent.ACTION_SENDTO)
                    // feedback mailbox
                    intent.setData(Uri.parse("mailto:" + "contact@mail.example"))

                    // mail subject: label(versionCode)-model(release)
                    val sb = StringBuilder("意见反馈:")
                        .append(context.packageManager.getApplicationLabel(context.applicationInfo))
                        .append('(')
                    // A failed package lookup falls back to versionCode 0, so the subject is still
                    // built.
                    val versionCode: Int = try {
                        context.packageManager.getPackageInfo(context.packageName, 0).versionCode
                    } catch (e: PackageManager.NameNotFoundException) {
                        e.printStackTrace()
                        0
                    }
                    // Example: label App, versionCode 12, model Pixel 7 and release 14 give the
                    // prefix followed by App(12)-Pixel 7(14).
                    val subject = sb.append(versionCode).append(")-").append(Build.MODEL).append('(')
                        .append(Build.VERSION.RELEASE).append(')').toString()
                    intent.putExtra(Intent.EXTRA_SUBJECT, subject)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    // Unlike callback 5, which catches the failure, this checks for a handler
                    // first, so with no mail app a toast appears and startActivity is never
                    // called.
                    if (intent.resolveActivity(context.packageManager) != null) {
                        context.startActivity(intent)
                    } else {
                        Toast.makeText(context,
                            "手机中未安装邮箱APP！请先到市场中下载"
                            ,

                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }
            9 -> {
                // no action is bound to this view
            }
            // Callback 10, attached to includeAppText, opens ICPActivity using requireContext
            // rather than requireActivity.
            10 -> {
                val clickStub = mClickStub
                if (clickStub != null) {
                    val fragment = clickStub.fragment
                    fragment.startActivity(Intent(fragment.requireContext(), ICPActivity::class.java))
                }
            }
        }
    }

    /**
     * sViewsWithIds gives views that have ids but no binding expressions fixed slots 12 to 19, so
     * mapBindings with its array size of 20 can place them.
     */
    companion object {
        @JvmField
        val sViewsWithIds = SparseIntArray()

        // views
        init {
            sViewsWithIds.put(R.id.scroll, 12)
            sViewsWithIds.put(R.id.titleImg, 13)
            sViewsWithIds.put(R.id.titleText, 14)
            sViewsWithIds.put(R.id.feedbackTitleText, 15)
            sViewsWithIds.put(R.id.feedbackMoreImg, 16)
            sViewsWithIds.put(R.id.emailImg, 17)
            sViewsWithIds.put(R.id.emailTitleText, 18)
            sViewsWithIds.put(R.id.emailTipsText, 19)
        }
    }

    /**
     * Starts at -1, meaning all bits are set, but the init block below runs after this initializer
     * and sets it to 0x80 through invalidateAll.
     */
    @JvmField
    var mDirtyFlags: Long = -1L

    /**
     * Clearing the tags removes the markers mapBindings used to find the bound views, and
     * setRootTag links the root view to this binding.
     */
    init {
        this.includeAppText.setTag(null)
        this.includeContentLl.setTag(null)
        this.iconImg.setTag(null)
        this.mboundView1 = bindings[5] as RelativeLayout
        this.mboundView1.setTag(null)
        this.mboundView2 = bindings[6] as RelativeLayout
        this.mboundView2.setTag(null)
        this.mboundView3 = bindings[7] as RelativeLayout
        this.mboundView3.setTag(null)
        this.mboundView4 = bindings[8] as RelativeLayout
        this.mboundView4.setTag(null)
        this.noticeSwitch.setTag(null)
        this.preSwitch.setTag(null)
        this.shockSwitch.setTag(null)
        this.soundSwitch.setTag(null)
        this.titleText.setTag(null)
        setRootTag(root)
        // listeners
        mCallback8 = OnClickListener(this, 8)
        mCallback6 = OnClickListener(this, 6)
        mCallback4 = OnClickListener(this, 4)
        mCallback2 = OnClickListener(this, 2)
        mCallback10 = OnClickListener(this, 10)
        mCallback9 = OnClickListener(this, 9)
        mCallback7 = OnClickListener(this, 7)
        mCallback5 = OnClickListener(this, 5)
        mCallback3 = OnClickListener(this, 3)
        mCallback1 = OnClickListener(this, 1)
        invalidateAll()
    }
}
