package com.bratalia.longscreenshot.util

import s.a_2

/**
 * Only subclasses a_2 and adds nothing of its own.
 */
class MyGlideModule : a_2()
