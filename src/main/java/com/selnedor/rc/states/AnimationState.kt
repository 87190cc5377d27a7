package com.selnedor.rc.states

/**
 * Enumerates expand and collapse phases, both settled and in progress, plus IDLE.
 */
enum class AnimationState {
    EXPANDED, EXPANDING, COLLAPSED, COLLAPSING,
    IDLE
}
