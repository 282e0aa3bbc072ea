// Stand-in for the OkGo HTTP library (com.lzy.okgo), which cannot be had here: told on the main thread how
// a request ended, with the body as text.
package com.lzy.okgo.callback

import com.lzy.okgo.model.Response

abstract class StringCallback {
    abstract fun onSuccess(response: Response<String>?)

    open fun onError(response: Response<String>?) {
    }
}
