/*
 * Shows a bottom sheet listing video qualities, where 0 is the automatic choice. A tap stores the
 * value as the default quality preference and rebuilds the adapter so the check mark moves. It
 * then forwards the choice to the parent fragment if that fragment implements QualityListener, and
 * dismisses the sheet after 150 ms.
 */
package co.cytero.videoapp.ui.fragment.quality

import android.os.Bundle
import android.os.Handler
import android.support.design.widget.BottomSheetDialogFragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import co.cytero.common.utils.Prefs
import co.cytero.videoapp.R

class QualityDialogFragment : BottomSheetDialogFragment(), QualityListener {


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_select_quality, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.view!!.findViewById<RecyclerView>(R.id.qualityRecycler).apply {
            layoutManager = LinearLayoutManager(view.context)
        }
        refreshAdapter()
    }

    private fun refreshAdapter() {
        view!!.findViewById<RecyclerView>(R.id.qualityRecycler).apply {
            adapter = QualityAdapter(this@QualityDialogFragment, qualities)
        }
    }

    override fun onClick(quality: Int) {
        Prefs.set(Prefs.Keys.DefaultVideoQuality, quality)
        // A fresh adapter makes every row re-read the preference in bind.
        refreshAdapter()

        (parentFragment as? QualityListener)?.onClick(quality)
        // The short delay keeps the updated check mark visible before the sheet closes.
        Handler().postDelayed({
            this@QualityDialogFragment.dismiss()
        }, 150)
    }

    companion object {
        private val qualities = listOf(0, 1080, 720, 460, 270, 180)
    }

}
