// Stand-in for the second-screen SDK's tv.belsario.utils.Async.AsyncXMLHttpResponseHandler: feeds a
// 2xx body to the SAX handler through a namespace-aware parser; a handler that stops the parse with
// SAXParserSuccessInterruptionException counts as success; other statuses and parse errors fail.
package tv.belsario.utils.Async;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public abstract class AsyncXMLHttpResponseHandler<T extends DefaultHandler> extends AsyncHttpResponseHandler {

    public static class SAXParserSuccessInterruptionException extends SAXException {
    }

    private final T mHandler;

    public AsyncXMLHttpResponseHandler(T handler) {
        mHandler = handler;
    }

    public abstract void onSuccess(int statusCode, Header[] headers);

    public abstract void onFailure(int statusCode, Header[] headers, Throwable throwable);

    @Override
    public final void onSuccess(int statusCode, Header[] headers, byte[] res) {
        if (statusCode / 100 != 2) {
            onFailure(statusCode, headers, new IOException("HTTP " + statusCode));
            return;
        }
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.newSAXParser().parse(new ByteArrayInputStream(res), mHandler);
        } catch (SAXParserSuccessInterruptionException e) {
            // the handler found what it wanted
        } catch (Exception e) {
            onFailure(statusCode, headers, e);
            return;
        }
        onSuccess(statusCode, headers);
    }

    @Override
    public final void onFailure(int statusCode, Header[] headers, byte[] res, Throwable error) {
        onFailure(statusCode, headers, error);
    }
}
