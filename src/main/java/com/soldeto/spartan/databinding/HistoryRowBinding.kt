/*
 * Holds an inflated history_row view together with its header and name text views, which are
 * looked up once at construction.
 */
package com.soldeto.spartan.databinding

import android.view.*
import android.widget.TextView
import com.soldeto.spartan.R

class HistoryRowBinding(val root: View) {

    val header: TextView = root.findViewById(R.id.header)
    val name: TextView = root.findViewById(R.id.name)

    companion object {
        // Inflates without attaching, then adds the view itself when asked; in that case parent
        // must be non-null.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
                HistoryRowBinding(inflater.inflate(R.layout.history_row, parent, false).also { if (attachToParent) parent!!.addView(it) })
    }
}
