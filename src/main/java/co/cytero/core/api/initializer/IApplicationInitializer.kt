/*
 * Contract for producing the signed-in consumer at app start.
 */
package co.cytero.core.api.initializer

import co.cytero.core.api.model.Consumer
import io.reactivex.Single

interface IApplicationInitializer {
    fun init(): Single<Consumer>
}
