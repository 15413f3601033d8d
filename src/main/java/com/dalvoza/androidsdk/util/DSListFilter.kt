package com.dalvoza.androidsdk.util

/** A page of a list: [count] items from [startPosition]. */
class DSListFilter(var startPosition: Int = 0, var count: Int = 20)
