package com.garnelio.robot.reportlibrary.model.query

/**
 * The type Page.
 */
open class Page {
    /**
     * pageNo number of page
     */
    var pageNo: Int? = 1

    /**
     * pageSize Number of items per page
     */
    var pageSize: Int? = 10
}
