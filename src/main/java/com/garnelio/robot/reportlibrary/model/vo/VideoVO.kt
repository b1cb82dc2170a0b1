/*
 * Holds a video's ID, path, name, duration, title information and defect images in private,
 * nullable fields.
 */
package com.garnelio.robot.reportlibrary.model.vo

/**
 * The type Video vo.
 */
class VideoVO {
    private var videoId: String? = null
    private var titleInformation: TitleInformationVO? = null
    private var videoPath: String? = null
    private var videoName: String? = null
    private var videoDuration: Int? = null
    private var defectImageList: List<DefectImageVO>? = null
}
