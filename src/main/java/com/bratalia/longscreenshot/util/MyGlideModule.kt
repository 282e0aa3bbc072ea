package com.bratalia.longscreenshot.util

import com.bumptech.glide.module.AppGlideModule

/**
 * Only subclasses AppGlideModule and adds nothing of its own.
 */
class MyGlideModule : AppGlideModule()
