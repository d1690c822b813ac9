// Stand-in for Fabric's Kit in this project: the base type of the kits handed to Fabric.with.
package io.fabric.sdk.android;

public abstract class Kit {
}
