package app.datastore

import kotlinx.serialization.Serializable

/**
 * Abstract base whose subclasses are serialized polymorphically.
 */
@Serializable
abstract class SerializableWidget
