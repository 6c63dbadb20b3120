package it.norrezo.android.appengine.library.common

/**
 * Four values together, each of which can be replaced.
 */
data class Quadruple<A, B, C, D>(var first: A, var second: B, var third: C, var fourth: D)
