// Stand-in for the athena platform's base FragmentActivity.
package tv.athena.platform.components

import androidx.fragment.app.FragmentActivity

open class AeFragmentActivity : FragmentActivity()
