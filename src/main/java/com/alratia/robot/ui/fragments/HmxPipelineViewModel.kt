package com.alratia.robot.ui.fragments

fun filterReportVideoIdsForDeletion(
        candidateVideoIds: Set<String>,
        remainingVideoIds: Set<String>
): Set<String> {
        // Keeps candidates absent from remainingVideoIds, in their original order: {a,b,c} with
        // {b} gives {a,c}.
        return candidateVideoIds
                .filterNotTo(linkedSetOf()) { it in remainingVideoIds }
}
