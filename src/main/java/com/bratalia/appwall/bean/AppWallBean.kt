/*
 * Holds a response envelope: a status code, a message and one AppWallData payload.
 */
package com.bratalia.appwall.bean

data class AppWallBean(
    val `data`: AppWallData,
    val msg: String,
    val status: Int
)
