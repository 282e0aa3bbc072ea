/*
 * Holds a single shared LegacySuppressor, created when Globals is first loaded.
 */
package support.suppress

import support.suppress.legacy.LegacySuppressor

object Globals {
    @JvmField val legacySuppressor = LegacySuppressor()
}
