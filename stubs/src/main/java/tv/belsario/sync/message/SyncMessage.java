// Stand-in for the second-screen SDK's tv.belsario.sync.message.SyncMessage: a message on a sync channel.
package tv.belsario.sync.message;

public abstract class SyncMessage {
}
