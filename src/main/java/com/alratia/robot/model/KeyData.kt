/*
 * Pairs a required title string with its content string.
 */
package com.alratia.robot.model

data class KeyData( val title: String, val content: String)
