package co.cytero.videoapp.util;

/**
 * Named only by AppComponent.inject(AppLoader); it has no injected members.
 */
public class AppLoader {
}
