/*
 * Mirrors an ObservableBoolean into Compose state by copying its current value on every property
 * change.
 */
package com.alratia.robot.ui.compose

import androidx.compose.runtime.MutableState
import androidx.databinding.Observable
import androidx.databinding.ObservableBoolean

class BooleanFieldCallback internal constructor(
  private val observable: ObservableBoolean,
  private val valueState: MutableState<Boolean>,
) : Observable.OnPropertyChangedCallback() {
  override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
    // The sender and propertyId are ignored, and the value is reread from the observable.
    valueState.value = observable.get()
  }
}
