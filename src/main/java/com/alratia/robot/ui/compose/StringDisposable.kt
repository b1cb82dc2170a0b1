/*
 * Ends a DisposableEffect by removing the given callback from the observable string field, which
 * stops further updates to Compose state.
 */
package com.alratia.robot.ui.compose

import androidx.compose.runtime.DisposableEffectResult
import androidx.databinding.ObservableField

class StringDisposable(
  private val observableField: ObservableField<String>,
  private val callback: StringFieldCallback,
) : DisposableEffectResult {
  override fun dispose() {
    observableField.removeOnPropertyChangedCallback(callback)
  }
}
