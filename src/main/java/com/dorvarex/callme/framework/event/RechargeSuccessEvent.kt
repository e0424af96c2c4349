package com.dorvarex.callme.framework.event

/** Posted on the bus after a charge succeeds. */
class RechargeSuccessEvent
