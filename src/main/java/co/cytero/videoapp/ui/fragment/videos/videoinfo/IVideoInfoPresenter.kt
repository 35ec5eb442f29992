/*
 * Presenter type of the video info screen, routed through IRouter.
 */
package co.cytero.videoapp.ui.fragment.videos.videoinfo

import co.cytero.videoapp.ui.IRouter
import co.cytero.videoapp.ui.base.IPresenter

interface IVideoInfoPresenter : IPresenter<IRouter>
