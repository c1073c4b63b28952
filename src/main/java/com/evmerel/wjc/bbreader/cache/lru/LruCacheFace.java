package com.evmerel.wjc.bbreader.cache.lru;

/**
 * Description 缓存数据接口
 * 1、添加
 * 2、获取
 */

public interface LruCacheFace<T> {
    /**
     * Implementations keep values by string key so that get can return them later.
     */
    public void put(String key, T value);
    public T get(String key);
}
