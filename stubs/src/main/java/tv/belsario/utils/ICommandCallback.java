// Stand-in for the second-screen SDK's tv.belsario.utils.ICommandCallback: a command's answer.
package tv.belsario.utils;

public interface ICommandCallback<T> {
    void onSuccess(T result);

    void onFailure(BelsarioError error);
}
