/*
 * Extends Video without adding or overriding any members of its own.
 */
package com.garnelio.robot.reportlibrary.en13508.bo

import com.garnelio.robot.reportlibrary.model.Video

class VideoBO : Video() {
}
