package com.dorvarex.callme.commonresource.event

/** Posted on the bus (main thread) when a live room is destroyed. */
class LiveDestroyEvent
