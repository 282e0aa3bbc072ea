package com.bratalia.longscreenshot.base

/**
 * The base of the beans the screens hand on.
 */
open class BaseObservableBean
