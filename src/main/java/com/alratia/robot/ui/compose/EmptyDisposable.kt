/*
 * A no-op disposal result for effects that register nothing.
 */
package com.alratia.robot.ui.compose

import androidx.compose.runtime.DisposableEffectResult

class EmptyDisposable : DisposableEffectResult {
  override fun dispose() {
    // Nothing to release.
  }
}
