/*
 * Declares EN13508Form, a Form subclass that adds no members.
 */
package com.garnelio.robot.reportlibrary.en13508.pl.form

import com.garnelio.robot.reportlibrary.form.Form

class EN13508Form : Form()
