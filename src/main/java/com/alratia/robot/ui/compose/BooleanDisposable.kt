/*
 * Ends a DisposableEffect by removing the given callback from the observable boolean, which stops
 * further pushes into Compose state.
 */
package com.alratia.robot.ui.compose

import androidx.compose.runtime.DisposableEffectResult
import androidx.databinding.ObservableBoolean

class BooleanDisposable(
  private val observable: ObservableBoolean,
  private val callback: BooleanFieldCallback,
) : DisposableEffectResult {
  override fun dispose() {
    observable.removeOnPropertyChangedCallback(callback)
  }
}
