/*
 * Mirrors an ObservableField<String> into Compose state by copying its current value on every
 * property change.
 */
package com.alratia.robot.ui.compose

import androidx.compose.runtime.MutableState
import androidx.databinding.Observable
import androidx.databinding.ObservableField

class StringFieldCallback internal constructor(
  private val observableField: ObservableField<String>,
  private val valueState: MutableState<String>,
) : Observable.OnPropertyChangedCallback() {
  override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
    // A null field value is stored as an empty string.
    valueState.value = observableField.get().orEmpty()
  }
}
