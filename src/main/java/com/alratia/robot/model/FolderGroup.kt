/*
 * Pairs a date string with the folder items grouped under it.
 */
package com.alratia.robot.model

data class FolderGroup(val date: String, val folders: List<FolderItem>)
