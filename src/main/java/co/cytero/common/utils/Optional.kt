/*
 * Wraps a nullable value; get throws NoSuchElementException when empty, while getNullable never
 * throws.
 */
package co.cytero.common.utils

class Optional<M>(private val optional : M?) {
    fun isEmpty() : Boolean{
        return optional == null
    }

    fun get(): M {
        return optional ?: throw NoSuchElementException("No value present")
    }

    fun getNullable() : M?{
        return optional
    }
}
