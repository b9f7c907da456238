package serialization

/**
 * The value an enum constant is sent to the API as (e.g. `@ApiValue("higher") HIGHER`).
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class ApiValue(val value: String)

