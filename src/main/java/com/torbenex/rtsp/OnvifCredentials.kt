/*
 * Holds a username and password, each with a default when omitted.
 */
package com.torbenex.rtsp

/**
 * Being a data class, credentials with equal fields compare equal.
 */
data class OnvifCredentials(
    val username: String = "admin",
    val password: String = "<password>"
)
