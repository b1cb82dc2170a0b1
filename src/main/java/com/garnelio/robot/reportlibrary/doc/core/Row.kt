/*
 * Declares Row, an empty class with no members.
 */
package com.garnelio.robot.reportlibrary.doc.core

class Row
