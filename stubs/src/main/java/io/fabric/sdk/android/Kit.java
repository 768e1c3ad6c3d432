// Stand-in for Fabric's Kit, which can't be had: a component handed to Fabric.with.
package io.fabric.sdk.android;

public abstract class Kit {
}
