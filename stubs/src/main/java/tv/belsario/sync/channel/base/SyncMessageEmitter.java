// Stand-in for the second-screen SDK's tv.belsario.sync.channel.base.SyncMessageEmitter: hands each
// emitted message to its receivers.
package tv.belsario.sync.channel.base;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.belsario.sync.message.SyncMessage;

public class SyncMessageEmitter {
    public interface SyncMessageReceiver {
        void onReceive(SyncMessage message);
    }

    private final List<SyncMessageReceiver> mReceivers = new CopyOnWriteArrayList<>();

    public void addReceiver(SyncMessageReceiver receiver) {
        if (!mReceivers.contains(receiver)) {
            mReceivers.add(receiver);
        }
    }

    public void removeReceiver(SyncMessageReceiver receiver) {
        mReceivers.remove(receiver);
    }

    protected void emit(SyncMessage message) {
        for (SyncMessageReceiver receiver : mReceivers) {
            receiver.onReceive(message);
        }
    }
}
