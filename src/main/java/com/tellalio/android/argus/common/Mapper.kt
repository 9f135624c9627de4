package com.tellalio.android.argus.common

/**
 * Transforms TInput into TOutput class
 */
interface Mapper<TInput, TOutput> {

    /**
     * Maps passed single [input] into [TOutput]
     */
    fun map(input: TInput): TOutput

    /**
     * Maps collection of the [inputs] into collection of the [TOutput]s
     */
    fun mapAll(inputs: Collection<TInput>): Collection<TOutput> = inputs.map { map(it) }

}
