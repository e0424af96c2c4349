/*
 * Declares an empty singleton object with no members or state.
 */
package com.dorvarex.callme.operation

object OperationHolder {
}
