// A plain stand-in for Expo's module runtime (expo-modules-core), with only what TapSoundModule calls.
// As Expo does when JavaScript calls a module, a host finds the module by its Name and calls a function
// by its name with the call's arguments.
package expo.modules.kotlin.modules

abstract class Module {
  abstract fun definition(): ModuleDefinition
}

class ModuleDefinition(body: ModuleDefinition.() -> Unit) {
  var name = ""
  val asyncFunctions = mutableMapOf<String, (Array<out Any?>) -> Any?>()

  init { body() }

  fun Name(name: String) { this.name = name }

  @Suppress("UNCHECKED_CAST")
  fun <P0, P1, R> AsyncFunction(name: String, body: (P0, P1) -> R) {
    asyncFunctions[name] = { args -> body(args[0] as P0, args[1] as P1) }
  }
}
