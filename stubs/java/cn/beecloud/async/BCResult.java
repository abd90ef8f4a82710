// Stand-in for BeeCloud's cn.beecloud.async.BCResult.
package cn.beecloud.async;

public interface BCResult {
}
