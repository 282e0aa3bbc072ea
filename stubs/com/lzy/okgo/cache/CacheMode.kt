// Stand-in for the OkGo HTTP library (com.lzy.okgo), which cannot be had here: its cache modes. Requests of
// this stand-in are never cached.
package com.lzy.okgo.cache

enum class CacheMode {
    NO_CACHE
}
