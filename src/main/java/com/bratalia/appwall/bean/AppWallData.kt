/*
 * Carries one app-wall entry as immutable values; being a data class, equality, hashCode, copy and
 * toString come from all fifteen properties.
 */
package com.bratalia.appwall.bean

data class AppWallData(
    val b_title: String,
    val close_all: Int,
    val close_code: String,
    val close_one: Int,
    val des: String,
    val downurl: String,
    val flag: Int,
    val id: Int,
    val img: String,
    val r_title: String,
    val slist: String,
    val title: String,
    val type: Int,
    val url: String,
    val v_num: Int
)
