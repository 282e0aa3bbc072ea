// Stand-in for the OkGo HTTP library (com.lzy.okgo), which cannot be had here: the answer of a request.
package com.lzy.okgo.model

class Response<T>(private val body: T?, val code: Int, val exception: Throwable?) {
    fun body(): T? = body
}
