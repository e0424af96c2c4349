package com.dorvarex.callme.framework.bean

/**
 * Description : 哨兵
 * Class name : Sentinel
 */
class Sentinel
