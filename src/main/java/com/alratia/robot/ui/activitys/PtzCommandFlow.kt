/*
 * Wraps a source flow so that each collection feeds it through a new PtzCommandCollector, giving a
 * cold Flow<Int> of pan-tilt action codes.
 */
package com.alratia.robot.ui.activitys

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class PtzCommandFlow(
    private val source: Flow<Any?>,
    private val viewModel: HmxMainViewModel
) : Flow<Int> {

    override suspend fun collect(collector: FlowCollector<Int>) {
        source.collect(PtzCommandCollector(collector, viewModel))
    }
}

fun Flow<Any?>.mapToPtzCommands(viewModel: HmxMainViewModel): Flow<Int> = PtzCommandFlow(this, viewModel)
