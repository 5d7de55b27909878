/*
 * Shares objects between threads and classes by string key through one eagerly built singleton
 * wrapping a single Ehcache cache. put wraps the value in an Element, and getValue unwraps it or
 * gives null for an absent key.
 */
package com.norsanor.util;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Element;
import net.sf.ehcache.config.CacheConfiguration;
import net.sf.ehcache.config.Configuration;

/**
 * 缓存工具(内存缓存,永不过期,按引用保存)
 */
public class EhcacheUtil {
	// 缓存名
	private static final String CACHE_NAME = "norsanor";
	// 缓存工具单例
	private static final EhcacheUtil EHCACHE_UTIL = new EhcacheUtil();
	// 缓存
	private final Cache cache;

	private EhcacheUtil() {
		// A maxEntriesLocalHeap of 0 means no entry limit in Ehcache, and eternal(true) turns off
		// expiry, so a key keeps its value until it is put again.
		CacheManager manager = CacheManager.newInstance(new Configuration().updateCheck(false)
				.cache(new CacheConfiguration(CACHE_NAME, 0).eternal(true)));
		cache = manager.getCache(CACHE_NAME);
	}

	/**
	 * 返回缓存工具单例
	 */
	public static EhcacheUtil getInstance() {
		return EHCACHE_UTIL;
	}

	/**
	 * 缓存数据
	 */
	public void put(String key, Object value) {
		cache.put(new Element(key, value));
	}

	/**
	 * 获取缓存数据,没有则返回null
	 */
	public Object getValue(String key) {
		Element element = cache.get(key);
		return element == null ? null : element.getObjectValue();
	}
}
