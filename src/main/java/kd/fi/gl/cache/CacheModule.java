/*
 * Names cache owners. report is its only constant.
 */
package kd.fi.gl.cache;

/**
 * 缓存模块
 */
public enum CacheModule {
    report
}
