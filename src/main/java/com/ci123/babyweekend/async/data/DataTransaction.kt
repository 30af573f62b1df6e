package com.ci123.babyweekend.async.data

interface DataTransaction<T> {

    /**
     * @return 返回数据源的可读内容
     * */
    fun read(): T?

    /**
     * 数据写入数据源
     * @param dat 可以为空，将无法读出有效数据，作为空数据对待
     * */
    fun write(dat: T?) {}
}
