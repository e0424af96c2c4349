/*
 * Empty class with no members, so an instance carries no data beyond its type.
 */
package com.dorvarex.callme.framework.bean

class Marker
