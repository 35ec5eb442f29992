/*
 * Spinner adapter over every Gender value in declaration order, so a row's position equals its
 * Gender ordinal. The closed view and the dropdown rows both get an item_spinner view through
 * getViewHolder, which inflates a new one or reuses a recycled one. The closed view shows
 * selectedName, and the dropdown rows show dropName.
 */
package co.cytero.videoapp.ui.userinfo.edit.details

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import co.cytero.videoapp.R

class GendersArrayAdapter(context: Context) : BaseAdapter() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    val genders = Gender.values()

    override fun getCount(): Int {
        return genders.size
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val holder = getViewHolder(convertView, parent, position)
        val gender = getItem(position) as Gender
        holder.mText.text = gender.selectedName
        holder.mView.visibility = View.INVISIBLE
        return holder.mView
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder = getViewHolder(convertView, parent, position)
        val gender = getItem(position) as Gender
        holder.mText.text = gender.dropName
        holder.mView.visibility = View.VISIBLE
        return holder.mView
    }

    /**
     * A recycled convertView must have been made here, since its tag is cast to ViewHolder without
     * a check; position is not used.
     */
    private fun getViewHolder(convertView: View?, parent: ViewGroup?, position: Int): ViewHolder {
        val holder: ViewHolder
        if (convertView == null) {
            val newView = inflater.inflate(R.layout.item_spinner, parent, false)
            holder = ViewHolder()
            holder.mView = newView
            holder.mText = newView.findViewById(R.id.text)
            // Storing the holder in the tag lets recycled views skip findViewById.
            newView.tag = holder
        } else {
            holder = convertView.tag as ViewHolder
        }
        return holder
    }

    /**
     * Both fields are assigned in getViewHolder before any read.
     */
    inner class ViewHolder() {
        lateinit var mView: View
        lateinit var mText: TextView
    }

    override fun getItem(position: Int): Any {
        return genders[position]
    }

    override fun getItemId(position: Int): Long {
        return 0
    }
}
