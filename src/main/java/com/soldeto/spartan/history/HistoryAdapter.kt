/*
 * Lists logged workouts by name and groups them under month-and-year headers. setItems replaces
 * the whole list and redraws every row. onBindViewHolder compares each log's date with the row
 * above to decide whether HistoryVH shows its header. Every holder is cast to HistoryVH, which
 * matches onCreateViewHolder because it only creates that type.
 */
package com.soldeto.spartan.history

import android.content.Context
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.soldeto.spartan.data.LogDetails
import com.soldeto.spartan.databinding.HistoryRowBinding
import java.util.Calendar

class HistoryAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    private val items = mutableListOf<LogDetails>()


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = HistoryRowBinding.inflate(inflater, parent, false)
        return HistoryVH(binding)
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The first row always shows its header. Later rows read log.date as epoch millis and
        // show the header only when its month or year differs from the row above, so logs must
        // arrive already ordered.
        if (position == 0) {
            (holder as HistoryVH).onBind(items[position], true)
        } else {
            // Calendar.getInstance uses the device's default time zone, so month boundaries follow
            // the device. For example, a December log followed by a January log differs in MONTH,
            // so the header shows. Two March logs from different years are caught only by the YEAR
            // check.
            val calPrevious = Calendar.getInstance()
            calPrevious.timeInMillis = items[position - 1].log.date
            val cal = Calendar.getInstance()
            cal.timeInMillis = items[position].log.date
            if (calPrevious.get(Calendar.MONTH) != cal.get(Calendar.MONTH) || calPrevious.get(Calendar.YEAR) != cal.get(Calendar.YEAR)) {
                (holder as HistoryVH).onBind(items[position], true)
            } else {
                (holder as HistoryVH).onBind(items[position], false)
            }
        }
    }

    /**
     * Copies the logs into the owned list, so later changes to the caller's list don't reach the
     * rows.
     */
    fun setItems(logs: List<LogDetails>) {
        items.clear()
        items.addAll(logs)
        notifyDataSetChanged()
    }
}

class HistoryVH(private val binding: HistoryRowBinding) : RecyclerView.ViewHolder(binding.root) {

    fun onBind(item: LogDetails, showHeader: Boolean) {
        // Visibility is set on every bind because rows are recycled; without this, a reused row
        // would keep the previous row's header state.
        binding.header.visibility = if (showHeader) View.VISIBLE else View.GONE
        // "LLLL yyyy" gives the standalone full month name followed by the four-digit year of
        // log.date.
        binding.header.text = DateFormat.format("LLLL yyyy", item.log.date)
        binding.name.text = item.workout.name
    }
}
