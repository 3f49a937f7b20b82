package ads.core;

public class CpuInfo {
    /**
     * -1 until TaskRunner reads the number of cores.
     */
    public static int coreCount = -1;
}
