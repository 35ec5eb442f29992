/*
 * Declares no methods itself; its nested Owner only exposes a router.
 */
package co.cytero.videoapp.ui

/**
 * Navigation contract the presenters talk to.
 */
interface IRouter {
    /**
     * An activity that hands its router to the presentered fragments it hosts.
     */
    interface Owner {
        val router: IRouter
    }
}
