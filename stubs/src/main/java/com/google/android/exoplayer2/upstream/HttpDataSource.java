// Stand-in for ExoPlayer 2's upstream.HttpDataSource: its Factory type and the request properties.
package com.google.android.exoplayer2.upstream;

import java.util.HashMap;
import java.util.Map;

public interface HttpDataSource extends DataSource {

    interface Factory extends DataSource.Factory {
    }

    final class RequestProperties {
        final Map<String, String> mProperties = new HashMap<>();

        public synchronized void set(String name, String value) {
            mProperties.put(name, value);
        }
    }
}
