/*
 * A no-argument callback that reports match step 20 through the fragment's match reporter.
 */
package com.dorvarex.live.video

class MatchStepLambda(private val matchStepHandler: AboveVideoButtonsFragment.MatchStepHandler) : () -> Unit{
    override fun invoke() {
        matchStepHandler.fragment.matchReporter().reportStep(20)
    }
}
