package com.bratalia.longscreenshot.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.bratalia.longscreenshot.ui.viewmodel.AppViewModel

/**
 * A tab with a data binding and a view model. Names: mDatabind is the binding made for getLayoutId() (its
 * lifecycle owner is the view's), mViewModel the VM of the type argument, appViewModel the app-wide
 * AppViewModel; the hooks run in the order initViews(view), initData(), observeData().
 */
abstract class AppBaseMVVMFragment<VM : BaseViewModel, DB : ViewDataBinding> : Fragment() {

    lateinit var mDatabind: DB

    lateinit var mViewModel: VM

    val appViewModel: AppViewModel by lazy {
        (requireActivity().application as BaseApp).getAppViewModelProvider().get(AppViewModel::class.java)
    }

    abstract fun getLayoutId(): Int

    abstract fun initViews(view: View)

    abstract fun initData()

    abstract fun observeData()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        @Suppress("UNCHECKED_CAST")
        mDatabind = DataBindings.inflate(inflater, getLayoutId(), container) as DB
        return mDatabind.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mDatabind.setLifecycleOwner(viewLifecycleOwner)
        mViewModel = createViewModel(javaClass, ViewModelProvider(this), appViewModel)
        initViews(view)
        initData()
        observeData()
    }
}
