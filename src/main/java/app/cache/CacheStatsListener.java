package app.cache;

/**
 * 缓存监听
 */
public interface CacheStatsListener {

    /**
     * 读缓存
     */
    void readPerformace(long cost);

    /**
     * 写缓存
     *
     * @param cost  耗时
     * @param size  缓存大小
     */
    void writePerformace(long cost, long size);

    /**
     * 计算缓存命中率
     */
    void hitProportion(boolean hit);
}
