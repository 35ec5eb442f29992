/*
 * A Retrofit converter factory that turns String responses into the raw body text.
 */
package co.cytero.common.data.youtube

import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

/**
 * Reads String response bodies as plain text; other types go to the next converter.
 */
class ToStringConverterFactory : Converter.Factory() {
    override fun responseBodyConverter(type: Type, annotations: Array<Annotation>, retrofit: Retrofit): Converter<ResponseBody, *>? =
        if (type == String::class.java) Converter<ResponseBody, String> { it.string() } else null
}
