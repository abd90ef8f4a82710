// Stand-in for BeeCloud's cn.beecloud.BCCache (its worker pool).
package cn.beecloud;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BCCache {
    public static ExecutorService executorService = Executors.newCachedThreadPool();
}
