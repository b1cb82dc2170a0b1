/*
 * Adds nothing to Project; it only gives Project a second type name.
 */
package com.garnelio.robot.reportlibrary.model.bo

import com.garnelio.robot.reportlibrary.model.Project

class ProjectBO : Project()
