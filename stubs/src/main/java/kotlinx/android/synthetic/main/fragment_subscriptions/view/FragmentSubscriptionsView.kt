// Stands in for the kotlin-android-extensions accessors of layout fragment_subscriptions (View receiver,
// nullable as Fragment.getView() is).
package kotlinx.android.synthetic.main.fragment_subscriptions.view

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import co.cytero.videoapp.R

val View?.fragmentTitleView: TextView get() = this!!.findViewById(R.id.fragmentTitleView)
val View?.subscriptionsRecyclerView: RecyclerView get() = this!!.findViewById(R.id.subscriptionsRecyclerView)
val View?.loadingView: View get() = this!!.findViewById(R.id.loadingView)
val View?.couponView: TextView get() = this!!.findViewById(R.id.couponView)
val View?.applyCouponButton: View get() = this!!.findViewById(R.id.applyCouponButton)
val View?.showAllBundlesButton: View get() = this!!.findViewById(R.id.showAllBundlesButton)
