// Stand-in for Fabric's io.fabric.sdk.android.Kit.
package io.fabric.sdk.android;

/**
 * No type parameter or abstract methods, unlike Fabric's Kit<Result>.
 */
public abstract class Kit {
}
