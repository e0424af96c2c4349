/*
 * Namespace object for nested holders: only Style has values, where first and second are public
 * and third to fifth are private.
 */
package com.dorvarex.callme.framework.bean

object PhotoCode {
    interface Style {
        companion object Values {
            val first = 1
            val second = 2
            private val third = 3
            private val fourth = 4
            private val fifth = 5
        }
    }

    object Mode

    object Kind

    object Sort

    object Tag
}
