package guide

import android.text.Spanned

/** A channel of the guide: one row of the grid. */
interface Channel {
    val id: String
    val name: Spanned?
    val imageUrl: String?
}
