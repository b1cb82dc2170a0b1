/*
 * Binds FormBiz into a base class that form strategies extend.
 */
package com.garnelio.robot.reportlibrary.library.biz.strategy

import com.garnelio.robot.reportlibrary.library.biz.FormBiz

/**
 * Declares no members, so every FormBiz method is left to the concrete subclass.
 */
abstract class AbstractFormStrategy<T>  : FormBiz<T>{

}
