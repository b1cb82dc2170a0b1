/*
 * Mutable cell and column sizes for an image area, all starting at zero.
 */
package com.garnelio.robot.reportlibrary.model.bo

class ImageContentSpaceBO {
    var cellWidth = 0f
    var cellHeight = 0f
    var photoNoWidth = 0
    var videoWidth = 0
    var codeWidth = 0
    var descWidth = 0f
    var distanceWidth = 0
}
