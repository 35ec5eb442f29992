/*
 * Lets a presenter toggle its view's loading indicator without knowing the view type.
 */
package co.cytero.videoapp.ui.base

interface IView {
    fun showProgress()
    fun hideProgress()
}
