/*
 * The compose resources accessor: String0_commonMain.kt declares each string on Res.string.
 */
package dev.calvivik.udytils.ui.generated.resources

internal object Res {
    object string
}
