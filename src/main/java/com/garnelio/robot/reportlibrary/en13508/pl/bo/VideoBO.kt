/*
 * Subclasses Video without adding any members, so its instances carry exactly Video's state and
 * behaviour under a type in this package.
 */
package com.garnelio.robot.reportlibrary.en13508.pl.bo

import com.garnelio.robot.reportlibrary.model.Video

class VideoBO : Video() {
}
