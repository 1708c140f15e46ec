/*
 * Lets the user pick status entries for a new highlight from a three-column grid. It observes all
 * statuses from the database and flattens their entries into allEntries, the same list the adapter
 * displays, so each emission only needs a notifyDataSetChanged. Taps on grid items toggle
 * selection and update the title and the Next label. Next hands the selected entries to
 * IntentNavigator.openAddHighlight, and a RESULT_OK result for request code 6018 closes this
 * picker.
 */
package com.tellavio.instafake.funsta

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.tellavio.instafake.funsta.adapters.HighlightPickerAdapter
import com.tellavio.instafake.funsta.models.Status
import com.tellavio.instafake.funsta.pro.R
import com.tellavio.instafake.funsta.room.db.DbOperations
import com.tellavio.instafake.funsta.room.entities.StatusEntryEntity
import com.tellavio.instafake.funsta.utils.IntentNavigator
import com.tellavio.instafake.funsta.utils.WrapContentGridLayoutManager

class HighlightPickerActivity : BaseAdActivity(), View.OnClickListener {

    /**
     * This list is passed by reference to the adapter, so it must be changed in place rather than
     * replaced.
     */
    private val allEntries = ArrayList<StatusEntryEntity>()
    /**
     * Holds selected entries in tap order. A second tap removes an entry through the list's
     * equals-based remove.
     */
    private val selectedEntries = ArrayList<StatusEntryEntity>()
    private var adapter: HighlightPickerAdapter? = null

    private fun setupRecyclerView() {
        findViewById<RecyclerView>(R.id.rvHighlights).layoutManager = WrapContentGridLayoutManager(this, 3)
        // The adapter receives this activity, a View.OnClickListener, along with the shared entry
        // list.
        adapter = HighlightPickerAdapter(allEntries, this)
        findViewById<RecyclerView>(R.id.rvHighlights).adapter = adapter
        findViewById<View>(R.id.tvNext).setOnClickListener(this)
        findViewById<View>(R.id.tvAddStatus).setOnClickListener(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_highlight_picker)

        setupRecyclerView()

        loadStatuses()
    }

    private fun loadStatuses() {
        observeStatuses(DbOperations.StatusOps.observeStatuses(applicationContext))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode -1 is Activity.RESULT_OK. Any other result keeps the picker open.
        if (requestCode == 6018 && resultCode == -1) {
            finish()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.rlHighlightPickerRoot -> {
                try {
                    // The tapped view must carry its entry as its tag and its adapter position
                    // under R.id.position. Otherwise the tap is ignored.
                    val se = v?.tag as? StatusEntryEntity ?: return
                    val position = v?.getTag(R.id.position) as? Int ?: return
                    // The selection flag lives on the entity, and notifyItemChanged for its
                    // position then redraws that one cell.
                    se.isSelected = !se.isSelected
                    try {
                        if (se.isSelected) {
                            selectedEntries.add(se)
                        } else {
                            selectedEntries.remove(se)
                        }
                        val title: String
                        // With any selection, the Next label turns black and the title shows the
                        // count through the n_selected format, for example 3 for three entries.
                        // With none, the label turns light grey and the title falls back to
                        // new_highlight.
                        if (selectedEntries.isNotEmpty()) {
                            findViewById<TextView>(R.id.tvNext).setTextColor(ContextCompat.getColor(applicationContext, R.color.black))
                            title = String.format(getString(R.string.n_selected), selectedEntries.size)
                        } else {
                            findViewById<TextView>(R.id.tvNext).setTextColor(ContextCompat.getColor(applicationContext, R.color.light_grey))
                            title = getString(R.string.new_highlight)
                        }
                        findViewById<TextView>(R.id.tvTitle).text = title
                    } catch (ignored: Exception) {
                    }
                    adapter?.notifyItemChanged(position)
                } catch (ignored2: Exception) {
                }
            }
            R.id.tvNext -> {
                // Next does nothing while the selection is empty, which matches its grey color.
                if (selectedEntries.isNotEmpty()) {
                    IntentNavigator.openAddHighlight(this, selectedEntries)
                }
            }
            R.id.tvAddStatus -> IntentNavigator.openEditStatus(this, null)
        }
    }

    private fun observeStatuses(data: LiveData<List<Status>>) {
        // The list is cleared before observing, so the grid starts empty until the first emission
        // arrives.
        allEntries.clear()
        data.observe(this, object : Observer<List<Status>> {
            override fun onChanged(list: List<Status>?) {
                // Each emission rebuilds the list from scratch: every status contributes all its
                // entries in order, and a status with null entries adds none.
                allEntries.clear()
                if (list != null) {
                    for (status in list) {
                        if (status.entries != null) {
                            allEntries.addAll(status.entries ?: emptyList())
                        }
                    }
                }
                runOnUiThread(object : Runnable {
                    override fun run() {
                        // An empty result shows rlNoStoryContainer instead of the grid.
                        if (allEntries.isNotEmpty()) {
                            findViewById<View>(R.id.rlNoStoryContainer).visibility = View.GONE
                        } else {
                            findViewById<View>(R.id.rlNoStoryContainer).visibility = View.VISIBLE
                        }
                        adapter?.notifyDataSetChanged()
                    }
                })
            }
        })
    }
}
