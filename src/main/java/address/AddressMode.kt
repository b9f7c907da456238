/*
 * Modes of the address picker, passed to it by enum name.
 */
package address

enum class AddressMode { NEW_ADDRESS, ACCEPT_ADDRESS, UPDATE_ADDRESS }
