// Stand-in for the second-screen SDK's tv.belsario.utils.Async.Header: one HTTP response header.
package tv.belsario.utils.Async;

public class Header {
    public final String name;
    public final String value;

    public Header(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
