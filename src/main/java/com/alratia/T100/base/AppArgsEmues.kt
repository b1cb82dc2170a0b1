/*
 * Holds three play result codes as companion values: success 0, default -1, error 1.
 */
package com.alratia.T100.base

class AppArgsEmues {
    companion object {
        val Play_Success=0
        val Play_Default=-1
        val Play_Error=1
    }
}
