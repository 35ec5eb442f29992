// Stand-in for the second-screen SDK's tv.belsario.api.ScreenType: the kind of screen a device has.
package tv.belsario.api;

public enum ScreenType {
    TV
}
