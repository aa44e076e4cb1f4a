package Utils

import scala.collection.mutable.HashMap

/**
 * One named section of a settings file, as SettingsReader reads it.
 */
class Settings(val name: String, val settings: HashMap[String, String])
