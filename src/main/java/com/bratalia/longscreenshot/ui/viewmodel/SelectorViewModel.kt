/*
 * Declares a view model with no members of its own; everything it has comes from BaseViewModel.
 */
package com.bratalia.longscreenshot.ui.viewmodel

import com.bratalia.longscreenshot.base.BaseViewModel

class SelectorViewModel : BaseViewModel()
