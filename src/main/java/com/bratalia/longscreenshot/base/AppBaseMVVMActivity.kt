package com.bratalia.longscreenshot.base

import android.view.LayoutInflater
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.ViewModelProvider
import com.bratalia.longscreenshot.ui.viewmodel.AppViewModel
import java.lang.reflect.ParameterizedType

/**
 * A screen with a data binding and a view model. Names: binding is the binding made for getLayoutId()
 * (its lifecycle owner is this screen), viewModel is the VM of the type argument (the app-wide one when VM
 * is AppViewModel), appViewModel is the app-wide AppViewModel; initView() and runDelayed come from
 * [BaseActivity].
 */
abstract class AppBaseMVVMActivity<VM : BaseViewModel, DB : ViewDataBinding> : BaseActivity() {

    lateinit var binding: DB

    lateinit var viewModel: VM

    override fun setLayout() {
        @Suppress("UNCHECKED_CAST")
        binding = DataBindings.inflate(LayoutInflater.from(this), getLayoutId(), null) as DB
        binding.setLifecycleOwner(this)
        setContentView(binding.root)
        viewModel = createViewModel(javaClass, ViewModelProvider(this), appViewModel)
    }
}

/** The VM of the first type argument of [type]'s base: the app-wide AppViewModel, or a new one. */
@Suppress("UNCHECKED_CAST")
internal fun <VM : BaseViewModel> createViewModel(type: Class<*>, provider: ViewModelProvider, app: AppViewModel): VM {
    var generic = type.genericSuperclass
    while (generic !is ParameterizedType) generic = (generic as Class<*>).genericSuperclass
    val vmClass = generic.actualTypeArguments[0] as Class<VM>
    return if (vmClass == AppViewModel::class.java) app as VM else provider.get(vmClass)
}
