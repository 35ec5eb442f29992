/*
 * Reduces video formats to one per height, ordered from the highest height down. Formats are
 * grouped by height with bitrates in descending order, and each height then adds one pick.
 */
package co.cytero.videoapp.util

import com.google.android.exoplayer2.Format

import java.util.ArrayList
import java.util.HashMap

object QualitySort {

    fun sort(input: MutableList<Format>): MutableList<Format> {
        val qualitiesMap = getQualitiesMap(input)
        val list = mutableListOf<Format>()
        qualitiesMap.toSortedMap(reverseOrder()).forEach { entry ->
            list.add(list.lastOrNull()?.let { prior ->
                entry.value.firstOrNull {item ->
                    prior.bitrate > item.bitrate } ?: entry.value.last()

            } ?: entry.value.first())
        }
        return list
    }

    private fun getQualitiesMap(qualities: MutableList<Format>) : HashMap<Int, ArrayList<Format>>{
        val list = qualities.sortedByDescending { it.bitrate }.sortedByDescending { it.height }

        val map: HashMap<Int, ArrayList<Format>> = hashMapOf()
        list.forEach {
            val value = map[it.height] ?: arrayListOf()
            value.add(it)
            map[it.height] = value
        }

        return map
    }

}
