/*
 * Lays out a project form inside a ConstraintLayout scope. Each run marks the content tracker,
 * sets the composition source, resets the scope and draws fresh references. For each known field
 * name it looks up the matching form item in the view model and, if there is one, places it with a
 * sized modifier and a constraint block built from the references of earlier fields. Edits go
 * through remembered change handlers that hold the view model. After composition, a side effect
 * built from the scope, the start and end states and the ConstraintSet channel runs.
 */
package com.alratia.robot.ui.compose

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.Ref
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.ConstraintSet

import com.alratia.robot.ui.fragments.project.SimpleProjectViewModel
import com.garnelio.robot.reportlibrary.form.FormItem

import kotlinx.coroutines.channels.Channel

/**
 * Keeps the states, ref, scope and channel passed in, so every invocation works on the same shared
 * objects; calling the instance composes the form.
 */
class FragmentLocalLayoutContent(
    private val contentTracker: MutableState<Any>,
    private val compositionSource: Ref<CompositionSource>,
    private val scope: ConstraintLayoutScope,
    private val channel: Channel<ConstraintSet>,
    private val start: MutableState<Any?>,
    private val end: MutableState<Any?>,
    private val model: SimpleProjectViewModel,
    private val onProjectNameChanged: (String) -> Unit
) {
    @Composable
    operator fun invoke() {
        // Writes into the tracker state on every run, so whatever reads contentTracker sees each
        // composition of this content.
        contentTracker.value = Unit
        // Only the Unknown source is switched to Content; any other value is kept as is.
        if (compositionSource.value == CompositionSource.Unknown) {
            compositionSource.value = CompositionSource.Content
        }
        // Resetting first lets the references below be created anew on every recomposition instead
        // of piling up after earlier ones.
        scope.reset()
        // The destructuring calls below hand out references in order, so each field keeps the same
        // slot on every run.
        val refs = scope.createRefs()
        val tvProjectNameReference = refs.component1()
        // Created but not used; each component call takes the next reference id
        refs.component2()
        val tvProjectDateReference = refs.component3()
        val tvClientOrganizationReference = refs.component4()
        val tvClientAddressReference = refs.component5()
        val rtvAddressDetailReference = refs.component6()
        val tvClientPostalCodeReference = refs.component7()
        val tvClientCityReference = refs.component8()
        val tvNameOfSewerSystemReference = refs.component9()
        refs.component10()

        // find returns the first item with this field name; later duplicates are ignored, and if
        // none exists the field is not drawn at all.
        val projectNameItems = model.proFromItems.find {
            it.field == "projectName"
        }
        if (projectNameItems != null) {
            // Padding-free modifier: at least 230dp wide and exactly 52dp high; the constraint
            // block is remembered without keys, so one instance is kept per call site.
            val projectNameMod = scope.constrainAs(
                Modifier.widthIn(min = 230.dp).height(52.dp),
                tvProjectNameReference,
                remember { ProjectNameResetLambda() }
            )
            FromItemView(
                item = projectNameItems,
                modifier = projectNameMod,
                onChange = remember(model, onProjectNameChanged) {
                    ProjectNameChangeLambda(model, onProjectNameChanged)
                }
            )
        }
        val projectDateItems = model.proFromItems.find {
            it.field == "projectDate"
        }
        if (projectDateItems != null) {
            // The date's constraint block is built from the project-name reference and rebuilt
            // only if that reference changes.
            val projectDateMod = scope.constrainAs(
                Modifier.widthIn(min = 120.dp).height(52.dp),
                tvProjectDateReference,
                remember(tvProjectNameReference) { ProjectDateConstrainLambda(tvProjectNameReference) }
            )
            FromItemView(
                item = projectDateItems,
                modifier = projectDateMod,
                onChange = remember(model) { ProjectDateChangeLambda(model) }
            )
        }
        val clientOrganizationItems = model.proFromItems.find {
            it.field == "clientOrganization"
        }
        if (clientOrganizationItems != null) {
            // Padding comes before the height, so the item takes 20 + 52 = 72dp vertically.
            val clientOrganizationMod = scope.constrainAs(
                Modifier.padding(top = 20.dp)
                    .widthIn(min = 230.dp)
                    .height(52.dp),
                tvClientOrganizationReference,
                remember(tvProjectNameReference) { ClientOrgConstrainLambda(tvProjectNameReference) }
            )
            FromItemView(
                item = clientOrganizationItems,
                modifier = clientOrganizationMod,
                onChange = remember(model) { ClientOrgChangeLambda(model) }
            )
        }
        val clientAddressItems = model.proFromItems.find {
            it.field == "clientAddress"
        }
        if (clientAddressItems != null) {
            // The address block depends on three references, and any of them changing rebuilds it.
            val clientAddressMod = scope.constrainAs(
                Modifier.widthIn(min = 230.dp).height(52.dp),
                tvClientAddressReference,
                remember(tvClientOrganizationReference, tvProjectNameReference, tvProjectDateReference) {
                    ClientAddressConstrainLambda(
                        tvClientOrganizationReference,
                        tvProjectNameReference,
                        tvProjectDateReference
                    )
                }
            )
            FromItemView(
                item = clientAddressItems,
                modifier = clientAddressMod,
                onChange = remember(model) { ClientAddressChangeLambda(model) }
            )
        }

        val addressDetailItems = model.proFromItems.find {
            it.field == "addressDetail"
        }
        if (addressDetailItems != null) {
            // Top padding plus the shorter height gives 5 + 36 = 41dp in total; the block is built
            // from the address reference.
            val addressDetailMod = scope.constrainAs(
                Modifier.padding(top = 5.dp)
                    .widthIn(min = 230.dp)
                    .height(36.dp),
                rtvAddressDetailReference,
                remember(tvClientAddressReference) { AddressDetailConstrainLambda(tvClientAddressReference) }
            )
            FromItemView(
                item = addressDetailItems,
                modifier = addressDetailMod,
                onChange = remember(model) { AddressDetailChangeLambda(model) }
            )
        }
        val postalCodeItems = model.proFromItems.find {
            it.field == "clientPostalCode"
        }
        if (postalCodeItems != null) {
            // Gives 5 + 52 = 57dp in total, with a narrower 140dp minimum width; the constraint
            // block is built from the address-detail reference.
            val postalCodeMod = scope.constrainAs(
                Modifier.padding(top = 5.dp)
                    .widthIn(min = 140.dp)
                    .height(52.dp),
                tvClientPostalCodeReference,
                remember(rtvAddressDetailReference) { PostalCodeConstrainLambda(rtvAddressDetailReference) }
            )
            FromItemView(
                item = postalCodeItems,
                modifier = postalCodeMod,
                onChange = remember(model) { PostalCodeChangeLambda(model) }
            )
        }
        val cityItems = model.proFromItems.find {
            it.field == "clientCity"
        }
        if (cityItems != null) {
            // The city's block is built from the postal-code reference.
            val cityMod = scope.constrainAs(
                Modifier.widthIn(min = 230.dp).height(52.dp),
                tvClientCityReference,
                remember(tvClientPostalCodeReference) { CityConstrainLambda(tvClientPostalCodeReference) }
            )
            FromItemView(
                item = cityItems,
                modifier = cityMod,
                onChange = remember(model) { CityChangeLambda(model) }
            )
        }
        val nameOfSewerSystemItems = model.proFromItems.find {
            it.field == "nameOfSewerSystem"
        }
        if (nameOfSewerSystemItems != null) {
            // The sewer-system block is built from both the postal-code and organization
            // references.
            val nameOfSewerSystemMod = scope.constrainAs(
                Modifier.widthIn(min = 230.dp).height(52.dp),
                tvNameOfSewerSystemReference,
                remember(tvClientPostalCodeReference, tvClientOrganizationReference) {
                    SewerConstrainLambda(
                        tvClientPostalCodeReference,
                        tvClientOrganizationReference
                    )
                }
            )

            FromItemView(
                item = nameOfSewerSystemItems,
                modifier = nameOfSewerSystemMod,
                onChange = remember(model) { SewerChangeLambda(model) }
            )
        }
        // SideEffect runs after each successful composition; the effect object is kept while scope
        // and channel stay the same, and it holds the start and end states it was built with.
        SideEffect(
            effect = remember(scope, channel) {
                ConstraintLayoutSideEffect(
                    scope,
                    start,
                    end,
                    channel
                )
            }
        )
    }
}
