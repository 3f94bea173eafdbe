/*
 * Registry that lazily creates one instance per class through its no-argument constructor, even a
 * private one, and returns that same object until it is destroyed.
 */
package com.fensatec.framework.core.pattern;

import com.fensatec.framework.core.logger.FNLogger;
import com.fensatec.framework.core.logger.IFNLogger;

import java.lang.reflect.Constructor;
import java.util.concurrent.ConcurrentHashMap;

public class FNSingleton {
	private static IFNLogger logger = FNLogger.getLogger(FNSingleton.class);
	private static ConcurrentHashMap<Class<?>, Object> instanceMap = new ConcurrentHashMap<>();

	public static <T> T getInstance(Class<T> clazz) {
	    T instance = (T) instanceMap.get(clazz);
		if (instance == null) {
			synchronized(clazz.getName()) {
				instance = (T) instanceMap.get(clazz);
				if (instance == null) {
					try {
						Constructor<T> ctor = clazz.getDeclaredConstructor();
						ctor.setAccessible(true);
						instance = ctor.newInstance();
						instanceMap.put(clazz, instance);
					}
					catch (Exception e) {
						// When construction fails, the error is logged, null is returned and
						// nothing is cached, so the next call tries again.
						logger.error(e);
					}	
				}
			}
		}
		
		return instance;
	}
	
	/** 
	 * 销毁所有通过FNSingleton获取的单例对象
	 */
	public static void destroyAllInstance() {
		instanceMap.clear();
	}

	/**
	 * 通过类型销毁单例对象
	 * @param clazz 任意类型
	 */
	public static <T> void destroyInstance(Class<T> clazz) {
	    // After removal the next getInstance builds a new object, while references already handed
	    // out still point to the old one.
	    if (instanceMap.containsKey(clazz)) {
	        synchronized (clazz.getName()) {
				instanceMap.remove(clazz);
			}
        }
    }
}
