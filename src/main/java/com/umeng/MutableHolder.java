package com.umeng;

/**
 * 持有可变值的容器类
 *
 * @param <T> 持有的值类型
 */
public class MutableHolder<T> {

    /**
     * 内部值存储
     */
    private T value;

    /**
     * 默认构造函数
     */
    public MutableHolder() {
    }

    /**
     * 获取内部值
     *
     * @return 内部值
     */
    public T getValue() {
        return value;
    }

    /**
     * 设置内部值
     *
     * @param value 值
     */
    public void setValue(T value) {
        // Not synchronized; share an instance across threads only with outside locking.
        this.value = value;
    }

    /**
     * 重载的构造方法
     *
     * @param value 值
     */
    public MutableHolder(T value) {
        this.value = value;
    }
}
