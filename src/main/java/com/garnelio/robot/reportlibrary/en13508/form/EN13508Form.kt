/*
 * Form subclass with no members of its own; it serves as a distinct form type.
 */
package com.garnelio.robot.reportlibrary.en13508.form

import com.garnelio.robot.reportlibrary.form.Form

class EN13508Form: Form()
